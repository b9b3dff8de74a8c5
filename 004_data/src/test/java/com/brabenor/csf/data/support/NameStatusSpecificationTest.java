package com.brabenor.csf.data.support;

import static org.assertj.core.api.Assertions.assertThat;

import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * ByUserSpecification, ByRoleSpecification and ByPermissionSpecification: name matches any part,
 * status exactly, both together, an empty filter matches all.
 */
@RunWith(SpringRunner.class)
@DataJpaTest
@ActiveProfiles("h2")
public class NameStatusSpecificationTest {

	private static final String[][] ROWS = { { "1", "admin", "enable" }, { "2", "sysadmin", "disable" },
			{ "3", "guest", "enable" } };

	@Autowired
	private BsCommonUserRepository userRepository;
	@Autowired
	private BsCommonRoleRepository roleRepository;
	@Autowired
	private BsCommonPermissionRepository permissionRepository;

	private static List<String> ids(Page<?> page, Function<Object, String> id) {
		return page.getContent().stream().map(id).collect(Collectors.toList());
	}

	/**
	 * Runs the four cases against one specification; query gives the ids (sorted by id) for a filter.
	 */
	private void check(Function<RequestParam, List<String>> query, BiConsumer<RequestParam, String> setName) {
		RequestParam param = new RequestParam();
		assertThat(query.apply(param)).containsExactly("1", "2", "3");

		setName.accept(param, "admin");
		assertThat(query.apply(param)).containsExactly("1", "2");

		param.setStatus("enable");
		assertThat(query.apply(param)).containsExactly("1");

		param = new RequestParam();
		param.setStatus("disable");
		assertThat(query.apply(param)).containsExactly("2");
	}

	private static PageRequest page() {
		return new PageRequest(0, 10, new Sort("id"));
	}

	@Test
	public void userSpecification() {
		for (String[] row : ROWS) {
			BsCommonUser user = new BsCommonUser();
			user.setId(row[0]);
			user.setUserName(row[1]);
			user.setStatus(row[2]);
			userRepository.save(user);
		}
		check(p -> ids(userRepository.findAll(new ByUserSpecification(p), page()), u -> ((BsCommonUser) u).getId()),
				RequestParam::setUserName);
	}

	@Test
	public void roleSpecification() {
		for (String[] row : ROWS) {
			BsCommonRole role = new BsCommonRole();
			role.setId(row[0]);
			role.setRoleName(row[1]);
			role.setStatus(row[2]);
			roleRepository.save(role);
		}
		check(p -> ids(roleRepository.findAll(new ByRoleSpecification(p), page()), r -> ((BsCommonRole) r).getId()),
				RequestParam::setRoleName);
	}

	@Test
	public void permissionSpecification() {
		for (String[] row : ROWS) {
			BsCommonPermission permission = new BsCommonPermission();
			permission.setId(row[0]);
			permission.setPermissionName(row[1]);
			permission.setStatus(row[2]);
			permissionRepository.save(permission);
		}
		check(p -> ids(permissionRepository.findAll(new ByPermissionSpecification(p), page()),
				r -> ((BsCommonPermission) r).getId()), RequestParam::setPermissionName);
	}
}
