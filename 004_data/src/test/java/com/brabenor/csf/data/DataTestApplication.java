package com.brabenor.csf.data;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Test-only start of the data module: the entities and the repositories of the "h2" profile on an
 * in-memory H2 database.
 */
@SpringBootApplication
@EntityScan("com.brabenor.csf.data.entity")
@EnableJpaRepositories("com.brabenor.csf.data.repo")
public class DataTestApplication {
}
