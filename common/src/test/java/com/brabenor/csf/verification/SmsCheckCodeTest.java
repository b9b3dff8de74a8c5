/*
 * Runs the application in the SMS check code mode. /verificationCode with a username sends a code
 * to that user's stored phone, and the test reads the six digits back from the recording CsfSmsApi
 * bean. The tests show that a code is bound to the user it was sent to, and that a phone changed
 * in the profile receives the next code. They also show how a missing user, a missing phone and a
 * sixth request are refused.
 */
package com.brabenor.csf.verification;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.common.service.UserService;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.program.ProgramTestSupport;
import com.brabenor.csf.stubs.sms.RecordingSmsApi;
import com.brabenor.csf.utils.api.sms.CsfSmsApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.mock.web.MockHttpSession;

/**
 * Check code mode SMS: /verificationCode?username=... sends a code to the user's stored phone through the CsfSmsApi
 * bean; the login needs that code.
 */
@SpringBootTest(classes = CsfApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = "csf.security.check-code-mode=SMS")
public class SmsCheckCodeTest extends ProgramTestSupport {

	/**
	 * sentCode casts this bean to RecordingSmsApi, so the test context has to supply that stub.
	 */
	@Autowired
	private CsfSmsApi csfSmsApi;
	@Autowired
	private UserService userService;

	/** Adds an enabled user (password PASSWORD) through UserService, as no admin can log in without a phone. */
	private String saveUser(String userName, String phone) {
		BsCommonUser user = new BsCommonUser();
		user.setUserName(userName);
		user.setPassword(PASSWORD);
		user.setPhone(phone);
		// The id is returned for later editInfo calls.
		return userService.addUser(user).getId();
	}

	/**
	 * Returns only the code field of the JSON answer; the tests expect S00000 when a message goes
	 * out.
	 */
	private String requestCode(MockHttpSession session, String userName) throws Exception {
		String body = mvc.perform(get("/verificationCode").session(session).param("username", userName))
				.andReturn().getResponse().getContentAsString();
		return JSONObject.parseObject(body).getString("code");
	}

	private String sentCode(String phone) {
		// Takes the first run of six digits in the last message sent to the phone. find must run
		// before group, which throws IllegalStateException when nothing matched.
		Matcher matcher = Pattern.compile("\\d{6}").matcher(((RecordingSmsApi) csfSmsApi).getLastMessage(phone).getContent());
		matcher.find();
		return matcher.group();
	}

	@Test
	public void loginNeedsTheSentCode() throws Exception {
		saveUser("h5sms", "13800000001");
		saveUser("h5other", "13800000002");
		MockHttpSession session = new MockHttpSession();

		assertEquals("S00000", requestCode(session, "h5sms"));
		// A login with no code is refused, even right after a code was sent.
		assertEquals("/login?error&code=checkCode", loginRedirect(session, "h5sms", PASSWORD, null));
		// the code is for the user it was sent to, once
		assertEquals("S00000", requestCode(session, "h5sms"));
		// h5other offers the code sent to h5sms's phone and is refused.
		assertEquals("/login?error&code=checkCode", loginRedirect(session, "h5other", PASSWORD, sentCode("13800000001")));
		assertEquals("S00000", requestCode(session, "h5sms"));
		assertEquals("/", loginRedirect(session, "h5sms", PASSWORD, sentCode("13800000001")));
	}

	@Test
	public void aPhoneChangedInTheProfileGetsTheNextCode() throws Exception {
		String id = saveUser("h5newPhone", "13800000004");
		MockHttpSession session = new MockHttpSession();
		requestCode(session, "h5newPhone");
		// The session is now logged in and edits its own phone through editInfo.
		assertEquals("/", loginRedirect(session, "h5newPhone", PASSWORD, sentCode("13800000004")));
		postJson(session, "/bs/user/editInfo", "{\"id\":\"" + id + "\",\"phone\":\"13800000005\",\"alias\":\"N\"}")
				.andExpect(status().isOk());

		// A new session starts without a login, and the next code goes to the new phone.
		session = new MockHttpSession();
		assertEquals("S00000", requestCode(session, "h5newPhone"));
		assertEquals("/", loginRedirect(session, "h5newPhone", PASSWORD, sentCode("13800000005")));
	}

	@Test
	public void noUserNoPhoneTooMany() throws Exception {
		// An unknown user and a user with no phone each get their own code.
		assertEquals("200101", requestCode(new MockHttpSession(), "h5nobody"));
		saveUser("h5nophone", null);
		assertEquals("200102", requestCode(new MockHttpSession(), "h5nophone"));

		saveUser("h5many", "13800000003");
		// Five requests are answered, each in a new session, so the limit that refuses the sixth
		// is not kept per session.
		for (int i = 0; i < 5; i++) {
			assertEquals("S00000", requestCode(new MockHttpSession(), "h5many"));
		}
		assertEquals("101052", requestCode(new MockHttpSession(), "h5many"));
	}
}
