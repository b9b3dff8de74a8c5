package com.brabenor.csf.program;

import com.brabenor.csf.boot.CsfApplication;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the program the way its main class does, with command-line arguments, on a free port. The *LaunchTest
 * classes run each in a JVM of their own (see the pom), as a real start does.
 */
final class Launch {

	private Launch() {
	}

	static ConfigurableApplicationContext start(String... args) {
		String[] all = new String[args.length + 1];
		all[0] = "--server.port=0";
		System.arraycopy(args, 0, all, 1, args.length);
		return new SpringApplicationBuilder(CsfApplication.class).run(all);
	}

	static int port(ConfigurableApplicationContext program) {
		return ((EmbeddedWebApplicationContext) program).getEmbeddedServletContainer().getPort();
	}
}
