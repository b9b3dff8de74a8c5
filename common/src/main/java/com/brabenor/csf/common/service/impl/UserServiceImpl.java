/*
 * Manages user accounts through the user, user-role and role repositories: paging with role names,
 * creating, editing and deleting users, changing passwords, assigning roles, and checking name,
 * phone and mail uniqueness. A static in-memory list of all users is reloaded from the repository
 * at startup and after each user create, edit or delete. getUserByName and getUserNameById read
 * from this list. Online-session queries read the Spring Security SessionRegistry. There, each
 * principal is the string "username_ip", which is split at its last underscore to get the user
 * name and IP, and rebuilt from a name and an IP to force a user offline.
 */
package com.brabenor.csf.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.service.UserService;
import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.context.UserContext;
import com.brabenor.csf.core.security.SecurityUser;
import com.brabenor.csf.core.security.session.CsfSessionListener;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.entity.BsCommonUserRole;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;
import com.brabenor.csf.data.support.ByUserSpecification;
import com.brabenor.csf.data.support.RequestParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 用户接口实现类
 *
 */
@Service
public class UserServiceImpl extends CsfBaseServiceImpl implements UserService {
	private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

	/**
	 * In-memory copy of all users. It is refilled at startup and after addUser, editUser,
	 * addUserAndSetRole and deleteUserByIds, and only by those. A reload fills a new list and swaps
	 * it in, so readers iterate either the old list or the new one.
	 */
	private static volatile List<BsCommonUser> ALL_USERS_LIST = new ArrayList<>();


	@Autowired
	PasswordEncoder passwordEncoder;

	@Autowired
	private SessionRegistry sessionRegistry;

	@Autowired
	BsCommonUserRepository userRepository;
	@Autowired
	BsCommonUserRoleRepository userRoleRepository;
	@Autowired
	BsCommonRoleRepository roleRepository;

	@Override
	public JSONObject getPageList(RequestParam param) {
		Specification<BsCommonUser> querySpec = new ByUserSpecification(param);
		Page<BsCommonUser> page = userRepository.findAll(querySpec, getPagination(param));
		JSONObject res = new JSONObject();
		List<BsCommonUser> users = page.getContent();
		for (BsCommonUser user : users) {
			List<BsCommonUserRole> userRoles = userRoleRepository.findByUserId(user.getId());
			List<String> roleIds = userRoles.parallelStream().map(BsCommonUserRole::getRoleId)
					.collect(Collectors.toList());
			List<BsCommonRole> roles = roleRepository.findByIdIn(roleIds);
			user.setRoleNames(roles.parallelStream().map(BsCommonRole::getRoleName).collect(Collectors.toList()));
		}
		res.put("total", page.getTotalElements());
		res.put("list", users.stream().map(item -> toMapWithOuter(item, new String[] { "password" }))
				.collect(Collectors.toList()));
		return res;
	}

	@Override
	public Iterable<BsCommonUser> findAll() {
		return userRepository.findAll();
	}

	@Override
	public BsCommonUser getUserById(String id) {
		return userRepository.findOne(id);
	}

	@Override
	public BsCommonUser getUserByName(String userName) {
		// While the cache holds any user, a name missing from it returns null without querying the
		// repository. Only an empty cache falls back to findByUserName.
		if (ALL_USERS_LIST.size() > 0) {
			for (BsCommonUser user : ALL_USERS_LIST) {
				if (user.getUserName().equals(userName))
					return user;
			}
			return null;
		} else {
			return userRepository.findByUserName(userName);
		}
	}

	/**
	 * 修改用户
	 * 
	 * @param user
	 * @return BsCommonUser
	 */
	@Override
	public BsCommonUser editUser(BsCommonUser user) {
		// The stored password hash is copied onto the incoming entity, so a password sent with the
		// edit is never saved. The user id must already exist, because the findOne result is
		// dereferenced directly.
		user.setModifyTime(new Date());
		user.setModifyUser(UserContext.getCurrentUserName());
		String password = userRepository.findOne(user.getId()).getPassword();
		user.setPassword(password);
		userRepository.save(user);
		reloadAllUsers();
		return user;
	}

