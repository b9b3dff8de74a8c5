package com.brabenor.csf.core.security.support;

import com.brabenor.csf.core.security.AuthenticationDaoService;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.StringUtils;
import org.tinyradius.util.RadiusClient;

/**
 * @comments radius认证: 认证方式为radius的用户以其用户名和密码向系统配置中的RADIUS服务器发送Access-Request(PAP),
 * 其他用户返回null交给系统内用户认证. 配置项: radius_host, radius_auth_port (默认1812), radius_shared_secret
 */
public class RadiusAuthenticationProvider implements AuthenticationProvider {

	private static final String AUTH_MODE = "radius";

	private static final String RADIUS_HOST = "radius_host", RADIUS_AUTH_PORT = "radius_auth_port",
			RADIUS_SHARED_SECRET = "radius_shared_secret";

	@Autowired
	private AuthenticationDaoService authenticationDaoService;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		String username = authentication.getName();
		BsCommonUser user = authenticationDaoService.findUserByLoginName(username);
		if (user == null || !AUTH_MODE.equals(user.getAuthMode())) {
			return null;
		}
		String password = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
		// 本地密码对该用户无效: 清除凭证, 使其后的系统内用户认证必然失败
		((CredentialsContainer) authentication).eraseCredentials();

		Map<String, BsCommonConfig> configs = authenticationDaoService.getAllConfigMaps();
		String host = getConfValue(configs, RADIUS_HOST);
		String port = getConfValue(configs, RADIUS_AUTH_PORT);
		String sharedSecret = getConfValue(configs, RADIUS_SHARED_SECRET);
		if (StringUtils.isEmpty(host) || StringUtils.isEmpty(sharedSecret)) {
			throw new InternalAuthenticationServiceException("RADIUS server is not configured");
		}

		boolean accepted;
		RadiusClient client = new RadiusClient(host, sharedSecret);
		try {
			if (!StringUtils.isEmpty(port)) {
				client.setAuthPort(Integer.parseInt(port.trim()));
			}
			accepted = client.authenticate(user.getUserName(), password);
		} catch (Exception e) {
			throw new InternalAuthenticationServiceException("RADIUS authentication failed: " + e.getMessage(), e);
		} finally {
			client.close();
		}
		if (!accepted) {
			throw new BadCredentialsException("Bad credentials");
		}

		UserDetails userDetails = authenticationDaoService.loadUserDetailByUser(username, user, configs);
		return new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}

	private String getConfValue(Map<String, BsCommonConfig> configs, String code) {
		BsCommonConfig config = configs.get(code);
		return config == null ? null : config.getConfValue();
	}
}
