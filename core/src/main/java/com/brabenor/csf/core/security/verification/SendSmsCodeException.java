/*
 * Execution exception for a failed SMS code send, built from an error-code enum whose code is
 * passed to the parent.
 */
package com.brabenor.csf.core.security.verification;

import com.brabenor.csf.core.exception.CoreErrorCode;
import com.brabenor.csf.core.exception.ExecutionException;

/**
 * @comments 短信验证码发送失败, 异常码为{@link CoreErrorCode#SEND_SMS_FAILED}或{@link CoreErrorCode#SEND_SMS_EXCEED_MAX}
 */
public class SendSmsCodeException extends ExecutionException {

	private static final long serialVersionUID = -3265431947829377035L;

	public SendSmsCodeException(CoreErrorCode errorCode) {
		super(errorCode.code());
	}
}
