/*
 * Runs the application in the SLIP check code mode and sends slider positions to /verificationCode
 * as a data parameter, reading the code field of the JSON answer. A slide to x 258 of width 260
 * passes, and one that stops at 120 does not.
 */
package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.program.ProgramTestSupport;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

/**
 * Check code mode SLIP: /verificationCode?data=... answers from what the slider posts; the login form itself
 * carries no check code.
 */
@SpringBootTest(classes = CsfApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = "csf.security.check-code-mode=SLIP")
public class SlipCheckCodeTest extends ProgramTestSupport {

	/**
	 * No session is passed, so each call stands alone.
	 */
	private String slide(String data) throws Exception {
		String body = mvc.perform(get("/verificationCode").param("data", data)).andReturn().getResponse().getContentAsString();
		return JSONObject.parseObject(body).getString("code");
	}

	@Test
	public void sliderAndLogin() throws Exception {
		assertEquals("S00000", slide("{\"x\":258,\"width\":260,\"time\":640}"));
		// not at the end
		assertEquals("S00001", slide("{\"x\":120,\"width\":260,\"time\":640}"));
		// admin() logs in through the form without any check code.
		admin();
	}
}
