/*
 * Builds a locale-to-bundle map for one module when it is constructed. A missing or unreadable
 * file is logged and skipped, so a module may lack some locales. The map is stored in
 * CsfMessageSource's shared cache. Every lookup reads that cache, so modules registered later are
 * searched as well. A message with arguments is formatted by AbstractMessageSource from the text
 * found.
 */
package com.brabenor.csf.core.context.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.AbstractMessageSource;
import org.springframework.util.ClassUtils;

/**
 * 按模块加载的国际化消息源。
 * <p>
 * 创建时读取 classpath 下 i18n/{modelName}_{locale}.properties (UTF-8), 每种
 * {@link CsfMessageSource#csfLocales()} 语言一个文件, 并通过 {@link CsfMessageSource#cacheResourceBundle}
 * 缓存。解析消息时先查本模块, 再查其他已加载的模块(如 EnableI18nMessage 加载的模块)。
 */
public class CsfMessageBundle extends AbstractMessageSource {

    private static final Logger logger = LoggerFactory.getLogger(CsfMessageBundle.class);

    private static final String BASE_PATH = "i18n/";

    /**
     * The key of this module in the shared cache, searched before any other module.
     */
    private final String modelName;

    public CsfMessageBundle(String modelName) {
        this(modelName, ClassUtils.getDefaultClassLoader());
    }

    public CsfMessageBundle(String modelName, ClassLoader classLoader) {
        this.modelName = modelName;
        String baseName = BASE_PATH + modelName;
        Map<Locale, ResourceBundle> localeMap = new HashMap<>(4);
        for (Locale locale : CsfMessageSource.csfLocales()) {
            // Locale.toString gives names such as zh_CN, so a module named core with that locale
            // reads i18n/core_zh_CN.properties.
            String resourceName = baseName + "_" + locale + ".properties";
            // try-with-resources closes the stream on every path. A read failure is logged, and
            // the loop moves on to the next locale.
            try (InputStream is = classLoader.getResourceAsStream(resourceName)) {
                if (is == null) {
                    logger.warn("CSF: I18n resource [" + resourceName + "] not found");
                    continue;
                }
                // Reading through a Reader fixes the encoding at UTF-8, whatever
                // PropertyResourceBundle's stream constructor would assume.
                localeMap.put(locale, new PropertyMessageResourceBundle(new InputStreamReader(is, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                logger.error("CSF: I18n resource [" + resourceName + "] load failure", e);
            }
        }
        // Registered even when no file was found; the module is then cached with an empty map.
        CsfMessageSource.addBaseName(baseName);
        CsfMessageSource.cacheResourceBundle(modelName, localeMap);
    }

    @Override
    protected String resolveCodeWithoutArguments(String code, Locale locale) {
        Map<String, Map<Locale, ResourceBundle>> bundles = CsfMessageSource.getCachedResourceBundles();
        String message = findMessage(bundles.get(modelName), code, locale);
        if (message == null) {
            for (Map.Entry<String, Map<Locale, ResourceBundle>> entry : bundles.entrySet()) {
                // This module was already searched above. Other modules are tried in the cache's
                // iteration order, and the first hit wins.
                if (!entry.getKey().equals(modelName)) {
                    message = findMessage(entry.getValue(), code, locale);
                    if (message != null) {
                        break;
                    }
                }
            }
        }
        return message;
    }

    @Override
    protected MessageFormat resolveCode(String code, Locale locale) {
        String message = resolveCodeWithoutArguments(code, locale);
        // null lets AbstractMessageSource go on to its parent source or to its default-message
        // handling.
        return message == null ? null : createMessageFormat(message, locale);
    }

    /**
     * 按语言环境查找, 没有该语言环境时取同一语言的
     */
    private String findMessage(Map<Locale, ResourceBundle> localeMap, String code, Locale locale) {
        if (localeMap == null) {
            return null;
        }
        // For example, a zh_TW request with only zh_CN loaded uses zh_CN. When several bundles
        // share the language, the first one in HashMap order is used.
        ResourceBundle bundle = localeMap.get(locale);
        if (bundle == null) {
            for (Map.Entry<Locale, ResourceBundle> entry : localeMap.entrySet()) {
                if (entry.getKey().getLanguage().equals(locale.getLanguage())) {
                    bundle = entry.getValue();
                    break;
                }
            }
        }
        // The key is checked first so that getString never throws MissingResourceException for a
        // missing key.
        return bundle != null && bundle.containsKey(code) ? bundle.getString(code) : null;
    }

    /**
     * 可取出全部键值的属性资源包
     */
    public static class PropertyMessageResourceBundle extends PropertyResourceBundle {

        public PropertyMessageResourceBundle(Reader reader) throws IOException {
            super(reader);
        }

        /**
         * @return 全部键值
         */
        public Map<String, Object> properties() {
            // handleGetObject returns the raw value from the file, with no placeholder formatting.
            Map<String, Object> map = new HashMap<>(64);
            Enumeration<String> keys = getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                map.put(key, handleGetObject(key));
            }
            return map;
        }
    }
}
