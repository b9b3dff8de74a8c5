/*
 * Drives the /bs/user endpoints through MockMvc in an admin session, then checks both the JSON
 * answers and the repository rows directly. Each test adds its own users, with their own names and
 * phone numbers. Refused requests come back as status 500 with a JSON code, which errorCode reads.
 * Some steps need a set order: a user is added before it is edited or deleted, and it logs in
 * before it shows up in the online map.
 */
package com.brabenor.csf.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/**
 * User management: every endpoint of /bs/user.
 */
public class UserManageTest extends ProgramTestSupport {

	/**
	 * Reads a user's role links, to check what delete removes and what selectRole stores.
	 */
	@Autowired
	private BsCommonUserRoleRepository userRoleRepository;

	/** An AppException answer: status 500 and its JSON code. */
	private static String errorCode(ResultActions result) throws Exception {
		// The status is checked first, so a request that wrongly succeeds fails here and not later
		// as a missing code.
		result.andExpect(status().isInternalServerError());
		return json(result).getString("code");
	}

	@Test
	public void addRefusesTakenNamePhoneAndMailThenPagedSearchFindsTheUser() throws Exception {
		MockHttpSession admin = admin();
		page(admin, "/bs/user").andExpect(view().name("bs_user/user_main"));
		// umA takes a name, a phone, a mail and the admin role. Each of the next three adds reuses
		// one of those values, so each is refused with its own code, and none of them creates umB.
		addUser(admin, "umA", "phone", "13900000001", "mail", "umA@example.com", "roleId", "admin");
		assertEquals("210101", errorCode(form(post("/bs/user/add"), admin, "userName", "umA", "password", "x")));
		assertEquals("210108", errorCode(form(post("/bs/user/add"), admin, "userName", "umB", "phone", "13900000001")));
		assertEquals("210109", errorCode(form(post("/bs/user/add"), admin, "userName", "umB", "mail", "umA@example.com")));
		assertNull(userRepository.findByUserName("umB"));

		// Filtering by userName, with page 1 of size 5, finds only umA. The same answer also
		// carries the caller's IP and the map of online users.
		JSONObject found = json(postJson(admin, "/bs/user/getPageList", "{\"userName\":\"umA\",\"current\":1,\"count\":5}"));
		assertEquals(1, found.getIntValue("total"));
		JSONObject user = found.getJSONArray("list").getJSONObject(0);
		// Role names come back as display names, not role ids.
		assertEquals("管理员", user.getJSONArray("roleNames").getString(0));
		// Paged entries leave out the password key entirely, while findAll below keeps the key
		// with an empty value.
		assertFalse(user.containsKey("password"));
		assertEquals("127.0.0.1", found.getString("localIp"));
		// Adding status disable to the same filter finds nothing, because the new user is not
		// disabled.
		assertEquals(0, json(postJson(admin, "/bs/user/getPageList", "{\"userName\":\"umA\",\"status\":\"disable\"}"))
				.getIntValue("total"));
		// admin is online because this session logged in as admin.
		assertTrue(found.getJSONObject("userOnlineMap").containsKey("admin"));
		JSONArray all = json(page(admin, "/bs/user/findAll")).getJSONArray("data");
		// There are at least two users: admin and umA.
		assertTrue(all.size() >= 2 && all.stream().allMatch(item -> "".equals(((JSONObject) item).getString("password"))));
	}

	@Test
	public void editEditInfoFindAndUserInfoView() throws Exception {
		MockHttpSession admin = admin();
		String id = addUser(admin, "umE", "phone", "13900000011");
		addUser(admin, "umF", "phone", "13900000012");
		// An edit body for umE in which only the phone varies.
		String edit = "{\"id\":\"" + id + "\",\"userName\":\"umE\",\"status\":\"enable\",\"alias\":\"E\",\"phone\":\"%s\"}";
		// umF already holds this phone, so umE cannot take it.
		assertEquals("210108", errorCode(postJson(admin, "/bs/user/edit", String.format(edit, "13900000012"))));
		postJson(admin, "/bs/user/edit", String.format(edit, "13900000013")).andExpect(status().isOk());
		BsCommonUser user = userRepository.findOne(id);
		assertEquals("13900000013", user.getPhone());
		// Editing leaves the stored BCrypt hash alone, so it still matches the PASSWORD the user
		// was added with.
		assertTrue(new org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder().matches(PASSWORD,
				user.getPassword()));

		// umE logs in and edits its own profile through editInfo, and the change is stamped with
		// umE as modifyUser.
		MockHttpSession self = login("umE", PASSWORD);
		postJson(self, "/bs/user/editInfo", "{\"id\":\"" + id + "\",\"phone\":\"13900000014\",\"alias\":\"Eve\"}")
				.andExpect(status().isOk());
		JSONObject info = json(page(self, "/bs/user/find/" + id));
		assertEquals("Eve", info.getString("alias"));
		assertEquals("", info.getString("password"));
		assertEquals("umE", info.getString("modifyUser"));
		// /indexData reads the current user's fresh phone, not a copy taken at login.
		assertEquals("13900000014", json(page(self, "/indexData")).getJSONObject("userInfo").getString("phone"));

		// The userInfo page puts the user into the model as a string with single-quoted keys, and
		// its password is blanked there too.
		String shown = (String) page(admin, "/bs/user/userInfo/" + id).andExpect(view().name("bs_user/user_edit"))
				.andReturn().getModelAndView().getModel().get("userInfo");
		assertTrue(shown, shown.contains("'userName':'umE'") && shown.contains("'password':''"));
	}

