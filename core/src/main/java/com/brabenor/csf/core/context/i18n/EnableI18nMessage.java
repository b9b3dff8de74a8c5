/*
 * Marks a configuration class so that MessageBundleAutoRegistrar is imported, and chooses which
 * model's message bundle is loaded.
 */
package com.brabenor.csf.core.context.i18n;

import com.brabenor.csf.core.support.ModelEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(MessageBundleAutoRegistrar.class)
public @interface EnableI18nMessage {

    /**
     * A ModelEnum constant name, matched without regard to case; when it is non-empty it overrides
     * model.
     */
    String value() default "";

    ModelEnum model() default ModelEnum.APP;

}
