/*
 * Local user lookup for the DAO authentication step: loadUserByUsername passes the name to
 * AuthenticationDaoService and returns what it builds. CsfSecurityConfiguration registers it with
 * the BCrypt encoder, after both custom providers.
 */
package com.brabenor.csf.core.security;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("securityUserDetailsService")
public class SecurityUserDetailsImpl implements UserDetailsService{

	@Autowired
	private AuthenticationDaoService authenticationDaoService;
	
	@Override
	public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
		return authenticationDaoService.loadUserDetailByUser(userName);
	}

}
