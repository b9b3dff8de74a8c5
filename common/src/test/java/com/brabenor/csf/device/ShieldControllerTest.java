/*
 * Calls each shield endpoint with JSON bodies as admin. Good input must answer success; bad or
 * missing input must answer status 500 with a numbered error code. Written settings are read back
 * through the info and status endpoints, and a password change needs the current old password.
 * White list rules go through add, edit and delete, and their log is checked. The tests set back
 * the values they change, such as the password and the enable flag.
 */
package com.brabenor.csf.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.support.so.ShieldSoImpl;
import com.brabenor.csf.program.ProgramTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Shield: every endpoint of ShieldController against the shield library (the stand-in keeps the state).
 */
public class ShieldControllerTest extends ProgramTestSupport {

	private MockHttpSession session;

	/**
	 * Each test logs in afresh, so none relies on a session left by another.
	 */
	@Before
	public void login() throws Exception {
		session = admin();
	}

	private JSONObject read(String url) throws Exception {
		return json(page(session, url).andExpect(status().isOk()));
	}

	private void ok(String url, String body) throws Exception {
		postJson(session, url, body).andExpect(status().isOk()).andExpect(jsonPath("$.code").value("success"));
	}

	/**
	 * Failures answer HTTP 500 with the error code in the JSON body, not a 4xx status.
	 */
	private void fails(String url, String body, String code) throws Exception {
		postJson(session, url, body).andExpect(status().isInternalServerError()).andExpect(jsonPath("$.code").value(code));
	}

	@Test
	public void settingsReachTheDevice() throws Exception {
		page(session, "/bs/shield").andExpect(view().name("bs_shield/shield_main"));

		ok("/bs/shield/setShieldEnable", "{\"enable\":\"1\"}");
		// Enabling is read back before it is switched off again, so the shield ends disabled.
		assertEquals(1, read("/bs/shield/getShieldStatus").getIntValue("status"));
		ok("/bs/shield/setShieldEnable", "{\"enable\":\"0\"}");
		ok("/bs/shield/setActivateTimeout", "{\"time\":\"45\"}");
		JSONObject info = read("/bs/shield/getShieldInfo");
		assertEquals("success", info.getString("code"));
		assertEquals(0, info.getIntValue("status"));
		// activeTime shows the timeout of 45 that was just set.
		assertEquals(45, info.getIntValue("activeTime"));
		assertFalse(info.getString("version").isEmpty());
		// a time that is no number is the interface error
		fails("/bs/shield/setActivateTimeout", "{\"time\":\"10s\"}", "211001");
		// and leaves no connection open: the stand-in answers -1 then
		assertEquals(-1, ShieldSoImpl.getStatus().intValue());
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
		ok("/bs/shield/updatePasswd", "{\"oldPasswd\":\"123456\",\"newPasswd\":\"n3w\"}");
		// Sending 123456 as the old password again fails with 211007 because the password is now
		// n3w; the third call puts 123456 back.
		fails("/bs/shield/updatePasswd", "{\"oldPasswd\":\"123456\",\"newPasswd\":\"other\"}", "211007");
		ok("/bs/shield/updatePasswd", "{\"oldPasswd\":\"n3w\",\"newPasswd\":\"123456\"}");
	}

	@Test
	public void whiteListAddEditDeleteAndLog() throws Exception {
		ok("/bs/shield/addWhiteList", "{\"whiteList\":\"127.0.0.1\"}");
		// Adding the same rule twice fails with 211004.
		fails("/bs/shield/addWhiteList", "{\"whiteList\":\"127.0.0.1\"}", "211004");
		ok("/bs/shield/editWhiteList", "{\"oldList\":\"127.0.0.1\",\"newList\":\"localhost\"}");
		String list = read("/bs/shield/getWhiteList").getString("whiteList");
		assertTrue(list, list.contains("localhost") && !list.contains("127.0.0.1"));
		// Editing a rule that no longer exists fails with 211005.
		fails("/bs/shield/editWhiteList", "{\"oldList\":\"127.0.0.1\",\"newList\":\"127.0.0.2\"}", "211005");
		ok("/bs/shield/delWhiteList", "{\"whiteList\":\"localhost\"}");
		ok("/bs/shield/delWhiteList", "{\"whiteList\":\"127.0.0.2\"}");
		fails("/bs/shield/delWhiteList", "{\"whiteList\":\"localhost\"}", "211006");
		// A non-ASCII rule checks that its text reaches the log unchanged.
		ok("/bs/shield/addWhiteList", "{\"whiteList\":\"办公网\"}");
		JSONObject log = read("/bs/shield/getShieldLog");
		assertEquals("success", log.getString("code"));
		assertTrue(log.getString("logList"), log.getString("logList").contains("add white list rule 办公网: succeeded"));
		ok("/bs/shield/delWhiteList", "{\"whiteList\":\"办公网\"}");
	}

	@Test
	public void emptyParametersAnswerTheirCodes() throws Exception {
		// Codes differ by endpoint: 211010 for a missing flag or password, 211009 for an empty
		// time, 211003 for an empty or missing white list field.
		fails("/bs/shield/setShieldEnable", "{}", "211010");
		fails("/bs/shield/setActivateTimeout", "{\"time\":\"\"}", "211009");
		fails("/bs/shield/updatePasswd", "{\"oldPasswd\":\"123456\"}", "211010");
		fails("/bs/shield/addWhiteList", "{}", "211003");
		fails("/bs/shield/delWhiteList", "{\"whiteList\":\"\"}", "211003");
		fails("/bs/shield/editWhiteList", "{\"oldList\":\"127.0.0.1\"}", "211003");
	}
}