	@Test
	public void editPasswordNeedsTheOldOneAndResetPasswordDoesNot() throws Exception {
		MockHttpSession admin = admin();
		String id = addUser(admin, "umP");
		// editPassword checks oldPassword against the stored one; resetPassword, used later, is
		// sent no oldPassword.
		String change = "{\"id\":\"%s\",\"userName\":\"%s\",\"oldPassword\":\"%s\",\"newPassword\":\"Changed1!\"}";
		// A wrong old password is refused.
		assertEquals("210103", errorCode(postJson(admin, "/bs/user/editPassword", String.format(change, id, "umP", "bad"))));
		// An unknown user is refused, and the message includes the user name that was given.
		JSONObject unknown = json(postJson(admin, "/bs/user/editPassword", String.format(change, "none", "umGhost", "x")));
		assertEquals("210107", unknown.getString("code"));
		assertTrue(unknown.getString("msg"), unknown.getString("msg").contains("umGhost"));
		// resetPassword refuses an unknown id in the same way.
		assertEquals("210107", json(postJson(admin, "/bs/user/resetPassword", String.format(change, "none", "g", "x")))
				.getString("code"));

		postJson(admin, "/bs/user/editPassword", String.format(change, id, "umP", PASSWORD)).andExpect(status().isOk());
		// loginRedirect returns the redirect target; "/" means the changed password now logs in.
		assertEquals("/", loginRedirect("umP", "Changed1!"));
		// Reset sets the password without asking for the old one.
		postJson(admin, "/bs/user/resetPassword", "{\"id\":\"" + id + "\",\"newPassword\":\"Reset1!\"}")
				.andExpect(status().isOk());
		assertEquals("/", loginRedirect("umP", "Reset1!"));
	}

	@Test
	public void deleteKeepsAdminRolesUnlockAndOnlineUsers() throws Exception {
		MockHttpSession admin = admin();
		String adminId = userRepository.findByUserName("admin").getId();
		String id = addUser(admin, "umD", "roleId", "admin");
		// Deleting umD together with admin is refused with a code. Even so, umD and its role links
		// are gone and admin remains.
		assertEquals("210104", errorCode(form(delete("/bs/user/delete"), admin, "userIds", id + "," + adminId)));
		assertNull(userRepository.findOne(id));
		assertTrue(userRoleRepository.findByUserId(id).isEmpty());
		assertNotNull(userRepository.findOne(adminId));

		// roleList lists the admin role first.
		assertEquals("admin", json(page(admin, "/bs/user/roleList")).getJSONArray("list").getJSONObject(0).getString("id"));
		String other = addUser(admin, "umR");
		postJson(admin, "/bs/user/selectRole", "{\"userId\":\"" + other + "\",\"roleId\":\"admin\"}");
		assertEquals("admin", userRoleRepository.findByUserId(other).get(0).getRoleId());

		// The lock is set directly in the repository; unlock sets the status back to enable.
		userRepository.editStatusById("lock", other);
		postJson(admin, "/bs/user/unlock", "{\"userIds\":\"" + other + "\"}").andExpect(status().isOk());
		assertEquals("enable", userRepository.findOne(other).getStatus());

		// Logging in as umR adds it to the online map, keyed by user name and then by IP, with a
		// count.
		login("umR", PASSWORD);
		JSONObject online = json(postJson(admin, "/bs/user/getPageList", "{}")).getJSONObject("userOnlineMap");
		assertTrue(online.getJSONObject("umR").getIntValue("127.0.0.1") >= 1);
		// userOutline, given a user name and an IP, removes that user from the map.
		postJson(admin, "/bs/user/userOutline", "{\"userName\":\"umR\",\"ip\":\"127.0.0.1\"}");
		online = json(postJson(admin, "/bs/user/getPageList", "{}")).getJSONObject("userOnlineMap");
		assertFalse(online.containsKey("umR"));
	}
}
