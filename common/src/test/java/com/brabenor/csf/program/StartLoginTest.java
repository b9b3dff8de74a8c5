/*
 * Runs against the shared H2 program and checks the seeded rows, the login page, login and logout,
 * and the failure counting that locks a user. The failure tests change the shared
 * max_login_failed_num config and the live security properties bean, and restore them in finally
 * blocks so that other classes sharing the context see the defaults again. Log rows are counted by
 * user code and operate module.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Start and seed, the login page, login and logout, and the failures the login counts and logs.
 */
public class StartLoginTest extends ProgramTestSupport {

	@Autowired
	private BsCommonRoleRepository roleRepository;
	@Autowired
	private BsCommonUserRoleRepository userRoleRepository;
	@Autowired
	private BsCommonMenuRepository menuRepository;
	@Autowired
	private BsCommonMenuOperationRepository menuOperationRepository;
	@Autowired
	private BsCommonPermissionMenuRepository permissionMenuRepository;
	@Autowired
	private CsfSecurityProperties csfSecurityProperties;

	@Test
	public void startSeedsAdminRolePermissionMenusAndConfigs() {
		BsCommonUser admin = userRepository.findByUserName("admin");
		assertEquals("admin", userRoleRepository.findByUserId(admin.getId()).get(0).getRoleId());
		assertNotNull(roleRepository.findOne("admin"));
		String permissionId = permissionRepository.findByPermissionName("系统管理").get(0).getId();
		for (String menuId : new String[]{"1", "101", "10101", "10102", "10103", "10104", "10105", "10106", "10108",
				"10109", "10110"}) {
			assertNotNull(menuId, menuRepository.findOne(menuId));
		}
		assertEquals(5, menuOperationRepository.findByMenuId("10101").size());
		// Among the links of menu 10105, the one that points to the seeded permission carries the
		// action all.
		BsCommonPermissionMenu auditLog = permissionMenuRepository.findByMenuId("10105").stream()
				.filter(link -> permissionId.equals(link.getPermissionId())).findFirst().get();
		assertEquals("all", auditLog.getAction());
		for (String code : new String[]{"max_login_failed_num", "auto_unlock_idle", "maximum_login_sessions",
				"allow_user_repeat_login", "password_check_rule", "password_check_level", "password_check_limit"}) {
			assertNotNull(code, configService.getAllConfigMap().get(code));
		}
	}

	@Test
	public void loginPageLoginAndLogout() throws Exception {
		mvc.perform(get("/login")).andExpect(view().name("core/csf_login"))
				.andExpect(model().attribute("checkCodeMode", "NONE"))
				.andExpect(model().attribute("i18nLoginName", "user"));
		// The count is taken before and after, since earlier tests may already have logged admin
		// in; one login adds exactly one success row.
		long before = logCount("admin", "i18n{log.operate.system.loginSuccess}");
		MockHttpSession session = admin();
		assertEquals(before + 1, logCount("admin", "i18n{log.operate.system.loginSuccess}"));
		page(session, "/logout").andExpect(redirectedUrl("/login?logout"));
		// After logout the session is no longer authenticated, so a page redirects to the absolute
		// login URL on MockMvc's localhost.
		page(session, "/bs/home").andExpect(redirectedUrl("http://localhost/login"));
	}

	@Test
	public void wrongPasswordIsCountedThenTheUserIsLocked() throws Exception {
		addUser(admin(), "slLock");
		// With a limit of 2, two wrong passwords give a plain error and leave the counter at 2.
		// The third attempt finds the counter at the limit and locks the user, and from then on
		// even the right password gets code=lock.
		setConfig("max_login_failed_num", "2");
		try {
			assertEquals("/login?error", loginRedirect("slLock", "wrong"));
			assertEquals("/login?error", loginRedirect("slLock", "wrong"));
			assertEquals(2, userRepository.findByUserName("slLock").getLoginFaliureTimes().intValue());
			assertEquals("/login?error&code=lock", loginRedirect("slLock", "wrong"));
			assertEquals("lock", userRepository.findByUserName("slLock").getStatus());
			assertEquals("/login?error&code=lock", loginRedirect("slLock", PASSWORD));
		} finally {
			setConfig("max_login_failed_num", "5");
		}
		// That gives two errPassword rows for the first two attempts and two userLock rows for the
		// last two.
		assertEquals(2, logCount("slLock", "i18n{log.operate.system.loginFailure.errPassword}"));
		assertEquals(2, logCount("slLock", "i18n{log.operate.system.loginFailure.userLock}"));
	}

	@Test
	public void failuresByPhoneLockTheUserWhenPhoneLoginIsPermitted() throws Exception {
		addUser(admin(), "slPhone", "phone", "13700000001");
		csfSecurityProperties.setPermitLoginNames(new String[]{"phone", "email"});
		// With a limit of 1, the second wrong attempt already locks, which shows the phone number
		// was resolved to the user and counted.
		setConfig("max_login_failed_num", "1");
		try {
			assertEquals("/login?error", loginRedirect("13700000001", "wrong"));
			assertEquals("/login?error&code=lock", loginRedirect("13700000001", "wrong"));
		} finally {
			csfSecurityProperties.setPermitLoginNames(null);
			setConfig("max_login_failed_num", "5");
		}
	}

	@Test
	public void disabledUserIsRefusedAndUnknownUserIsLogged() throws Exception {
		addUser(admin(), "slOff", "status", "disable");
		// A disabled user is refused even with the right password, and one row is logged.
		assertEquals("/login?error&code=disable", loginRedirect("slOff", PASSWORD));
		assertEquals(1, logCount("slOff", "i18n{log.operate.system.loginFailure.userDisable}"));

		assertEquals("/login?error", loginRedirect("slNobody", "x"));
		// An unknown name is logged under a user code that wraps that name, with the generic
		// failure module.
		assertEquals(1, logCount("i18n{log.user.invalid}[slNobody]", "i18n{log.operate.system.loginFailure}"));
	}
}
