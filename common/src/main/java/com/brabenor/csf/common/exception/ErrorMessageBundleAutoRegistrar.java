/*
 * Spring calls registerBeanDefinitions while processing the import on a class annotated with
 * EnableErrorMessage. The method reads the annotation's value (default "error"), loads the
 * properties file with that base name through ResourceUtil, and merges it into
 * ErrorMessageSource's static cache. The registry argument is not used, so no bean definitions are
 * added.
 */
package com.brabenor.csf.common.exception;

import com.brabenor.csf.common.util.ResourceUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;

/**
 * 错误信息自动注册<br>
 * @see ErrorMessageSource
 * 
 *
 */
public class ErrorMessageBundleAutoRegistrar implements ImportBeanDefinitionRegistrar {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 错误信息注解类名, 用于读取注解属性
     */
    private static final String MESSAGE_ANNOATION = "com.brabenor.csf.common.exception.EnableErrorMessage";

    @Override
    public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        // The annotation is looked up by its fully qualified name in the metadata of the class
        // that carries EnableErrorMessage.
        Map<String, Object> attributes = metadata.getAnnotationAttributes(MESSAGE_ANNOATION);
        String value = (String) attributes.get("value");
        // Calling cacheErrorMessages first initializes ErrorMessageSource, which loads
        // error-common. The putAll that follows then lets this file replace any default entry with
        // the same key.
        ErrorMessageSource.cacheErrorMessages(ResourceUtil.getProperties(value, metadata.getClass().getClassLoader()));
        logger.info("CSF ErrorMessageBundle AutoRegistrar Value [" + value + "] loaded Success !");
    }

}
