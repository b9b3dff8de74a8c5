/*
 * Base for providers that check passwords against an outside server. authenticate looks up the
 * login name and handles only users whose auth mode equals the subclass's mode. It passes the
 * password and every configuration entry to the subclass's check, then builds an authenticated
 * token from the loaded user details. A subclass supplies only its mode through the constructor
 * and the server check, and reads settings through getConfValue.
 */
package com.brabenor.csf.core.security.support;

import com.brabenor.csf.core.security.AuthenticationDaoService;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * @comments 外部服务器认证(ldap, radius)的公共部分: 只处理认证方式为authMode的用户, 其他用户返回null交给系统内用户认证.
 */
public abstract class ExternalAuthenticationProvider implements AuthenticationProvider {

	private final String authMode;

	@Autowired
	private AuthenticationDaoService authenticationDaoService;

	protected ExternalAuthenticationProvider(String authMode) {
		this.authMode = authMode;
	}

	/**
	 * 向外部服务器校验用户名和密码, 密码错误时抛出BadCredentialsException
	 */
	protected abstract void check(String userName, String password, Map<String, BsCommonConfig> configs);

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		String username = authentication.getName();
		BsCommonUser user = authenticationDaoService.findUserByLoginName(username);
		// Returning null tells Spring Security's ProviderManager that this provider does not
		// decide, so unknown users and users of other modes fall through to the next provider.
		if (user == null || !authMode.equals(user.getAuthMode())) {
			return null;
		}
		// Read before the erase below clears the token's credentials; missing credentials become
		// an empty string, so check always gets a non-null password.
		String password = authentication.getCredentials() == null ? "" : authentication.getCredentials().toString();
		// 本地密码对该用户无效: 清除凭证, 使其后的系统内用户认证必然失败
		((CredentialsContainer) authentication).eraseCredentials();

		Map<String, BsCommonConfig> configs = authenticationDaoService.getAllConfigMaps();
		// check reports failure by throwing, so reaching the next line means the outside server
		// accepted the password.
		check(user.getUserName(), password, configs);

		UserDetails userDetails = authenticationDaoService.loadUserDetailByUser(username, user, configs);
		// The returned token holds null credentials, so no password is kept in the authenticated
		// result.
		return new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities());
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}

	protected String getConfValue(Map<String, BsCommonConfig> configs, String code) {
		BsCommonConfig config = configs.get(code);
		// A missing code yields null rather than throwing, and callers test for null and empty
		// alike.
		return config == null ? null : config.getConfValue();
	}
}
