package com.brabenor.csf.common.autoconfigure.configure;

import com.brabenor.csf.core.context.annotation.EnableCoreModule;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * CsfCommonConfiguration class
 * <p>
 * Configure some common features
 * </p>
 *
 */
@Configuration
@EnableCoreModule
@EnableConfigurationProperties({CsfCommonProperties.class})
@EntityScan("com.brabenor.csf.common.model")
@ComponentScan(basePackages = {"com.brabenor.csf.common.controller", "com.brabenor.csf.common.service", "com.brabenor.csf.common.exception",
        "com.brabenor.csf.common.configuration"})
@EnableCaching
public class CsfCommonConfiguration {


}
