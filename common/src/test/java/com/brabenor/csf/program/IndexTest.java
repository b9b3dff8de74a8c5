/*
 * Drives the index page and the requests it triggers through MockMvc, using sessions from
 * ProgramTestSupport, and checks view names, model attributes and JSON answers. One test builds
 * its own role and user so that the menu list it sees is limited; the other tests use the admin
 * session. Language and theme are switched by request parameters, and the change is then observed
 * on later requests in the same session.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.core.security.filter.SecurityHeaderFilter;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The index page and what it loads: menus and user, messages, language, theme, static files, home and panels.
 */
public class IndexTest extends ProgramTestSupport {

	@Test
	public void indexStartsAtTheFirstPermittedMenuAndIndexDataHoldsTheUsersMenus() throws Exception {
		MockHttpSession admin = admin();
		// A permission over menu 10105 alone, which the assertions below show is the /bs/log menu,
		// so this user gets exactly one menu.
		addRole(admin, "ixLogs", "10105");
		addUser(admin, "ixUser", "roleId", "ixLogs");
		MockHttpSession user = login("ixUser", PASSWORD);

		// the configured /bs/systemInfo is not among this user's menus; a page gets the full security headers
		page(user, "/").andExpect(view().name("core/csf_index")).andExpect(model().attribute("initUrl", "/bs/log"))
				.andExpect(header().string("Strict-Transport-Security", SecurityHeaderFilter.STRICT_TRANSPORT_SECURITY));

		// The menu list holds only the permitted menu, while allMenuCode still maps a menu code
		// this user lacks to its name.
		JSONObject data = json(page(user, "/indexData"));
		JSONArray menus = data.getJSONObject("menuInfo").getJSONArray("menuList");
		assertEquals(1, menus.size());
		assertEquals("/bs/log", menus.getJSONObject(0).getString("menuUrl"));
		assertEquals("ixUser", data.getJSONObject("userInfo").getString("userName"));
		assertEquals("用户管理", data.getJSONObject("allMenuCode").getString("userManage"));
	}

	@Test
	public void messagesFollowTheChosenLanguage() throws Exception {
		MockHttpSession session = admin();
		JSONObject login = json(page(session, "/i18n/login"));
		assertEquals("登录", login.getString("login.title"));
		assertEquals("1.0.0", login.getString("system.version"));
		// Each bundle path answers only its own keys, so the login title is absent from the bs
		// messages.
		assertFalse(json(page(session, "/i18n/bs")).containsKey("login.title"));

		// A lang parameter on an ordinary page changes the session's locale, and the next /i18n
		// request follows it; switching back to zh_CN restores the first answer.
		page(session, "/bs/home?lang=en_US").andExpect(view().name("bs_home/home_main"));
		assertEquals("Login", json(page(session, "/i18n/login")).getString("login.title"));
		page(session, "/bs/home?lang=zh_CN");
		assertEquals("登录", json(page(session, "/i18n/login")).getString("login.title"));
	}

	@Test
	public void switchThemeChangesTheIndexView() throws Exception {
		MockHttpSession session = admin();
		page(session, "/switchTheme?theme=core/index_left_style");
		page(session, "/").andExpect(view().name("core/index_left_style"));
		// The theme parameter also takes effect on requests other than /switchTheme.
		page(session, "/i18n/login?theme=core/csf_index");
		page(session, "/").andExpect(view().name("core/csf_index"));
	}

	@Test
	public void staticSourceHomeAndPanels() throws Exception {
		MockHttpSession session = admin();
		// isValid is true for a file that exists under the static path and false for one that does
		// not.
		assertTrue(json(postJson(session, "/getStaticSource", "{\"filePath\":\"/js/bs_public/config/system_config.json\"}"))
				.getBooleanValue("isValid"));
		assertFalse(json(postJson(session, "/getStaticSource", "{\"filePath\":\"/js/none.js\"}"))
				.getBooleanValue("isValid"));
		String[][] pages = {{"/bs/home", "bs_home/home_main"}, {"/slider/personal", "panle/personal"},
				{"/slider/about", "panle/about"}, {"/bs/about", "bs_about/about_main"},
				{"/bs/personal", "bs_personal/personal_main"}};
		for (String[] page : pages) {
			page(session, page[0]).andExpect(view().name(page[1]));
		}
	}
}
