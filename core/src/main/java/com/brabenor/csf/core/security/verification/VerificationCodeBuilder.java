/*
 * Maps each verification mode to a new instance of its implementation; null and NONE both give the
 * no-op verifier.
 */
package com.brabenor.csf.core.security.verification;

/**
 * @comments 按模式创建验证码实现
 */
public class VerificationCodeBuilder {

	private VerificationCodeBuilder() {
	}

	public static VerificationCodeBuilder create() {
		return new VerificationCodeBuilder();
	}

	/**
	 * @param mode 验证码模式, null时按NONE处理
	 * @return {@link VerificationCode}
	 */
	public VerificationCode build(VerificationCodeModeEnum mode) {
		if (mode == null) {
			return new NoneVerificationCode();
		}
		switch (mode) {
			case NORMAL:
				return new KaptchaVerificationCode();
			case SLIP:
				return new SlipVerificationCode();
			case SMS:
				return new SmsVerificationCode();
			// Also reached for NONE, giving the same no-op verifier as a null mode.
			default:
				return new NoneVerificationCode();
		}
	}
}
