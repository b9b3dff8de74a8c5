package com.brabenor.csf.core.context.annotation;

import com.brabenor.csf.core.context.config.CsfCoreConfiguration;
import com.brabenor.csf.core.context.i18n.CsfMessageSource;
import com.brabenor.csf.core.data.sqlite.SqliteDataSource;
import com.brabenor.csf.core.security.CsfSecurityConfiguration;
import com.brabenor.csf.core.websocket.InlayWebSocketConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 核心模块服务启用注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({ CsfCoreConfiguration.class, CsfSecurityConfiguration.class, CsfMessageSource.class, InlayWebSocketConfig.class, SqliteDataSource.class })
public @interface EnableCoreModule {

}
