/*
 * AuthenticationSubtype with a message-only constructor, so Spring Security's failure handling
 * treats it like any other login failure.
 */
package com.brabenor.csf.core.security.verification;

import org.springframework.security.core.AuthenticationException;

/**
 * @comments 登录验证码校验失败
 */
public class InvaidVerifyException extends AuthenticationException {

	private static final long serialVersionUID = 2911352180453376716L;

	public InvaidVerifyException(String msg) {
		super(msg);
	}
}
