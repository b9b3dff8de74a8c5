package com.brabenor.csf.device;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.boot.CsfApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The program's own wiring with MockMvc and a session of admin logged in through the real login form.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = CsfApplication.class)
@ActiveProfiles("h2")
@AutoConfigureMockMvc
public abstract class DeviceTestSupport {

	@Autowired
	protected MockMvc mvc;

	protected MockHttpSession session;

	@Before
	public void login() throws Exception {
		session = (MockHttpSession) mvc.perform(post("/login").param("username", "admin").param("password", "csf@123")
				.with(csrf())).andReturn().getRequest().getSession(false);
	}

	protected ResultActions postJson(String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).with(csrf()).contentType(MediaType.APPLICATION_JSON).content(json));
	}

	protected JSONObject json(ResultActions actions) throws Exception {
		return JSONObject.parseObject(actions.andReturn().getResponse().getContentAsString());
	}
}
