package com.brabenor.csf.core.security.support;

import com.brabenor.csf.core.security.AuthenticationDaoService;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;

import java.util.Collections;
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
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.util.StringUtils;

/**
 * @comments ldap认证: 认证方式为ldap的用户以其用户名绑定(bind)系统配置中的LDAP服务器, 其他用户返回null交给系统内用户认证.
 * 配置项: ldap_url (如 ldap://127.0.0.1:389/dc=example,dc=com), ldap_user_dn_pattern (如 uid={0},ou=people)
 */
public class LdapAuthenticationProvider implements AuthenticationProvider {

	private static final String AUTH_MODE = "ldap";

	private static final String LDAP_URL = "ldap_url", LDAP_USER_DN_PATTERN = "ldap_user_dn_pattern";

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
		String url = getConfValue(configs, LDAP_URL);
		String userDnPattern = getConfValue(configs, LDAP_USER_DN_PATTERN);
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(userDnPattern)) {
			throw new InternalAuthenticationServiceException("LDAP server is not configured");
		}
		try {
			DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(url);
			contextSource.setBaseEnvironmentProperties(Collections.singletonMap("com.sun.jndi.ldap.connect.timeout", "5000"));
			contextSource.afterPropertiesSet();
			BindAuthenticator authenticator = new BindAuthenticator(contextSource);
			authenticator.setUserDnPatterns(new String[] { userDnPattern });
			authenticator.authenticate(new UsernamePasswordAuthenticationToken(user.getUserName(), password));
		} catch (BadCredentialsException e) {
			throw e;
		} catch (Exception e) {
			throw new InternalAuthenticationServiceException("LDAP authentication failed: " + e.getMessage(), e);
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
