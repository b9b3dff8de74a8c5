package com.brabenor.csf.device;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.brabenor.csf.boot.CsfApplication;
import com.brabenor.csf.program.ProgramTestSupport;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.mock.web.MockHttpSession;

/**
 * With the activation check on and no activation, every page but the activation pages leads to the activation
 * page. The product.cseif of the test resources is a placeholder that the licence library refuses to load.
 */
@SpringBootTest(classes = CsfApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
		properties = "csf.common.auth-enable=true")
public class AuthEnabledTest extends ProgramTestSupport {

	@Test
	public void everyOtherPageGoesToTheActivationPage() throws Exception {
		MockHttpSession session = admin();
		for (String page : new String[] { "/", "/bs/user", "/bs/shield/getShieldInfo", "/bs/systemInfo/details" }) {
			page(session, page).andExpect(redirectedUrl("/activation/authorize"));
		}
		page(session, "/activation/authorize").andExpect(view().name("core/authorize"));
	}
}
