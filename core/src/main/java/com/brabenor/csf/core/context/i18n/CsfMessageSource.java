/*
 * Holds process-wide static registries for the i18n setup: resource bundles cached per model and
 * locale, an ordered set of bundle base names, and per-locale system info maps. It also publishes
 * the context's MessageSource bean, built for the common model. Other code fills the registries
 * through the static add and cache methods and reads them back through the getters.
 */
package com.brabenor.csf.core.context.i18n;

import com.brabenor.csf.core.support.ModelEnum;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * 替换 springboot 默认的MessageSource实现
 *
 * @see MessageBundleAutoRegistrar
 */
@Order(1)
@Configuration
public class CsfMessageSource {

	/**
	 * Keyed by model name, then locale; caching a model again replaces its whole locale map.
	 */
	private static final Map<String, Map<Locale, ResourceBundle>> CACHE_RESOURCE_BUNDLES = new ConcurrentHashMap<>();
	private static final Map<Locale, Map<String, Object>> APP_SYSTEM = new ConcurrentHashMap<>();
    /**
     * Keeps base names in insertion order and ignores duplicates.
     */
    private static final Set<String> BASE_NAME_SET = new LinkedHashSet<>(4);


    @Bean
    public MessageSource messageSource() {
    	// The method name makes this the bean named messageSource, which Spring's context uses for
    	// message resolution.
    	return new CsfMessageBundle(ModelEnum.COMMON.getName());
    }

	public static Map<String, Map<Locale, ResourceBundle>> getCachedResourceBundles() {
		return CACHE_RESOURCE_BUNDLES;
	}
	public static void cacheResourceBundle(String modelName, Map<Locale, ResourceBundle> localeMap) {
		CACHE_RESOURCE_BUNDLES.put(modelName, localeMap);
	}

	public static Set<String> getBaseNames() {
        return BASE_NAME_SET;
    }

    public static void addBaseName(String baseName) {
        BASE_NAME_SET.add(baseName);
    }

	/**
	 * Returns null for a locale that was never added.
	 */
	public static Map<String, Object> getAppSystem(Locale locale) {
		return APP_SYSTEM.get(locale);
	}
	public static void addAppSystemInfo(Locale locale, Map<String, Object> systemMap) {
		APP_SYSTEM.put(locale, systemMap);
	}

	/**
	 * Builds a new list on each call, China first, then US.
	 */
	public static List<Locale> csfLocales() {
    	List<Locale> list = new ArrayList<>();
    	list.add(Locale.CHINA);
    	list.add(Locale.US);
		return list;
	}
}
