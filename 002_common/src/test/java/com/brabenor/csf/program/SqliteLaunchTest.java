package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabenor.csf.core.data.sqlite.SqliteDataSource;

import java.io.File;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The sqlite profile: the program starts on a fresh db file through core's SqliteDataSource, seeds it and logs in.
 */
public class SqliteLaunchTest {

	@Test
	public void startsSeedsAndLogsInOnSqlite() throws Exception {
		File db = new File("target/launch-sqlite.db");
		db.delete();
		try (ConfigurableApplicationContext program = Launch.start("--spring.profiles.active=sqlite",
				"--spring.datasource.url=jdbc:sqlite:" + db.getPath())) {
			program.getBean(SqliteDataSource.class);
			assertTrue(db.length() > 0);
			Browser browser = new Browser(Launch.port(program));
			assertEquals("/", browser.login("admin", "csf@123"));
			// the menus seeded after the start are in the menu caches too
			assertTrue(browser.get("/indexData").body.contains("\"userManage\":\"用户管理\""));
			assertEquals(200, browser.get("/bs/user").status);
		}
	}
}
