/*
 * Walks each admin page through its endpoints with JSON or form posts as admin, then checks the
 * answers and, where useful, the repositories directly. Roles and permissions are added, listed by
 * name and status, edited and deleted, with their permission and menu rows followed. Menus are
 * handled by a user with the developer role and checked for child id numbering, operations and the
 * permission actions tied to them. The audit log is queried filter by filter, and system config
 * and dictionary entries are edited and read back.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Roles, permissions, menus, the audit log, system config and the data dictionary: every endpoint of their pages.
 */
public class AdminManageTest extends ProgramTestSupport {

	@Autowired
	private BsCommonRoleRepository roleRepository;
	@Autowired
	private BsCommonRolePermissionRepository rolePermissionRepository;
	@Autowired
	private BsCommonMenuRepository menuRepository;
	@Autowired
	private BsCommonMenuOperationRepository menuOperationRepository;
	@Autowired
	private BsCommonPermissionMenuRepository permissionMenuRepository;

	private static String code(JSONObject answer) {
		return answer.getString("code");
	}

	@Test
	public void roles() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/role").andExpect(view().name("bs_role/role_main"));
		// The id of the permission named 系统管理 is read from the repository so the role can be given
		// it.
		String systemPermission = permissionRepository.findByPermissionName("系统管理").get(0).getId();
		String role = "{\"id\":\"amRole\",\"roleName\":\"%s\",\"status\":\"enable\",\"permissionIds\":\"%s\"}";
		// The template fixes the id at amRole; later lookups by amRole rely on it.
		postJson(admin, "/bs/role/add", String.format(role, "amRole", systemPermission)).andExpect(status().isOk());
		// A second add with the same id amRole fails with 210201 even though its name x is new.
		assertEquals("210201", code(json(postJson(admin, "/bs/role/add", String.format(role, "x", "")))));
		// Filtering by name finds the one role; adding status disable finds none, since the role
		// was saved enabled.
		assertEquals(1, json(postJson(admin, "/bs/role/getPageList", "{\"roleName\":\"amRole\"}")).getIntValue("total"));
		assertEquals(0, json(postJson(admin, "/bs/role/getPageList", "{\"roleName\":\"amRole\",\"status\":\"disable\"}"))
				.getIntValue("total"));
		// The edit page puts the role as a JSON object under roleInfo in the model.
		assertEquals("amRole", ((JSONObject) page(admin, "/bs/role/roleInfo/amRole").andExpect(view().name("bs_role/role_edit"))
				.andReturn().getModelAndView().getModel().get("roleInfo")).getString("id"));
		// For edit, rightList starts with the permission the role was given; for add, leftList is
		// not empty.
		JSONObject lists = json(postJson(admin, "/bs/role/initAddRolePermission", "{\"type\":\"edit\",\"roleId\":\"amRole\"}"));
		assertEquals(systemPermission, lists.getJSONArray("rightList").getJSONObject(0).getString("id"));
		assertTrue(json(postJson(admin, "/bs/role/initAddRolePermission", "{\"type\":\"add\"}")).getJSONArray("leftList").size() > 0);

		// a name taken by another role is not saved
		assertEquals("\"CREATED\"", postJson(admin, "/bs/role/edit", String.format(role, "管理员", ""))
				.andReturn().getResponse().getContentAsString());
		// Renaming to a free name answers OK, and the empty permissionIds removes the role's
		// permission rows.
		assertEquals("\"OK\"", postJson(admin, "/bs/role/edit", String.format(role, "amRole2", ""))
				.andReturn().getResponse().getContentAsString());
		assertEquals("amRole2", roleRepository.findOne("amRole").getRoleName());
		assertTrue(rolePermissionRepository.findByRoleId("amRole").isEmpty());
		// At least admin and amRole exist.
		assertTrue(json(page(admin, "/bs/role/findAll")).getJSONArray("data").size() >= 2);

