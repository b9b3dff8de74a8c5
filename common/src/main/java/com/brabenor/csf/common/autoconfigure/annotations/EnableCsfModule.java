package com.brabenor.csf.common.autoconfigure.annotations;

import com.brabenor.csf.common.autoconfigure.configure.CsfCommonConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * EnableCsfModule class
 * <p>
 * This enables Both Core Module's Features and Tools Provided by CSF common
 * </p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
@Import(value = {CsfCommonConfiguration.class})
public @interface EnableCsfModule {

}
