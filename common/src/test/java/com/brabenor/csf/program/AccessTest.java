/*
 * Checks what the running program refuses, mostly over MockMvc and, for the session rules, through
 * separate Browser clients on the server port. It covers a role's menus, developer access to the
 * menu pages, the IP include and exclude lists, the session limit, the repeat-login rule and how
 * errors are answered. Each config value or bean property a test changes is set back in a finally
 * block, so later tests start from the same settings.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.AuthenticationDaoService;

import java.util.Collection;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpSession;

/**
 * What the program refuses: menus a role lacks, developer pages, listed IP addresses, sessions over the limit and a
 * repeated login; and how errors are answered.
 */
public class AccessTest extends ProgramTestSupport {

	@Autowired
	private AuthenticationDaoService authenticationDaoService;
	@Autowired
	private ApplicationContext context;

	@Test
	public void aRoleWithoutTheMenuGets403() throws Exception {
		MockHttpSession admin = admin();
		// Role acLogs gets only menu 10105, which the next lines show opens /bs/log but not
		// /bs/user.
		addRole(admin, "acLogs", "10105");
		addUser(admin, "acUser", "roleId", "acLogs");
		MockHttpSession user = login("acUser", PASSWORD);
		page(user, "/bs/log").andExpect(status().isOk());
		page(user, "/bs/user").andExpect(status().isForbidden());
		// Posting to an action of the missing menu is refused as well, not only opening the page.
		form(post("/bs/user/add"), user, "userName", "acNew").andExpect(status().isForbidden());
	}

	@Test
	public void menuPagesNeedDeveloperModeOrTheDeveloperRole() throws Exception {
		MockHttpSession admin = admin();
		// Admin alone gets 403 on the menu page while developer mode is off.
		page(admin, "/bs/menu").andExpect(status().isForbidden());
		addDeveloperRole(admin);
		addUser(admin, "acDev", "roleId", "developer");
		page(login("acDev", PASSWORD), "/bs/menu").andExpect(status().isOk());

		// Every CsfCoreProperties bean in the context is switched; the finally block switches them
		// all back.
		Collection<CsfCoreProperties> properties = context.getBeansOfType(CsfCoreProperties.class).values();
		properties.forEach(bean -> bean.setDeveloperMode(true));
		try {
			page(admin, "/bs/menu").andExpect(status().isOk());
		} finally {
			properties.forEach(bean -> bean.setDeveloperMode(false));
		}
	}

	@Test
	public void listedAddressesGet403() throws Exception {
		MockHttpSession admin = admin();
		JSONObject deny = json(form(post("/bs/config/getLoginIpConf"), admin)).getJSONObject("data")
				.getJSONObject("ip_excludes");
		deny.put("confValue", "localhost\n127.0.0.0-127.0.0.5");
		postJson(admin, "/bs/config/edit", deny.toJSONString()).andExpect(status().isOk());
		try {
			mvc.perform(get("/login")).andExpect(status().isForbidden());
			setConfig("ip_excludes", "");
			setConfig("ip_includes", "127.0.0.1-127.0.0.9");
			mvc.perform(get("/login")).andExpect(status().isOk());
			setConfig("ip_includes", "127.0.0.2");
			mvc.perform(get("/login")).andExpect(status().isForbidden());
		} finally {
			setConfig("ip_excludes", "");
			setConfig("ip_includes", "");
		}
		// With both lists empty the login page opens again.
		mvc.perform(get("/login")).andExpect(status().isOk());
	}

	@Test
	public void sessionLimitAndRepeatLoginKickOut() throws Exception {
		MockHttpSession admin = admin();
		addUser(admin, "ac_kick");
		// The limit is the sessions open now plus one, so one more login fits: the first Browser
		// lands on /, and the second is sent back with exceedMaximumSessions.
		setConfig("maximum_login_sessions", String.valueOf(authenticationDaoService.getOnlineSessionNum() + 1));
		try {
			assertEquals("/", new Browser(port).login("ac_kick", PASSWORD));
			assertEquals("/login?error&code=exceedMaximumSessions", new Browser(port).login("ac_kick", PASSWORD));
		} finally {
			setConfig("maximum_login_sessions", "0");
		}

		// With repeat login off, a second login of the same user ends the first session: the first
		// Browser is then redirected to /login while the second still gets 200.
		setConfig("allow_user_repeat_login", "0");
		try {
			Browser first = new Browser(port);
			first.login("ac_kick", PASSWORD);
			assertEquals(200, first.get("/bs/home").status);
			Browser second = new Browser(port);
			second.login("ac_kick", PASSWORD);
			assertEquals("/login", first.get("/bs/home").location);
			assertEquals(200, second.get("/bs/home").status);
		} finally {
			setConfig("allow_user_repeat_login", "1");
		}
	}

	@Test
	public void appExceptionAnswersJsonOtherErrorsTheErrorPage() throws Exception {
		MockHttpSession admin = admin();
		// Adding a user named admin, which exists, is an AppException: status 500 with code
		// 210101, level WARN and a message naming the user.
		JSONObject error = json(form(post("/bs/user/add"), admin, "userName", "admin")
				.andExpect(status().isInternalServerError()));
		assertEquals("210101", error.getString("code"));
		assertEquals("WARN", error.getString("level"));
		assertTrue(error.getString("msg"), error.getString("msg").contains("admin"));

		// An unknown user id gets the error view with status 200 and code S00002 in the model.
		page(admin, "/bs/user/userInfo/none").andExpect(status().isOk()).andExpect(view().name("core/error"))
				.andExpect(model().attribute("code", "S00002"));
	}

	@Test
	public void aHostAddsItsOwnErrorMessages() {
		// The argument X is filled into the message of code 990001.
		assertEquals("主机错误X", new AppException("990001", new String[]{"X"}).getErrMsg());
	}
}
