/*
 * Imported by EnableCoreModule, this loads csf-core-config.properties, sets up JPA entity and
 * repository scanning, and scans the aop package, which brings in LogAspect. It binds
 * CsfCoreProperties and then applies those values across the web layer. It tunes Thymeleaf, sets
 * the session locale default, turns off suffix pattern matching, registers a LocalDate formatter
 * and adds the language-change interceptor.
 */
package com.brabenor.csf.core.context.config;

import com.brabenor.csf.core.context.AppContext;
import com.brabenor.csf.core.context.SpringContext;
import com.brabenor.csf.core.interceptor.LanguageChangeInterceptor;
import com.brabenor.csf.core.support.date.CnLocalDateFormatter;

import java.time.LocalDate;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.thymeleaf.ThymeleafProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.format.FormatterRegistry;
import org.springframework.util.MimeTypeUtils;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * 核心模块服务启用配置文件
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Configuration
@PropertySource("classpath:csf-core-config.properties")
@EntityScan("com.brabenor.csf.data.entity")
@EnableJpaRepositories("com.brabenor.csf.data.repo")
@ComponentScan(basePackages = { "com.brabenor.csf.core.aop" }, basePackageClasses = { SpringContext.class })
@EnableConfigurationProperties(CsfCoreProperties.class)
public class CsfCoreConfiguration extends WebMvcConfigurerAdapter {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private CsfCoreProperties csfCoreProperties;
    @Autowired
    private ThymeleafProperties thymeleafProperties;

    // ConditionalOnMissingBean skips this definition when the context already has a SpringContext
    // bean.
    @PostConstruct
    @Bean
    @ConditionalOnMissingBean
    public SpringContext springContext() {
        return new SpringContext();
    }

    // Changes the shared ThymeleafProperties bean as a side effect of creating AppContext. Any
    // component reading those properties sees these values only if it reads them after this method
    // has run.
    @Bean
    public AppContext appContext() {
        // 设置Thymeleaf环境
        // 模板位置，默认是classpath:/resources/views/
        thymeleafProperties.setPrefix(this.csfCoreProperties.getThymeleafPrefix());
        // 是否缓存模板
        thymeleafProperties.setCache(this.csfCoreProperties.isThymeleafCache());
        // Fixed values not taken from CsfCoreProperties: HTML content type and the legacy mode
        // that lets Thymeleaf parse HTML that is not well formed.
        thymeleafProperties.setContentType(MimeTypeUtils.TEXT_HTML);
        thymeleafProperties.setMode("LEGACYHTML5");
        logger.debug("CSF configure ThymeleafPrefix : " + this.csfCoreProperties.getThymeleafPrefix());
        logger.debug("CSF configure ThymeleafCache : " + this.csfCoreProperties.isThymeleafCache());
        return new AppContext(csfCoreProperties);
    }

    // -------------MVC配置-----------------------
    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        // 不使用后缀模式匹配（如"/users.*"匹配"/users"）
        configurer.setUseSuffixPatternMatch(false);
    }

    // Every LocalDate field bound from request data is parsed and printed through
    // CnLocalDateFormatter.
    @Override
    public void addFormatters(FormatterRegistry registry) {
        // 增加国人格式的日期转换
        registry.addFormatterForFieldType(LocalDate.class, new CnLocalDateFormatter());
    }

    // Spring MVC finds the locale resolver by this exact bean name. The chosen locale is stored
    // per session, starting from initLocale, which is Locale.CHINA unless configured.
    @Bean(name = "localeResolver")
    public LocaleResolver localeResolver() {
        SessionLocaleResolver sessionLocaleResolver = new SessionLocaleResolver();
        sessionLocaleResolver.setDefaultLocale(this.csfCoreProperties.getInitLocale());
        logger.debug("CSF configure InitLocale : " + this.csfCoreProperties.getInitLocale());
        return sessionLocaleResolver;
    }

    @Bean
    public LanguageChangeInterceptor acceptLanguageChangeInterceptor() {
        return new LanguageChangeInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Within a Configuration class this call returns the container's singleton interceptor
        // bean instead of a new instance.
        registry.addInterceptor(acceptLanguageChangeInterceptor());
    }

}
