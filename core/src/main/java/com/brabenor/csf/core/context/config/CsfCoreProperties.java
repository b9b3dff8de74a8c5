/*
 * Binds csf.core.* settings from configuration, and each field keeps its initial value when its
 * key is not set. CsfCoreConfiguration reads the locale and Thymeleaf values from here.
 */
package com.brabenor.csf.core.context.config;

import java.util.Locale;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("csf.core")
public class CsfCoreProperties {
    /**
     * Default Thymeleaf prefix, used unless csf.core thymeleaf prefix is configured.
     */
    public static final String THYMELEAF_PREFIX = "classpath:/resources/views/";
    /**
     * Regex for any path starting with /bs/menu: "/bs/menu", "/bs/menu/list" and "/bs/menus" all
     * match, but "/bs/menu" preceded by any other segment does not.
     */
    public static final String DEVELOPER_URL = "^/bs/menu(.*?)$";

    // 核心配置
    /** 默认初始语言环境 **/
    private Locale initLocale = Locale.CHINA;
    /** Thymeleaf模板位置 **/
    private String thymeleafPrefix = THYMELEAF_PREFIX;
    /** Thymeleaf是否缓存模板 **/
    private boolean thymeleafCache = true;
    /** 开发模式 **/
    private boolean developerMode = false;
    /** 开发者访问地址 **/
    private String developerUrl = DEVELOPER_URL;

    public Locale getInitLocale() {
        return initLocale;
    }

    public void setInitLocale(Locale initLocale) {
        this.initLocale = initLocale;
    }

    public String getThymeleafPrefix() {
        return thymeleafPrefix;
    }

    public void setThymeleafPrefix(String thymeleafPrefix) {
        this.thymeleafPrefix = thymeleafPrefix;
    }

    public boolean isThymeleafCache() {
        return thymeleafCache;
    }

    public void setThymeleafCache(boolean thymeleafCache) {
        this.thymeleafCache = thymeleafCache;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public void setDeveloperMode(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public String getDeveloperUrl() {
        return developerUrl;
    }

    public void setDeveloperUrl(String developerUrl) {
        this.developerUrl = developerUrl;
    }

}
