package com.brabenor.csf.core.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志的标注.
 * <p>
 * 使用在某个控制器方法上
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
public @interface LogAnnotation {
    /*
     * 访问目标类型
     */
    String targetType() default "";

    /**
     * 模块
     */
    String module() default "";

    /**
     * 操作
     */
    String operate() default "";

    /**
     * 描述
     */
    String descript() default "";

    /*
     * 日志类型
     */
    String logType() default "operate";
}
