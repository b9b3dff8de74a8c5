/*
 * Holds the settings bound from properties under the csf.common prefix, each field keeping the
 * default shown here until Spring's binder calls the matching setter. The class is a primary
 * component, so injection by type picks it over other beans of the same type. AuthInterceptor
 * reads the auth switch on every request, and AuthInterceptorConfig reads the permit-all patterns
 * once, when it registers interceptors. The public constants supply the view and URL defaults and
 * do not change when the matching fields are overridden.
 */
package com.brabenor.csf.common.autoconfigure.configure;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component("CsfCommonProperties")
@ConfigurationProperties("csf.common")
public class CsfCommonProperties {

    /**
     * Default view name for the login page; loginUrl starts from it, and the constant keeps this
     * value even after the property is overridden.
     */
    public final static String LOGIN_URL = "core/csf_login";

    public final static String INDEX_URL = "core/csf_index";

    /**
     * Unlike the three view-name defaults, this one begins with a slash.
     */
    public final static String INIT_URL = "/bs/systemInfo";

    public final static String ERROR_URL = "core/error";

    private String loginUrl = LOGIN_URL;

    private String indexUrl = INDEX_URL;

    private String initUrl = INIT_URL;

    /**
     * Left null unless configured, so readers of the script lists must handle a missing array.
     */
    private String indexHeadJs[];

    private String indexBodyJs[];

    /**
     * Off by default, so AuthInterceptor lets every request through until csf.common.auth-enable
     * is set to true.
     */
    private boolean authEnable = false;

    private boolean snapshot = false;
    // 启用国际化
    private boolean i18nEnable = false;

    /**
     * Extra patterns that AuthInterceptorConfig appends after its built-in ones; left null when
     * unset, which that class treats as no extras.
     */
    private String[] authPermitAllPatterns;

    private boolean ipConfigEnable = false;

    private boolean themeEnable = false;

    private boolean resetAdmin = false;

    private boolean resetUsers = false;

    private boolean enableThirdPartSsl = false;

    private boolean redirectPortEnable = true;

    /**
     * Boxed Integer, unlike the boolean flags, so code that unboxes it fails if a setter stores
     * null.
     */
    private Integer redirectPort = 8080;

    private String errorUrl = ERROR_URL;

    public boolean isThemeEnable() {
        return themeEnable;
    }

    public void setThemeEnable(boolean themeEnable) {
        this.themeEnable = themeEnable;
    }

    public boolean isIpConfigEnable() {
        return ipConfigEnable;
    }

    public void setIpConfigEnable(boolean ipConfigEnable) {
        this.ipConfigEnable = ipConfigEnable;
    }

    public String[] getAuthPermitAllPatterns() {
        return authPermitAllPatterns;
    }

    public void setAuthPermitAllPatterns(String[] authPermitAllPatterns) {
        this.authPermitAllPatterns = authPermitAllPatterns;
    }

    public boolean isI18nEnable() {
        return i18nEnable;
    }

    public void setI18nEnable(boolean i18nEnable) {
        this.i18nEnable = i18nEnable;
    }

    public boolean isAuthEnable() {
        return authEnable;
    }

    public void setAuthEnable(boolean authEnable) {
        this.authEnable = authEnable;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    public void setSnapshot(boolean snapshot) {
        this.snapshot = snapshot;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this bean's
     * setting.
     */
    public String[] getIndexHeadJs() {
        return indexHeadJs;
    }

    public void setIndexHeadJs(String[] indexHeadJs) {
        this.indexHeadJs = indexHeadJs;
    }

    public String[] getIndexBodyJs() {
        return indexBodyJs;
    }

    public void setIndexBodyJs(String[] indexBodyJs) {
        this.indexBodyJs = indexBodyJs;
    }

    public boolean isResetAdmin() {
        return resetAdmin;
    }

    public void setResetAdmin(boolean resetAdmin) {
        this.resetAdmin = resetAdmin;
    }

    public boolean isResetUsers() {
        return resetUsers;
    }

    public void setResetUsers(boolean resetUsers) {
        this.resetUsers = resetUsers;
    }

    public boolean isEnableThirdPartSsl() {
        return enableThirdPartSsl;
    }

    public void setEnableThirdPartSsl(boolean enableThirdPartSsl) {
        this.enableThirdPartSsl = enableThirdPartSsl;
    }

    public boolean isRedirectPortEnable() {
        return redirectPortEnable;
    }

    public void setRedirectPortEnable(boolean redirectPortEnable) {
        this.redirectPortEnable = redirectPortEnable;
    }

    public Integer getRedirectPort() {
        return redirectPort;
    }

    public void setRedirectPort(Integer redirectPort) {
        this.redirectPort = redirectPort;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

}
