package com.brabenor.csf.program;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * The inlayWS profile: the program starts with the WebSocket endpoint exporter of the embedded Tomcat.
 */
public class InlayWsLaunchTest {

	@Test
	public void startsWithTheWebSocketExporter() throws Exception {
		try (ConfigurableApplicationContext program = Launch.start("--spring.profiles.active=inlayWS")) {
			program.getBean(ServerEndpointExporter.class);
		}
	}
}