		// Deleting amRole together with admin answers 210202, yet amRole is still removed while
		// admin keeps its name.
		assertEquals("210202", code(json(form(delete("/bs/role/delete"), admin, "roleIds", "amRole,admin"))));
		assertNull(roleRepository.findOne("amRole"));
		assertEquals("管理员", roleRepository.findOne("admin").getRoleName());
	}

	@Test
	public void permissions() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/permission").andExpect(view().name("bs_permission/permission_main"));
		String permission = "{\"id\":\"%s\",\"permissionName\":\"amPerm\",\"status\":\"enable\",\"menus\":\"%s\"}";
		// Menus are comma-separated, with colons before actions: 10105 alone, and 10101 with add
		// and edit.
		postJson(admin, "/bs/permission/add", String.format(permission, "", "10105,10101:add:edit")).andExpect(status().isOk());
		// A second permission named amPerm fails with 210301.
		assertEquals("210301", code(json(postJson(admin, "/bs/permission/add", String.format(permission, "", "10105")))));
		JSONObject list = json(postJson(admin, "/bs/permission/getPageList", "{\"permissionName\":\"amPerm\"}"));
		assertEquals(1, list.getIntValue("total"));
		String id = list.getJSONArray("list").getJSONObject(0).getString("id");
		assertEquals(0, json(postJson(admin, "/bs/permission/getPageList", "{\"permissionName\":\"amPerm\",\"status\":\"disable\"}"))
				.getIntValue("total"));

		JSONArray selected = json(page(admin, "/bs/permission/permissionInfo/" + id)).getJSONArray("selectedMenu");
		// Four selected entries: the two menu ids plus two more, matching the two actions given.
		assertEquals(4, selected.size());
		assertTrue(selected.contains("10105") && selected.contains("10101"));
		JSONArray tree = json(page(admin, "/bs/permission/initAddPermMenus")).getJSONArray("menuTree");
		assertTrue(tree.stream().anyMatch(node -> "editPsw".equals(((JSONObject) node).getString("code"))));

		// Editing down to 10105 alone leaves one permission-menu row.
		postJson(admin, "/bs/permission/edit", String.format(permission, id, "10105")).andExpect(status().isOk());
		assertEquals(1, permissionMenuRepository.findByPermissionId(id).size());
		// Deleting removes both the permission and its menu rows.
		form(delete("/bs/permission/delete"), admin, "permissionIds", id).andExpect(status().isOk());
		assertTrue(permissionRepository.findByPermissionName("amPerm").isEmpty());
		assertTrue(permissionMenuRepository.findByPermissionId(id).isEmpty());
	}

	@Test
	public void menus() throws Exception {
		MockHttpSession admin = admin();
		// Menu pages need the developer role, so a developer user does the menu work while admin
		// grants the permission.
		addDeveloperRole(admin);
		addUser(admin, "amDev", "roleId", "developer");
		MockHttpSession developer = login("amDev", PASSWORD);
		page(developer, "/bs/menu").andExpect(view().name("bs_menu/menu_main"));

		// Template fields in order: parent id, code, name, URL suffix, and operations pasted
		// inside the brackets.
		String menu = "{\"pid\":\"%s\",\"menuCode\":\"%s\",\"menuName\":\"%s\",\"menuLevel\":\"2\",\"menuUrl\":\"/bs/%s\","
				+ "\"status\":\"enable\",\"sort\":1,\"operation\":[%s]}";
		String ops = "{\"operationCode\":\"add\",\"operationName\":\"A\"},{\"operationCode\":\"export\",\"operationName\":\"E\"}";
		// add answers the new id as a JSON string, which is parsed back to plain text.
		String parent = JSON.parseObject(postJson(developer, "/bs/menu/add", String.format(menu, "1", "amTop", "顶层", "amtop", ""))
				.andReturn().getResponse().getContentAsString(), String.class);
		String first = JSON.parseObject(postJson(developer, "/bs/menu/add", String.format(menu, parent, "amOne", "一", "amone", ops))
				.andReturn().getResponse().getContentAsString(), String.class);
		String second = JSON.parseObject(postJson(developer, "/bs/menu/add", String.format(menu, parent, "amTwo", "二", "amtwo", ""))
				.andReturn().getResponse().getContentAsString(), String.class);
		// Child ids are the parent id plus a two-digit sequence: the first child is parent+01, the
		// second parent+02.
		assertEquals(parent + "01", first);
		assertEquals(parent + "02", second);

		JSONObject found = json(page(developer, "/bs/menu/find/" + first)).getJSONObject("menu");
		assertEquals("顶层", found.getString("parentMenuName"));
		// Both operations, add and export, were saved with the menu.
		assertEquals(2, found.getJSONArray("operation").size());
		assertTrue(JSON.parseArray(page(developer, "/bs/menu/getMenuTree").andReturn().getResponse().getContentAsString())
				.stream().anyMatch(node -> first.equals(((JSONObject) node).getString("id"))));
		assertTrue(page(developer, "/bs/menu/findAll").andReturn().getResponse().getContentAsString().contains("amTwo"));

		// a permission granted "add" and "export" keeps only the actions the edited menu still has
		postJson(admin, "/bs/permission/add", "{\"permissionName\":\"amMenuPerm\",\"status\":\"enable\",\"menus\":\""
				+ first + ":add:export\"}");
		// The edit body is the add template with an id put before pid and only the add operation.
		String edited = String.format(menu, parent, "amOne", "一", "amone", "{\"operationCode\":\"add\",\"operationName\":\"A\"}")
				.replace("{\"pid\"", "{\"id\":\"" + first + "\",\"pid\"");
		postJson(developer, "/bs/menu/edit", edited).andExpect(status().isOk());
		// Export is dropped from the menu and from the permission's action rows, leaving only add.
		assertEquals(1, menuOperationRepository.findByMenuId(first).size());
		assertEquals("add", permissionMenuRepository.findByMenuId(first).get(0).getAction());
		// a menu sent without an operation list is saved with none
		postJson(developer, "/bs/menu/edit", "{\"id\":\"" + second + "\",\"pid\":\"" + parent
				+ "\",\"menuCode\":\"amTwo\",\"menuName\":\"二改\",\"status\":\"enable\"}").andExpect(status().isOk());
		// The edit without level, URL or operations still saves the new name.
		assertEquals("二改", menuRepository.findOne(second).getMenuName());

		// Parent and both children go in one call, and the child's operations and permission rows
		// go with them.
		form(delete("/bs/menu/delete"), developer, "menuIds", parent + "," + first + "," + second).andExpect(status().isOk());
		assertNull(menuRepository.findOne(first));
		assertTrue(menuOperationRepository.findByMenuId(first).isEmpty());
		assertTrue(permissionMenuRepository.findByMenuId(first).isEmpty());
	}

	@Test
	public void auditLogQueryByEachFilter() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/log").andExpect(view().name("bs_log/log_main"));
		// A fresh user's login writes the system entry the filters look for.
		addUser(admin, "amLog");
		login("amLog", PASSWORD);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Bounds one hour either side of now, in the date-time format the log query takes.
		String hourAgo = format.format(new Date(System.currentTimeMillis() - 3600000));
		String inHour = format.format(new Date(System.currentTimeMillis() + 3600000));
		// every filter at once finds the entry, and each one alone can leave it out
		String[][] filters = {{"\"logType\":\"system\",\"operateModule\":\"@login\",\"clientIp\":\"127.0.0\",\"stime\":\""
				+ hourAgo + "\",\"etime\":\"" + inHour + "\"", "1"}, {"\"logType\":\"operate\"", "0"},
				{"\"operateModule\":\"userManage\"", "0"}, {"\"clientIp\":\"x\"", "0"},
				{"\"stime\":\"" + inHour + "\"", "0"}, {"\"etime\":\"" + hourAgo + "\"", "0"}};
		// Each pair is a filter fragment and the expected total; clientIp 127.0.0 matches by part
		// of the address, while x matches nothing.
		for (String[] filter : filters) {
			// userName amLog keeps other users' entries out of every count.
			String query = "{\"userName\":\"amLog\"," + filter[0] + "}";
			JSONObject answer = json(postJson(admin, "/bs/log/getPageList", query));
			// The query text is the failure message, so it names the filter that broke.
			assertEquals(query, Integer.parseInt(filter[1]), answer.getIntValue("total"));
		}
		// a time bound without its time of day is refused, not taken as matching nothing
		postJson(admin, "/bs/log/getPageList", "{\"stime\":\"" + hourAgo.substring(0, 10) + "\"}")
				.andExpect(view().name("core/error"));
		// The module of the login entry is answered as an i18n key, not a resolved name.
		JSONObject entry = json(postJson(admin, "/bs/log/getPageList", "{\"userName\":\"amLog\"}")).getJSONArray("logList")
				.getJSONObject(0);
		assertEquals("i18n{log.operate.system.loginSuccess}", entry.getString("operateModule"));
	}

	@Test
	public void systemConfig() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/config").andExpect(view().name("bs_config/config_main"));
		// getPageList answers every config entry keyed by its confCode.
		JSONObject all = json(form(post("/bs/config/getPageList"), admin)).getJSONObject("data");
		JSONObject limit = all.getJSONObject("password_check_limit");
		// The edit page model holds the entry as a string with single-quoted keys.
		String shown = (String) page(admin, "/bs/config/find/password_check_limit").andExpect(view().name("bs_config/config_edit"))
				.andReturn().getModelAndView().getModel().get("confInfo");
		assertTrue(shown, shown.contains("'confCode':'password_check_limit'"));

		// The entry read from the list is sent back with only confValue changed.
		limit.put("confValue", "8");
		postJson(admin, "/bs/config/edit", limit.toJSONString()).andExpect(status().isOk());
		assertEquals("8", json(form(post("/bs/config/getPageList"), admin)).getJSONObject("data")
				.getJSONObject("password_check_limit").getString("confValue"));
		// pswConfig answers the limit just saved and a rule object with a number key.
		JSONObject passwordConfig = json(page(admin, "/bs/config/pswConfig"));
		assertEquals("8", passwordConfig.getString("limit"));
		assertTrue(passwordConfig.getJSONObject("rule").containsKey("number"));
		// the service's edit by code is seen at once as well
		configService.edit("7", "password_check_limit");
		assertEquals("7", json(page(admin, "/bs/config/pswConfig")).getString("limit"));
		setConfig("password_check_limit", "6");

		// getLoginIpConf answers both IP lists keyed by their codes.
		JSONObject ipConf = json(form(post("/bs/config/getLoginIpConf"), admin)).getJSONObject("data");
		assertTrue(ipConf.containsKey("ip_includes") && ipConf.containsKey("ip_excludes"));
	}

	@Test
	public void dictionary() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/dict").andExpect(view().name("bs_dict/dict_main"));
		// The id goes in raw: null for an add, a quoted id for an edit.
		String dict = "{\"id\":%s,\"classType\":\"amColor\",\"dictCode\":\"%s\",\"dictName\":\"%s\"}";
		postJson(admin, "/bs/dict/add", String.format(dict, "null", "red", "红")).andExpect(status().isOk());
		postJson(admin, "/bs/dict/add", String.format(dict, "null", "blue", "蓝")).andExpect(status().isOk());
		// Adding code red again in class amColor fails with 210801 even with a new name.
		assertEquals("210801", code(json(postJson(admin, "/bs/dict/add", String.format(dict, "null", "red", "x")))));

		// Filtering by class and code finds only red.
		JSONObject list = json(form(post("/bs/dict/getPageList"), admin, "classType", "amColor", "dictCode", "red"));
		assertEquals(1, list.getIntValue("total"));
		String id = list.getJSONArray("list").getJSONObject(0).getString("id");
		String shown = (String) page(admin, "/bs/dict/find/" + id).andExpect(view().name("bs_dict/dict_edit"))
				.andReturn().getModelAndView().getModel().get("dictInfo");
		assertTrue(shown, shown.contains("'dictCode':'red'"));

		// Changing red's code to blue, which exists, fails with the same 210801.
		assertEquals("210801", code(json(postJson(admin, "/bs/dict/edit", String.format(dict, "\"" + id + "\"", "blue", "x")))));
		postJson(admin, "/bs/dict/edit", String.format(dict, "\"" + id + "\"", "red", "大红")).andExpect(status().isOk());
		// Name filter 大 finds the renamed entry by part of its name.
		assertEquals("大红", json(form(post("/bs/dict/getPageList"), admin, "classType", "amColor", "dictName", "大"))
				.getJSONArray("list").getJSONObject(0).getString("dictName"));
		form(post("/bs/dict/delete"), admin, "ids", id).andExpect(status().isOk());
		// Only blue is left in the class after red is deleted.
		assertEquals(1, json(form(post("/bs/dict/getPageList"), admin, "classType", "amColor")).getIntValue("total"));
	}
}
