package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.stubs.sms.RecordingSmsApi;
import com.brabenor.csf.utils.api.sms.CsfSmsApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Check code mode SMS: /verificationCode?username=... sends a code to the user's stored phone through the CsfSmsApi
 * bean; the login needs that code.
 */
@SpringBootTest(classes = CsfApplication.class, properties = "csf.security.check-code-mode=SMS")
public class SmsCheckCodeTest extends LoginTestSupport {

	@Autowired
	private CsfSmsApi csfSmsApi;

	private String requestCode(MockHttpSession session, String userName) throws Exception {
		String body = mockMvc.perform(get("/verificationCode").session(session).param("username", userName))
				.andReturn().getResponse().getContentAsString();
		return JSONObject.parseObject(body).getString("code");
	}

	private String sentCode(String phone) {
		Matcher matcher = Pattern.compile("\\d{6}").matcher(((RecordingSmsApi) csfSmsApi).getLastMessage(phone).getContent());
		matcher.find();
		return matcher.group();
	}

	@Test
	public void loginNeedsTheSentCode() throws Exception {
		saveUser("h5sms", "local@123", "13800000001", "local");
		saveUser("h5other", "local@123", "13800000002", "local");
		MockHttpSession session = new MockHttpSession();

		assertEquals("S00000", requestCode(session, "h5sms"));
		assertEquals(CHECK_CODE_FAILED, login(session, "h5sms", "local@123", null));
		// the code is for the user it was sent to, once
		assertEquals("S00000", requestCode(session, "h5sms"));
		assertEquals(CHECK_CODE_FAILED, login(session, "h5other", "local@123", sentCode("13800000001")));
		assertEquals("S00000", requestCode(session, "h5sms"));
		assertEquals(HOME, login(session, "h5sms", "local@123", sentCode("13800000001")));
	}

	@Test
	public void noUserNoPhoneTooMany() throws Exception {
		assertEquals("200101", requestCode(new MockHttpSession(), "h5nobody"));
		saveUser("h5nophone", "local@123", null, "local");
		assertEquals("200102", requestCode(new MockHttpSession(), "h5nophone"));

		saveUser("h5many", "local@123", "13800000003", "local");
		for (int i = 0; i < 5; i++) {
			assertEquals("S00000", requestCode(new MockHttpSession(), "h5many"));
		}
		assertEquals("101052", requestCode(new MockHttpSession(), "h5many"));
	}
}
