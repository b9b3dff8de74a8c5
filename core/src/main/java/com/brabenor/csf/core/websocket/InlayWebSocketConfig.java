/*
 * Registers a ServerEndpointExporter only when the inlayWS profile is active, so endpoint
 * registration happens only in deployments that enable that profile.
 */
package com.brabenor.csf.core.websocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * 启动内置Web socket
 * <p>
 * 配置WebSocket扫描注解服务器(使用内嵌Tomcat时才需要注册该注入的bean)
 * 外置tomcat不要注入此类，否则会导致部署的时候出现: Unable to register an @PostConstruct ... 类似的异常
 *
 */
@Profile({"inlayWS"})
@Configuration
public class InlayWebSocketConfig {

    private final static Logger logger = LoggerFactory.getLogger(InlayWebSocketConfig.class);


    // Spring's ServerEndpointExporter registers @ServerEndpoint-annotated beans with the standard
    // WebSocket container at startup; the log line confirms this configuration loaded.
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        logger.info("======= CSF InlayWebSocketConfig init =======");
        return new ServerEndpointExporter();
    }
}
