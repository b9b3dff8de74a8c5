/*
 * Registers AuthInterceptor for all paths and excludes a permit-all list built from two fixed
 * patterns plus any configured auth-permit-all-patterns. The list is built once, when Spring MVC
 * calls addInterceptors at startup, so later property changes do not alter it. Because this is a
 * @Configuration class, the call to authInterceptor() inside addInterceptors returns the
 * container-managed bean, which is how the interceptor gets its properties injected.
 */
package com.brabenor.csf.common.configuration;

import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * AuthInterceptorConfig Description
 * <p/>
 * 注册激活校验拦截器，拦截除放行路径之外的所有请求
 */
@Configuration
public class AuthInterceptorConfig extends WebMvcConfigurerAdapter implements ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(AuthInterceptorConfig.class);

    private static final String[] DEFAULT_PERMITALL_PATTERNS = new String[]{"/activation/**", "/i18n/**"};
    @Autowired
    CsfCommonProperties csfCommonProperties;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {

    }

    @Bean
    public AuthInterceptor authInterceptor() {
        return new AuthInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        String[] permitAllPatterns = addExtraStringArray(DEFAULT_PERMITALL_PATTERNS,
                csfCommonProperties.getAuthPermitAllPatterns());
        logger.debug("auth configure IgnoreUrlPatterns : " + Arrays.toString(permitAllPatterns));
        registry.addInterceptor(authInterceptor()).addPathPatterns(new String[]{"/**"})
                .excludePathPatterns(permitAllPatterns);
    }



    private String[] addExtraStringArray(String[] srcParams, String[] configParams) {
        Set<String> strings = new LinkedHashSet<>();

        Arrays.asList(srcParams).stream().forEach(param -> strings.add(param));

        if (configParams != null) {
            Arrays.asList(configParams).stream().forEach(param -> strings.add(param));
        }

        return strings.toArray(new String[strings.size()]);
    }

}
