package com.brabenor.csf.core.security.verification;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @comments 登录验证码, 每种模式一个实现, 由{@link VerificationCodeBuilder}创建
 */
public interface VerificationCode {

	/**
	 * 生成验证码, 并保存在当前session中以便登录时校验
	 * @param request
	 * @param response
	 * @return 是否生成(发送)成功
	 */
	boolean generate(HttpServletRequest request, HttpServletResponse response);

	/**
	 * 校验客户端提交的验证码
	 * @param code 客户端提交的验证码, 未提交时为null
	 * @param request
	 * @return 是否通过
	 */
	boolean validate(String code, HttpServletRequest request);
}
