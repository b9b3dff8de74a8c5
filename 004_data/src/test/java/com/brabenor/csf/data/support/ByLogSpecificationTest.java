package com.brabenor.csf.data.support;

import static org.assertj.core.api.Assertions.assertThat;

import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.repo.BsCommonLogRepository;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@DataJpaTest
@ActiveProfiles("h2")
public class ByLogSpecificationTest {

	@Autowired
	private BsCommonLogRepository repository;

	@Before
	public void setUp() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		save("1", sdf.parse("2020-01-01 10:00:00"), "login", "admin", "user", "127.0.0.1");
		save("2", sdf.parse("2020-01-02 10:00:00"), "system", "admin", "role", "10.0.0.12");
		save("3", sdf.parse("2020-01-03 10:00:00"), "login", "bob", "user", "10.0.0.13");
	}

	private void save(String id, java.util.Date time, String type, String user, String menu, String ip) {
		BsCommonLog log = new BsCommonLog(id, time, type, user, "op", "/bs/" + menu, ip);
		log.setMenuCode(menu);
		repository.save(log);
	}

	private List<String> ids(RequestParam param) {
		return repository.findAll(new ByLogSpecification(param), new PageRequest(0, 10)).getContent().stream()
				.map(BsCommonLog::getId).sorted().collect(Collectors.toList());
	}

	@Test
	public void emptyFilterMatchesAll() {
		RequestParam param = new RequestParam();
		param.setUserName("");
		assertThat(ids(param)).containsExactly("1", "2", "3");
	}

	@Test
	public void eachFieldNarrows() {
		RequestParam param = new RequestParam();
		param.setUserName("admin");
		assertThat(ids(param)).containsExactly("1", "2");

		param = new RequestParam();
		param.setClientIp("10.0.0");
		assertThat(ids(param)).containsExactly("2", "3");

		param = new RequestParam();
		param.setLogType("login");
		assertThat(ids(param)).containsExactly("1", "3");

		param = new RequestParam();
		param.setOperateModule("role");
		assertThat(ids(param)).containsExactly("2");

		// both bounds are inclusive
		param = new RequestParam();
		param.setStime("2020-01-02 10:00:00");
		assertThat(ids(param)).containsExactly("2", "3");
		param.setEtime("2020-01-02 10:00:00");
		assertThat(ids(param)).containsExactly("2");
	}

	@Test
	public void fieldsCombineWithAnd() {
		RequestParam param = new RequestParam();
		param.setUserName("admin");
		param.setLogType("login");
		assertThat(ids(param)).containsExactly("1");
	}
}
