package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.common.exception.EnableErrorMessage;
import com.brabenor.csf.common.service.ConfigService;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.repo.BsCommonLogRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The whole program on H2 (one shared context for every subclass): MockMvc through the security filter chain, and a
 * real port for the tests that need real HTTP sessions. Each test class uses its own user names, as the database is
 * shared.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = {CsfApplication.class, ProgramTestSupport.ErrorHost.class},
		webEnvironment = WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc(printOnlyOnFailure = true)
@ActiveProfiles("h2")
public abstract class ProgramTestSupport {

	/** A host application that adds its own error messages (test resource csf-test-error.properties). */
	@Configuration
	@EnableErrorMessage("csf-test-error")
	public static class ErrorHost {
	}

	protected static final String PASSWORD = "Passw0rd!";

	@Autowired
	protected MockMvc mvc;
	@Autowired
	protected BsCommonUserRepository userRepository;
	@Autowired
	protected BsCommonPermissionRepository permissionRepository;
	@Autowired
	protected BsCommonLogRepository logRepository;
	@Autowired
	protected ConfigService configService;
	@LocalServerPort
	protected int port;

	/** POSTs the login form and returns where the program sends the browser. */
	protected String loginRedirect(String userName, String password) throws Exception {
		return loginRedirect(new MockHttpSession(), userName, password, null);
	}

	/** The same in the given session, with a check code unless it is null. */
	protected String loginRedirect(MockHttpSession session, String userName, String password, String checkCode)
			throws Exception {
		MockHttpServletRequestBuilder request = post("/login").session(session).with(csrf()).param("username", userName)
				.param("password", password);
		if (checkCode != null) {
			request.param("checkCode", checkCode);
		}
		return mvc.perform(request).andReturn().getResponse().getRedirectedUrl();
	}

	protected MockHttpSession login(String userName, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		assertEquals("/", loginRedirect(session, userName, password, null));
		return session;
	}

	protected MockHttpSession admin() throws Exception {
		return login("admin", "csf@123");
	}

	protected ResultActions page(MockHttpSession session, String url) throws Exception {
		return mvc.perform(get(url).session(session));
	}

	protected ResultActions postJson(MockHttpSession session, String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).with(csrf()).contentType(MediaType.APPLICATION_JSON_UTF8)
				.content(json));
	}

	/** A form request; params are name, value pairs. */
	protected ResultActions form(MockHttpServletRequestBuilder request, MockHttpSession session, String... params)
			throws Exception {
		request.session(session).with(csrf());
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}

	protected static JSONObject json(ResultActions result) throws Exception {
		return JSON.parseObject(result.andReturn().getResponse().getContentAsString());
	}

	/** Adds a user through /bs/user/add (password PASSWORD) and returns its id; params add or replace fields. */
	protected String addUser(MockHttpSession admin, String userName, String... params) throws Exception {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("userName", userName);
		fields.put("password", PASSWORD);
		fields.put("status", "enable");
		for (int i = 0; i < params.length; i += 2) {
			fields.put(params[i], params[i + 1]);
		}
		MockHttpServletRequestBuilder request = post("/bs/user/add");
		fields.forEach(request::param);
		form(request, admin).andExpect(status().isOk());
		return userRepository.findByUserName(userName).getId();
	}

	/** Adds a permission over the given menus ("menuId[:op...],...") and a role holding it, through the pages. */
	protected void addRole(MockHttpSession admin, String roleId, String menus) throws Exception {
		postJson(admin, "/bs/permission/add",
				"{\"permissionName\":\"" + roleId + "-perm\",\"status\":\"enable\",\"menus\":\"" + menus + "\"}");
		String permissionId = permissionRepository.findByPermissionName(roleId + "-perm").get(0).getId();
		postJson(admin, "/bs/role/add", "{\"id\":\"" + roleId + "\",\"roleName\":\"" + roleId
				+ "\",\"status\":\"enable\",\"permissionIds\":\"" + permissionId + "\"}");
	}

	/** The built-in developer role (RoleEnum.DEVELOPER), made once for the shared database. */
	protected void addDeveloperRole(MockHttpSession admin) throws Exception {
		if (permissionRepository.findByPermissionName("developer-perm").isEmpty()) {
			addRole(admin, "developer", "10105");
		}
	}

	/** Sets a config value the way the config page saves it (the cache is reloaded). */
	protected void setConfig(String code, String value) {
		BsCommonConfig config = configService.getByConfigCode(code);
		config.setConfValue(value);
		configService.save(config);
	}

	protected long logCount(String userCode, String operateModule) {
		return StreamSupport.stream(logRepository.findAll().spliterator(), false).filter(log -> userCode.equals(log.getUserCode()) && operateModule.equals(log.getOperateModule()))
				.count();
	}
}