	@Override
	public void editUserInfo(BsCommonUser user) {
		user.setModifyTime(new Date());
		user.setModifyUser(UserContext.getCurrentUserName());
		userRepository.editUserInfo(user.getPhone(), user.getAlias(), user.getModifyUser(), user.getModifyTime(),
				user.getId());
		reloadAllUsers();
		if (UserContext.getCurrentUser().getUser().getId().equals(user.getId())) {
			BsCommonUser cacheUser = UserContext.getCurrentUser().getUser();
			cacheUser.setPhone(user.getPhone());
			cacheUser.setAlias(user.getAlias());
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param user
	 */
	@Override
	public void editPwdMap(BsCommonUser user) throws AppException {
		// The new password is hashed before the user lookup. It is stored only if the plain old
		// password matches the stored hash.
		String userNewPwd = passwordEncoder.encode(user.getNewPassword());
		String userOldPwd = user.getOldPassword();
		String userId = user.getId();
		BsCommonUser userBase = userRepository.findOne(userId);
		if (userBase == null) {
			throw new AppException(CommonErrorCode.USER_NOT_EXISTS.code(), new String[]{user.getUserName()});
		}
		if (!passwordEncoder.matches(userOldPwd, userBase.getPassword())) {
			throw new AppException(CommonErrorCode.ORIGINAL_PASSWORD_INCORRECT.code());
		}
		userRepository.editPassword(userNewPwd, userId);
	}

	@Override
	public void resetPwdMap(BsCommonUser user) throws AppException {
		String userNewPwd = passwordEncoder.encode(user.getNewPassword());
		String userId = user.getId();
		BsCommonUser userBase = userRepository.findOne(userId);
		if (userBase == null) {
			throw new AppException(CommonErrorCode.USER_NOT_EXISTS.code(), new String[]{user.getUserName()});
		}
		userRepository.editPassword(userNewPwd, userId);
	}

	/**
	 * 添加用户
	 * 
	 * @param newUser
	 * @return newUser
	 */
	@Override
	public BsCommonUser addUser(BsCommonUser newUser) {
		// The caller's plain password is replaced by its encoded form. Status is always forced to
		// "enable" and authMode to "local", whatever the caller set.
		newUser.setId(getRandomId());
		newUser.setPassword(passwordEncoder.encode(newUser.getPassword()));
		newUser.setCreateTime(new Date());
		newUser.setCreateUser(UserContext.getCurrentUserName());
		newUser.setStatus("enable");
		newUser.setAuthMode("local");
		userRepository.save(newUser);
		reloadAllUsers();
		return newUser;
	}

	/**
	 * 添加用户并设置角色
	 * 
	 * @param params
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public BsCommonUser addUserAndSetRole(Map<String, Object> params) {
		BsCommonUser newUser = new BsCommonUser();
		newUser.setUserName((String) params.get("userName"));
		newUser.setStatus((String) params.get("status"));
		newUser.setGender((String) params.get("gender"));
		newUser.setAlias((String) params.get("alias"));
		newUser.setPhone((String) params.get("phone"));
		newUser.setMail((String) params.get("mail"));
		// Unlike addUser, status comes from params and is not forced. A role link is made only
		// when "roleId" is non-empty. Saving the user and linking the role share this method's
		// transaction.
		newUser.setPassword(passwordEncoder.encode((String) params.get("password")));
		newUser.setId(getRandomId());
		newUser.setCreateTime(new Date());
		newUser.setCreateUser(UserContext.getCurrentUserName());
		newUser.setAuthMode("local");
		userRepository.save(newUser);

		String roleId = (String) params.get("roleId");
		if (!StringUtils.isEmpty(roleId)) {
			JSONObject roleIdAndUserId = new JSONObject();
			roleIdAndUserId.put("userId", newUser.getId());
			roleIdAndUserId.put("roleId", roleId);
			changeRole(roleIdAndUserId);
		}

		reloadAllUsers();
		return newUser;
	}

	/**
	 * 删除用户 如果要删除的用户中包含admin，则不删除
	 * 
	 * @param userIds
	 *            以逗号分隔
	 * @return 是否包含admin用户
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public boolean deleteUserByIds(String userIds) {
		// For example, "u1,u2,a9", where a9 is the id of the user named "admin", deletes u1 and u2
		// and returns true. Role links are deleted before the user rows, inside the same
		// transaction.
		String[] ids = userIds.split(",");
		List<String> idList = new ArrayList<>(Arrays.asList(ids));
		// 不删除admin用户
		boolean containsAdminUser = false;
		BsCommonUser adminUser = userRepository.findByUserName("admin");
		if (adminUser != null) {
			containsAdminUser = idList.removeIf(id -> {
				return id.equals(adminUser.getId());
			});
		}

		userRoleRepository.deleteByUserIdIn(idList);
		userRepository.deleteByIdIn(idList);
		reloadAllUsers();
		return containsAdminUser;
	}

	/**
	 * 修改用户角色
	 * 
	 * @param params
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void changeRole(JSONObject params) {
		// "userId" may hold several comma-separated ids. Every existing role link of those users
		// is deleted first, then one new link to roleId is saved per id. So "u1,u2" with roleId
		// "r1" leaves each of the two users with only role r1.
		String[] userIdArr = params.getString("userId").split(",");
		String roleId = params.getString("roleId");

		userRoleRepository.deleteByUserIdIn(Arrays.asList(userIdArr));
		for (String userId : userIdArr) {
			BsCommonUserRole bsCommonUserRole = new BsCommonUserRole();
			bsCommonUserRole.setId(getRandomId());
			bsCommonUserRole.setUserId(userId);
			bsCommonUserRole.setRoleId(roleId);
			userRoleRepository.save(bsCommonUserRole);
		}
	}

	/**
	 * 检测用户名是否已经存在
	 * 
	 * @param userName
	 * @return 已经存在返回true
	 */
	@Override
	public boolean checkUserNameExist(String userName) {
		return userRepository.findByUserName(userName) != null;
	}

	@Override
	public boolean checkUserPhoneExits(String phone) {
		if (StringUtils.isEmpty(phone)) {
			return false;
		}
		BsCommonUser existUserPhone = userRepository.findByPhone(phone);
		return existUserPhone != null;
	}

	@Override
	public boolean checkUserPhoneExits(BsCommonUser user) {
		String phone = user.getPhone();
		if (StringUtils.isEmpty(phone)) {
			return false;
		}
		BsCommonUser existUserPhone = userRepository.findByPhone(phone);
		return existUserPhone != null && !existUserPhone.getId().equals(user.getId());
	}

	@Override
	public boolean checkUserEmailExits(String email) {
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		BsCommonUser existUserEmail = userRepository.findByMail(email);
		return existUserEmail != null;
	}

	@Override
	public boolean checkUserEmailExits(BsCommonUser user) {
		String email = user.getMail();
		if (StringUtils.isEmpty(email)) {
			return false;
		}
		BsCommonUser existUserEmail = userRepository.findByMail(email);
		return existUserEmail != null && !existUserEmail.getId().equals(user.getId());
	}

	@Override
	public Map<String, List<String>> getUserOnlineInfo() {
		return null;
	}

	@Override
	public List<BsCommonRole> getRoleListByUserId(String userId) {
		// Only roles whose status is "enable" are returned. Links to disabled roles are dropped.
		List<BsCommonUserRole> userRoleList = userRoleRepository.findByUserId(userId);
		List<String> roleIds = userRoleList.parallelStream().map(userRole -> userRole.getRoleId())
				.collect(Collectors.toList());
		return roleRepository.findByStatusAndIdIn("enable", roleIds);
	}

	@Override
	public List<BsCommonRole> getRoleListByUserName(String userName) {
		// Returns null rather than an empty list when no user has this name.
		BsCommonUser user = userRepository.findByUserName(userName);
		if (user == null)
			return null;
		return getRoleListByUserId(user.getId());
	}

	@Override
	public JSONObject getLoginUserInfo() {
		// Built from the logged-in SecurityUser, not from the repository. "roles" holds role ids,
		// not names.
		SecurityUser user = UserContext.getCurrentUser();
		JSONObject userInfo = new JSONObject();
		userInfo.put("id", user.getUser().getId());
		userInfo.put("userName", user.getUser().getUserName());
		userInfo.put("phone", user.getUser().getPhone());
		userInfo.put("alias", user.getUser().getAlias());
		userInfo.put("lastLoginTime", user.getUser().getLastLoginTime());
		userInfo.put("roles", user.getRoles().parallelStream().map(BsCommonRole::getId).collect(Collectors.toList()));
		return userInfo;
	}

	@PostConstruct
	public void initAllUsers() {
		logger.debug("------load alluser to cache start------");
		reloadAllUsers();
		logger.debug("------load alluser to cache end------");
	}

	private void reloadAllUsers() {
		// The new list is filled aside and then swapped in, so the cache is never empty or half
		// filled, and concurrent reloads do not add the users twice.
		Iterable<BsCommonUser> users = userRepository.findAll();
		List<BsCommonUser> usersList = new ArrayList<>();
		if (users != null)
			users.forEach(item -> usersList.add(item));
		ALL_USERS_LIST = usersList;
	}

	@Override
	public String getUserNameById(String userId) {
		for (BsCommonUser user : ALL_USERS_LIST) {
			if (user.getId().equals(userId)) {
				return user.getUserName();
			}
		}
		return null;
	}

	@Override
	public void editStatusByIds(String status, String... ids) {
		// Issues one repository update per id. An empty ids array changes nothing.
		for (String id : ids) {
			userRepository.editStatusById(status, id);
		}
	}
	
	@Override
	public JSONObject getOnlineUserIpMap() {
		JSONObject result = new JSONObject();
		List<Object> principals = sessionRegistry.getAllPrincipals();
		if (principals != null) { 
			for (Object principal : principals) {
				// The false flag leaves out expired sessions, so the counts cover only live
				// sessions.
				List<SessionInformation> sessionInformations = sessionRegistry.getAllSessions(principal, false);
				if (sessionInformations != null) {
					for (SessionInformation info : sessionInformations) {
						// Principals are the "username_ip" strings set at login, split at the
						// last underscore, as a user name may hold one. For example, "u_1_ip1"
						// yields username "u_1" and ip "ip1". The result maps each username to
						// {ip: number of sessions}.
						String userAndIp = info.getPrincipal().toString();
						String username = userAndIp.substring(0, userAndIp.lastIndexOf("_"));
						String ip = userAndIp.substring(userAndIp.lastIndexOf("_") + 1);
						JSONObject ips = result.getJSONObject(username);
						if (ips == null) {
							ips = new JSONObject();
							result.put(username, ips);
						}
						// Counts sessions per IP. A second session from the same user and IP
						// raises that IP's value from 1 to 2.
						if (ips.get(ip) == null) {
							ips.put(ip, 1);
						} else {
							ips.put(ip, ips.getIntValue(ip)+1);
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public String getLocalIp(HttpSession session) {
		// 通过session id 确定一条在线信息
		SessionInformation info = sessionRegistry.getSessionInformation(session.getId());
		//获取登录时放入的 用户名_ip
		String principal = info.getPrincipal() + "";
		if (StringUtils.isEmpty(principal)) {
			return null;
		}
		// Same "username_ip" layout: the ip is the part after the last underscore.
		return principal.substring(principal.lastIndexOf("_") + 1);
	}
	
	@Override
	public void setUserOutline(String name, String ip) {
		// Rebuilds the "name_ip" principal used at login. The true flag also matches expired
		// sessions, so each matching session is removed from the registry and then passed to
		// CsfSessionListener.invalidSession by its id.
		String principal = name + "_" + ip;
		List<SessionInformation> infos = sessionRegistry.getAllSessions(principal, true);
		if (infos != null && infos.size() != 0) {
			infos.stream().forEach(o -> {
				sessionRegistry.removeSessionInformation(o.getSessionId());
				CsfSessionListener.invalidSession(o.getSessionId());
			});
		}
	}

}
