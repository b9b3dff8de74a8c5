package com.brabenor.csf.data.support;

import static org.assertj.core.api.Assertions.assertThat;

import com.brabenor.csf.data.entity.BsCommonDict;
import com.brabenor.csf.data.repo.BsCommonDictRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@DataJpaTest
@ActiveProfiles("h2")
public class ByDictSpecificationTest {

	@Autowired
	private BsCommonDictRepository repository;

	@Before
	public void setUp() {
		save("1", "gender", "male", "Male");
		save("2", "gender", "female", "Female");
		save("3", "gender_ext", "other", "Other");
	}

	private void save(String id, String classType, String code, String name) {
		BsCommonDict dict = new BsCommonDict();
		dict.setId(id);
		dict.setClassType(classType);
		dict.setDictCode(code);
		dict.setDictName(name);
		repository.save(dict);
	}

	private List<String> ids(Map<String, Object> params) {
		return repository.findAll(new ByDictSpecification(params), new Sort("id")).stream().map(BsCommonDict::getId)
				.collect(Collectors.toList());
	}

	@Test
	public void filters() {
		Map<String, Object> params = new HashMap<>();
		// paging keys of the same request map do not filter
		params.put("current", 1);
		params.put("classType", "");
		assertThat(ids(params)).containsExactly("1", "2", "3");

		// class type matches exactly, not "gender_ext"
		params.put("classType", "gender");
		assertThat(ids(params)).containsExactly("1", "2");

		params.put("dictCode", "male");
		assertThat(ids(params)).containsExactly("1", "2");
		params.put("dictName", "Fem");
		assertThat(ids(params)).containsExactly("2");
	}
}
