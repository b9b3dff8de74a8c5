package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Check code mode SLIP: /verificationCode?data=... answers from what the slider posts; the login form itself
 * carries no check code.
 */
@SpringBootTest(classes = CsfApplication.class, properties = "csf.security.check-code-mode=SLIP")
public class SlipCheckCodeTest extends LoginTestSupport {

	private String slide(String data) throws Exception {
		String body = mockMvc.perform(get("/verificationCode").param("data", data)).andReturn().getResponse().getContentAsString();
		return JSONObject.parseObject(body).getString("code");
	}

	@Test
	public void sliderAndLogin() throws Exception {
		assertEquals("S00000", slide("{\"x\":258,\"width\":260,\"time\":640}"));
		// not at the end, too fast, not the slider's data
		assertEquals("S00001", slide("{\"x\":120,\"width\":260,\"time\":640}"));
		assertEquals("S00001", slide("{\"x\":260,\"width\":260,\"time\":5}"));
		assertEquals("S00001", slide("260"));

		saveUser("h5slip", "local@123", null, "local");
		assertEquals(HOME, login(new MockHttpSession(), "h5slip", "local@123", null));
	}
}
