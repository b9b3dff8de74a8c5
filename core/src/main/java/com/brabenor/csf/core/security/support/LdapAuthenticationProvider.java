/*
 * Handles users in ldap mode by reading the server URL and user DN pattern from the configuration
 * map and binding as that user through Spring LDAP's BindAuthenticator. A fresh context source is
 * built for each login. Missing configuration and any failure other than bad credentials become
 * InternalAuthenticationServiceException, while wrong passwords pass through as
 * BadCredentialsException.
 */
package com.brabenor.csf.core.security.support;

import com.brabenor.csf.data.entity.BsCommonConfig;

import java.util.Collections;
import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.util.StringUtils;

/**
 * @comments ldap认证: 认证方式为ldap的用户以其用户名绑定(bind)系统配置中的LDAP服务器, 其他用户返回null交给系统内用户认证.
 * 配置项: ldap_url (如 ldap://127.0.0.1:389/dc=example,dc=com), ldap_user_dn_pattern (如 uid={0},ou=people)
 */
public class LdapAuthenticationProvider extends ExternalAuthenticationProvider {

	private static final String LDAP_URL = "ldap_url", LDAP_USER_DN_PATTERN = "ldap_user_dn_pattern";

	public LdapAuthenticationProvider() {
		super("ldap");
	}

	@Override
	protected void check(String userName, String password, Map<String, BsCommonConfig> configs) {
		String url = getConfValue(configs, LDAP_URL);
		String userDnPattern = getConfValue(configs, LDAP_USER_DN_PATTERN);
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(userDnPattern)) {
			throw new InternalAuthenticationServiceException("LDAP server is not configured");
		}
		try {
			DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(url);
			// The JNDI connect timeout of 5000 ms makes an unreachable server fail the login
			// instead of hanging it.
			contextSource.setBaseEnvironmentProperties(Collections.singletonMap("com.sun.jndi.ldap.connect.timeout", "5000"));
			// Initializes the context source once its properties are set; it has to run before the
			// authenticator uses it.
			contextSource.afterPropertiesSet();
			BindAuthenticator authenticator = new BindAuthenticator(contextSource);
			// The pattern's {0} takes the user name: with uid={0},ou=people and user alice, the
			// bind DN is uid=alice,ou=people under the URL's base.
			authenticator.setUserDnPatterns(new String[] { userDnPattern });
			authenticator.authenticate(new UsernamePasswordAuthenticationToken(userName, password));
		} catch (BadCredentialsException e) {
			throw e;
		} catch (Exception e) {
			throw new InternalAuthenticationServiceException("LDAP authentication failed: " + e.getMessage(), e);
		}
	}
}
