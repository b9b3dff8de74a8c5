/*
 * Starts the program twice on the same in-memory database and checks that the reset-admin and
 * reset-users switches restore the admin login and remove other users.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * csf.common.reset-admin / reset-users at start: the admin password comes back and other users go, also when no user
 * is named admin any more.
 */
public class ResetAdminLaunchTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named H2 database alive for the life of the JVM, so each later
	 * start sees what the earlier one saved.
	 */
	private static final String DB = "--spring.datasource.url=jdbc:h2:mem:resetLaunch;DB_CLOSE_DELAY=-1";

	@Test
	public void resetAdminAndUsersAtStart() throws Exception {
		try (ConfigurableApplicationContext program = Launch.start(DB)) {
			BsCommonUserRepository users = program.getBean(BsCommonUserRepository.class);
			PasswordEncoder encoder = program.getBean(PasswordEncoder.class);
			users.editPassword(encoder.encode("Other1!"), users.findByUserName("admin").getId());
			BsCommonUser other = new BsCommonUser();
			other.setId("resetLaunchOther");
			other.setUserName("other");
			other.setPassword(encoder.encode("Other1!"));
			other.setStatus("enable");
			users.save(other);
			// Without the reset flags the changed password stands, and the default admin login
			// fails.
			assertEquals("/login?error", new Browser(Launch.port(program)).login("admin", "csf@123"));
		}
		// The first pass checks that the user saved above is gone, then renames admin; the second
		// pass checks that the reset still works with no user named admin and that the renamed
		// user is removed.
		for (String gone : new String[] {"other", "renamed"}) {
			try (ConfigurableApplicationContext program = Launch.start(DB, "--csf.common.reset-admin=true",
					"--csf.common.reset-users=true")) {
				assertEquals("/", new Browser(Launch.port(program)).login("admin", "csf@123"));
				BsCommonUserRepository users = program.getBean(BsCommonUserRepository.class);
				assertNull(users.findByUserName(gone));
				BsCommonUser admin = users.findByUserName("admin");
				admin.setUserName("renamed");
				users.save(admin);
			}
		}
	}
}
