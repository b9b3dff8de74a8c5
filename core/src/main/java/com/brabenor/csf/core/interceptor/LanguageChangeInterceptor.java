/*
 * Switches the request's stored locale when a lang parameter names a supported locale, and never
 * blocks the handler.
 */
package com.brabenor.csf.core.interceptor;

import com.brabenor.csf.core.context.i18n.CsfMessageSource;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 语言切换: 请求带参数 lang (如 lang=zh_CN, lang=en_US) 时, 把会话的语言环境切换为该语言。
 * 只接受 {@link CsfMessageSource#csfLocales()} 中的语言, 其余值忽略。
 */
public class LanguageChangeInterceptor extends HandlerInterceptorAdapter {

    public static final String PARAM_NAME = "lang";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String lang = request.getParameter(PARAM_NAME);
        if (!StringUtils.isEmpty(lang)) {
            // Hyphens become underscores first, so en-US and en_US both parse to the same Locale;
            // zh-CN, for example, becomes language zh with country CN.
            Locale locale = StringUtils.parseLocaleString(lang.replace('-', '_'));
            LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
            // The resolver can be absent for a request that did not pass through the
            // DispatcherServlet. Locales outside the supported set are dropped silently instead of
            // raising an error.
            if (localeResolver != null && CsfMessageSource.csfLocales().contains(locale)) {
                localeResolver.setLocale(request, response, locale);
            }
        }
        // Always true, so language handling never stops the request from reaching its handler.
        return true;
    }
}
