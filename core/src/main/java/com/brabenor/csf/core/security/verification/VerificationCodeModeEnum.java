package com.brabenor.csf.core.security.verification;

/**
 * @comments 登录验证码模式
 */
public enum VerificationCodeModeEnum {

	/** 不校验验证码 */
	NONE,

	/** 图片验证码(kaptcha) */
	NORMAL,

	/** 滑块验证 */
	SLIP,

	/** 短信验证码 */
	SMS
}
