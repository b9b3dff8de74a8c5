package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.brabenor.csf.boot.CsfApplication;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Check code mode NORMAL: /verificationCode writes a kaptcha image and keeps its text in the session; the login
 * needs that text as checkCode.
 */
@SpringBootTest(classes = CsfApplication.class, properties = "csf.security.check-code-mode=NORMAL")
public class NormalCheckCodeTest extends LoginTestSupport {

	private String newCode(MockHttpSession session) throws Exception {
		MockHttpServletResponse response = mockMvc.perform(get("/verificationCode").session(session)).andReturn().getResponse();
		assertEquals("image/jpeg", response.getContentType());
		assertNotNull(ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray())));
		String text = (String) session.getAttribute("checkcode");
		assertEquals(4, text.length());
		return text;
	}

	@Test
	public void loginNeedsTheImageText() throws Exception {
		saveUser("h5normal", "local@123", null, "local");
		MockHttpSession session = new MockHttpSession();

		newCode(session);
		assertEquals(CHECK_CODE_FAILED, login(session, "h5normal", "local@123", null));
		String text = newCode(session);
		assertEquals(CHECK_CODE_FAILED, login(session, "h5normal", "local@123", text + "x"));
		// a code is good for one try only
		assertEquals(CHECK_CODE_FAILED, login(session, "h5normal", "local@123", text));
		// the check code comes before the password, and the password is still checked
		assertEquals(FAILED, login(session, "h5normal", "wrong@123", newCode(session)));
		assertEquals(HOME, login(session, "h5normal", "local@123", newCode(session).toUpperCase()));
		assertTrue(findUser("h5normal").getLoginFaliureTimes() == 0);
	}
}
