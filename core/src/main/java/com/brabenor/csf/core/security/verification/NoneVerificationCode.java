/*
 * No-op verifier: generate produces nothing and returns false, and validate accepts every
 * submission, including null.
 */
package com.brabenor.csf.core.security.verification;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @comments NONE: 不使用验证码
 */
public class NoneVerificationCode implements VerificationCode {

	@Override
	public boolean generate(HttpServletRequest request, HttpServletResponse response) {
		return false;
	}

	@Override
	public boolean validate(String code, HttpServletRequest request) {
		return true;
	}
}
