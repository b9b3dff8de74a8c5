/*
 * Spring calls registerBeanDefinitions for each class that carries EnableI18nMessage. The method
 * reads that annotation's attributes, resolves a model name through matches, and constructs a
 * CsfMessageBundle for it. Nothing is put into the registry and the bundle instance is not kept,
 * so its effect lies in its constructor.
 */
package com.brabenor.csf.core.context.i18n;

import com.brabenor.csf.core.support.ModelEnum;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.StringUtils;

/**
 *@see ModelEnum
 */
public class MessageBundleAutoRegistrar implements ImportBeanDefinitionRegistrar {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private static final String MESSAGE_ANNOATION = "com.brabenor.csf.core.context.i18n.EnableI18nMessage";


	/**
	 * @param metadata 自定义注解的文档信息,获取其中的属性值,从而判断对应的model
	 * @param registry Spring bean 定义信息的注册处
	 */
	@Override
	public void registerBeanDefinitions(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {

		Map<String, Object> attributes = metadata.getAnnotationAttributes(MESSAGE_ANNOATION);

		String modelName = matches(attributes);
		new CsfMessageBundle(modelName, metadata.getClass().getClassLoader());
		logger.info("CSF: I18n MessageBundle loaded Success! Model name: " + modelName);
	}

	/**
	 * A non-empty value wins: "app" is upper-cased to APP and APP's name is returned, while an
	 * unknown value is logged and yields an empty string. An empty value falls back to model,
	 * which defaults to APP.
	 */
	public String matches(Map<String, Object> attributes) {
		String value = (String) attributes.get("value");
		if (!StringUtils.isEmpty(value)) {
			try {
				return ModelEnum.valueOf(value.toUpperCase()).getName();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				logger.warn("CSF: EnableI18nMessage attribute [value=" + value + "] must not be valid");
				return "";
			}
		} else {
			ModelEnum model = (ModelEnum) attributes.get("model");
			return model.getName();
		}
	}
}
