package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * The inlayWS profile: the program starts (on H2) with the WebSocket endpoint exporter of the embedded Tomcat.
 */
public class InlayWsLaunchTest {

	@Test
	public void startsWithTheWebSocketExporter() throws Exception {
		try (ConfigurableApplicationContext program = Launch.start("--spring.profiles.active=inlayWS")) {
			program.getBean(ServerEndpointExporter.class);
			assertTrue(Arrays.asList(program.getEnvironment().getActiveProfiles()).contains("h2"));
			assertEquals("/", new Browser(Launch.port(program)).login("admin", "csf@123"));
		}
	}
}
