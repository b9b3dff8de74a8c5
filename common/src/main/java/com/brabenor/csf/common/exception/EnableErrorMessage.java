package com.brabenor.csf.common.exception;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用错误信息参数
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(ErrorMessageBundleAutoRegistrar.class)
public @interface EnableErrorMessage {

    /**
     * 启用错误信息参数 (PS:不需要填写扩展名，会自动读取key和value)
     * 
     * @return 错误信息文件基本名
     */
    String value() default "error";

}
