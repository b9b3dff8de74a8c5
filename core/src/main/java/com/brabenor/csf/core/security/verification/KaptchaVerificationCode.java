/*
 * Image-code verifier. generate stores newly created text in the session under the Kaptcha
 * config's session key and writes the matching JPEG to the response; validate compares a later
 * submission with that stored text. The session attribute is the only state linking the two calls,
 * so generate must run earlier in the same session before validate can pass.
 */
package com.brabenor.csf.core.security.verification;

import com.google.code.kaptcha.impl.DefaultKaptcha;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @comments NORMAL: kaptcha图片验证码, 文字保存在session中(键为kaptcha.session.key), 校验一次后失效
 */
public class KaptchaVerificationCode implements VerificationCode {

	@Autowired
	private DefaultKaptcha defaultKaptcha;

	@Override
	public boolean generate(HttpServletRequest request, HttpServletResponse response) {
		String text = defaultKaptcha.createText();
		request.getSession().setAttribute(defaultKaptcha.getConfig().getSessionKey(), text);

		// No-store headers and an expired date stop browsers from reusing a cached image whose
		// text no longer matches the session.
		response.setHeader("Cache-Control", "no-store, no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("image/jpeg");
		try {
			OutputStream out = response.getOutputStream();
			ImageIO.write(defaultKaptcha.createImage(text), "jpg", out);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	@Override
	public boolean validate(String code, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return false;
		}
		String sessionKey = defaultKaptcha.getConfig().getSessionKey();
		String text = (String) session.getAttribute(sessionKey);
		// Removed before the comparison, so each generated text can be checked only once, whether
		// or not the attempt succeeds.
		session.removeAttribute(sessionKey);
		// Case-insensitive after trimming the submission: a stored ab3x accepts " AB3X ".
		return text != null && code != null && text.equalsIgnoreCase(code.trim());
	}
}
