package com.brabenor.csf.device;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.brabenor.csf.boot.CsfApplication;

import org.junit.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * With the activation check on and no activation, every page but the activation pages leads to the activation
 * page. The product.cseif of the test resources is a placeholder that the licence library refuses to load.
 */
@SpringBootTest(classes = CsfApplication.class, properties = "csf.common.auth-enable=true")
public class AuthEnabledTest extends DeviceTestSupport {

	@Test
	public void everyOtherPageGoesToTheActivationPage() throws Exception {
		for (String page : new String[] { "/", "/bs/user", "/bs/shield/getShieldInfo", "/bs/systemInfo/details" }) {
			mvc.perform(get(page).session(session)).andExpect(redirectedUrl("/activation/authorize"));
		}
		mvc.perform(get("/activation/authorize").session(session)).andExpect(view().name("core/authorize"));
	}
}
