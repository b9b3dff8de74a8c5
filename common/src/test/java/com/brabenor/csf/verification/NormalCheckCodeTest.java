/*
 * Runs the application in the NORMAL check code mode. /verificationCode must answer with a JPEG
 * that decodes, and it must keep the image text in the session under checkcode, which the login
 * has to repeat. The test fetches a code before each login attempt.
 */
package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.program.ProgramTestSupport;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Check code mode NORMAL: /verificationCode writes a kaptcha image and keeps its text in the session; the login
 * needs that text as checkCode.
 */
@SpringBootTest(classes = CsfApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = "csf.security.check-code-mode=NORMAL")
public class NormalCheckCodeTest extends ProgramTestSupport {

	/**
	 * Fetches an image in the given session, checks that it decodes, and returns the text the
	 * server kept for it.
	 */
	private String newCode(MockHttpSession session) throws Exception {
		MockHttpServletResponse response = mvc.perform(get("/verificationCode").session(session)).andReturn().getResponse();
		assertEquals("image/jpeg", response.getContentType());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray())));
		return (String) session.getAttribute("checkcode");
	}

	@Test
	public void loginNeedsTheImageText() throws Exception {
		MockHttpSession session = new MockHttpSession();
		newCode(session);
		// A login with no check code is refused even with the right password.
		assertEquals("/login?error&code=checkCode", loginRedirect(session, "admin", "csf@123", null));
		// The fetched text with one extra character no longer matches.
		assertEquals("/login?error&code=checkCode", loginRedirect(session, "admin", "csf@123", newCode(session) + "x"));
		// the check code comes before the password, and the password is still checked
		assertEquals("/login?error", loginRedirect(session, "admin", "wrong@123", newCode(session)));
		// A fresh code and the right password lead to "/".
		assertEquals("/", loginRedirect(session, "admin", "csf@123", newCode(session)));
	}
}
