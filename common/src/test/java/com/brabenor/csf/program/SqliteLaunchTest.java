/*
 * Starts the program twice with the sqlite profile on one file; a user saved in the first run must
 * be found in the second.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertNotNull;

import com.brabenor.csf.core.data.sqlite.SqliteDataSource;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.io.File;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The sqlite profile: the program runs on a db file through core's SqliteDataSource, and what it saves is there
 * after a restart.
 */
public class SqliteLaunchTest {

	@Test
	public void dataIsKeptAcrossARestart() throws Exception {
		File db = new File("target/launch-sqlite.db");
		// Removes the file left by an earlier run so the first start begins empty; delete simply
		// returns false when there is no file.
		db.delete();
		String[] args = {"--spring.profiles.active=sqlite", "--spring.datasource.url=jdbc:sqlite:" + db.getPath()};
		try (ConfigurableApplicationContext program = Launch.start(args)) {
			program.getBean(SqliteDataSource.class);
			BsCommonUser kept = new BsCommonUser();
			kept.setId("sqliteKept");
			kept.setUserName("kept");
			kept.setStatus("enable");
			program.getBean(BsCommonUserRepository.class).save(kept);
		}
		// The same arguments make the second context open the same file.
		try (ConfigurableApplicationContext program = Launch.start(args)) {
			assertNotNull(program.getBean(BsCommonUserRepository.class).findByUserName("kept"));
		}
	}
}
