/*
 * Handles users in radius mode by sending their name and password through TinyRadius's
 * RadiusClient to the server named in configuration. Any reply other than acceptance counts as bad
 * credentials, while configuration gaps and transport or parse errors become
 * InternalAuthenticationServiceException.
 */
package com.brabenor.csf.core.security.support;

import com.brabenor.csf.data.entity.BsCommonConfig;

import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.util.StringUtils;
import org.tinyradius.util.RadiusClient;

/**
 * @comments radius认证: 认证方式为radius的用户以其用户名和密码向系统配置中的RADIUS服务器发送Access-Request(PAP).
 * 配置项: radius_host, radius_auth_port (默认1812), radius_shared_secret
 */
public class RadiusAuthenticationProvider extends ExternalAuthenticationProvider {

	private static final String RADIUS_HOST = "radius_host", RADIUS_AUTH_PORT = "radius_auth_port",
			RADIUS_SHARED_SECRET = "radius_shared_secret";

	public RadiusAuthenticationProvider() {
		super("radius");
	}

	@Override
	protected void check(String userName, String password, Map<String, BsCommonConfig> configs) {
		String host = getConfValue(configs, RADIUS_HOST);
		String port = getConfValue(configs, RADIUS_AUTH_PORT);
		String sharedSecret = getConfValue(configs, RADIUS_SHARED_SECRET);
		// Host and shared secret are required, but the port is optional; without one, the client
		// keeps its own default auth port.
		if (StringUtils.isEmpty(host) || StringUtils.isEmpty(sharedSecret)) {
			throw new InternalAuthenticationServiceException("RADIUS server is not configured");
		}

		boolean accepted;
		RadiusClient client = new RadiusClient(host, sharedSecret);
		try {
			if (!StringUtils.isEmpty(port)) {
				// The value is trimmed before parsing. A non-numeric port throws
				// NumberFormatException, which the catch turns into a service error.
				client.setAuthPort(Integer.parseInt(port.trim()));
			}
			accepted = client.authenticate(userName, password);
		} catch (Exception e) {
			throw new InternalAuthenticationServiceException("RADIUS authentication failed: " + e.getMessage(), e);
		} finally {
			// Closed on every path, including parse and send failures.
			client.close();
		}
		// A reply without acceptance is reported as a password failure, distinct from the service
		// errors above.
		if (!accepted) {
			throw new BadCredentialsException("Bad credentials");
		}
	}
}
