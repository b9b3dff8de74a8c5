package com.brabenor.csf.verification;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.brabenor.csf.common.service.UserService;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Common parts of the login tests: users and configs in the program's tables, and a login POST through the security
 * filter chain. Subclasses set csf.security.check-code-mode in their @SpringBootTest.
 */
@RunWith(SpringRunner.class)
@ActiveProfiles("h2")
@AutoConfigureMockMvc
public abstract class LoginTestSupport {

	static final String HOME = "/", FAILED = "/login?error", CHECK_CODE_FAILED = "/login?error&code=checkCode";

	@Autowired
	protected MockMvc mockMvc;

	@Autowired
	private BsCommonUserRepository userRepository;

	@Autowired
	private BsCommonConfigRepository configRepository;

	@Autowired
	private UserService userService;

	/** Adds an enabled user through UserService (so its user cache knows it), then sets the auth mode. */
	protected BsCommonUser saveUser(String userName, String localPassword, String phone, String authMode) {
		BsCommonUser user = new BsCommonUser();
		user.setUserName(userName);
		user.setPassword(localPassword);
		user.setPhone(phone);
		user = userService.addUser(user);
		user.setAuthMode(authMode);
		return userRepository.save(user);
	}

	protected BsCommonUser findUser(String userName) {
		return userRepository.findByUserName(userName);
	}

	protected void setConfig(String code, String value) {
		BsCommonConfig config = configRepository.findByConfCode(code);
		if (config == null) {
			config = new BsCommonConfig();
			config.setId("test-" + code);
			config.setConfCode(code);
			config.setConfName(code);
		}
		config.setConfValue(value);
		configRepository.save(config);
	}

	/** POSTs the login form (with CSRF token) and returns where the program redirects to. */
	protected String login(MockHttpSession session, String userName, String password, String checkCode) throws Exception {
		MockHttpServletRequestBuilder request = post("/login").session(session).with(csrf())
				.param("username", userName).param("password", password);
		if (checkCode != null) {
			request.param("checkCode", checkCode);
		}
		return mockMvc.perform(request).andReturn().getResponse().getRedirectedUrl();
	}
}
