/*
 * Loads users, roles, permissions, menus and configuration from the bs_common_ tables and turns
 * them into a Spring Security UserDetails for login. loadUserDetailByUser finds the user through
 * findUserByLoginName and reads its limits from the config table, falling back to
 * CsfSecurityProperties. It then rejects blocked accounts, enforces the session cap using the
 * SessionRegistry, and builds a SecurityUser whose authorities come from getAuthoritiesByRoles.
 * That method goes from each role to its permissions and menus, and it keeps only roles,
 * permissions and menus whose status is "enable".
 */
package com.brabenor.csf.core.security;

import com.brabenor.csf.core.CsfBaseServiceImpl;
import com.brabenor.csf.core.security.support.ResourceGrantedAuthority;
import com.brabenor.csf.core.security.support.ResourcePermissionMenu;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.entity.BsCommonUserRole;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

/**
 * server端，查询数据库执行认证相关操作(`bs_common_`)<br>
 */
@Service("authenticationDaoService")
public class AuthenticationDaoService extends CsfBaseServiceImpl {

    @Autowired
    private BsCommonUserRepository bsCommonUserRepository;
    @Autowired
    private BsCommonUserRoleRepository bsCommonUserRoleRepository;
    @Autowired
    private BsCommonRoleRepository bsCommonRoleRepository;
    @Autowired
    private BsCommonRolePermissionRepository bsCommonRolePermissionRepository;
    @Autowired
    private BsCommonPermissionMenuRepository bsCommonPermissionMenuRepository;
    @Autowired
    private BsCommonPermissionRepository bsCommonPermissionRepository;
    @Autowired
    private BsCommonMenuRepository bsCommonMenuRepository;
    @Autowired
    private BsCommonConfigRepository bsCommonConfigRepository;
    @Autowired
    private CsfSecurityProperties csfSecurityProperties;
    @Autowired
    private SessionRegistry sessionRegistry;

    /**
     * 通过用户名，查询用户信息。
     * @param userName
     * @return
     *
     */
    public BsCommonUser findUserByUserName(String userName){
        return bsCommonUserRepository.findByUserName(userName);
    }

    /**
     * 通过登陆名(用户名、手机号码、邮箱地址)，查询用户信息。
     * @param userName
     * @return
     */
    public BsCommonUser findUserByLoginName(String userName) {
        String[] permitLoginNames = this.csfSecurityProperties.getPermitLoginNames();
        if (permitLoginNames == null) {
            return bsCommonUserRepository.findByUserName(userName);
        }

        BsCommonUser sysUser = null;
        List<String> loginNames = Arrays.asList(permitLoginNames);
        // With both listed, the order is user name, phone, mail, so a string that matches several
        // users resolves to the first match in that order.
        if (loginNames.contains("phone") && loginNames.contains("email")) {
            sysUser = bsCommonUserRepository.findByUserName(userName);
            sysUser = (sysUser == null ? bsCommonUserRepository.findByPhone(userName) : sysUser);
            sysUser = (sysUser == null ? bsCommonUserRepository.findByMail(userName) : sysUser);
        } else if (loginNames.contains("phone")) {
            sysUser = bsCommonUserRepository.findByUserName(userName);
            sysUser = (sysUser == null ? bsCommonUserRepository.findByPhone(userName) : sysUser);
        } else if (loginNames.contains("email")) {
            sysUser = bsCommonUserRepository.findByUserName(userName);
            sysUser = (sysUser == null ? bsCommonUserRepository.findByMail(userName) : sysUser);
        } else {
            sysUser = bsCommonUserRepository.findByUserName(userName);
        }
        return sysUser;
    }

    /**
     * 得到用户所拥有的角色列表
     * @param userId
     * @return
     */
    public List<BsCommonRole> getRoleListByUserId(String userId){
        //userId查询用户角色关联
        List<BsCommonUserRole> userRoleList = bsCommonUserRoleRepository.findByUserId(userId);

        //获取赋给当前用户的角色ID列表
        List<String> roleIds = userRoleList.parallelStream().map(userRole -> userRole.getRoleId()).collect(Collectors.toList());
        // Only roles with status "enable" are returned, so a user whose role links all point to
        // disabled roles gets an empty list.
        return bsCommonRoleRepository.findByStatusAndIdIn("enable",roleIds);
    }

    /**
     * 通过角色ID查询所有权限菜单
     * @param roleId
     * @return
     */
    public List<BsCommonPermissionMenu> findPermissionMenuByRoleId(String roleId) {
        // Works in two steps: it collects the permission IDs linked to the role, then fetches
        // every permission-menu row for those IDs. Neither permission status nor menu status is
        // checked here; getAuthoritiesByRoles checks both afterwards.
        return bsCommonPermissionMenuRepository.findByPermissionIdIn(bsCommonRolePermissionRepository.findByRoleId(roleId).stream().map(BsCommonRolePermission::getPermissionId).collect(Collectors.toList()));
    }

    /**
     * 获得可用的授权ID集合
     * @param permissionIds
     * @return
     */
    public List<String> getEnablePermissionIdList(Set<String> permissionIds) {
        // Narrows the given IDs to those whose permission row has status "enable" and returns only
        // the IDs.
        return bsCommonPermissionRepository.findByStatusAndIdIn("enable", permissionIds).stream().map(BsCommonPermission::getId).collect(Collectors.toList());
    }

    /**
     * 根据菜单ID获得可用的菜单
     * @param menuId
     * @return
     */
    public BsCommonMenu getEnableMenuById(String menuId){
        // getAuthoritiesByRoles skips the menu when this lookup for an enabled menu with this ID
        // returns null.
        return bsCommonMenuRepository.findByStatusAndId("enable", menuId);
    }

    /**
     * 获得所有菜单的映射
     * @return
     */
    public Map<String,BsCommonMenu> getAllMenuMap(){
        // Keyed by menu ID and limited to enabled menus that have a URL.
        Map<String,BsCommonMenu> menuMap = new HashMap<>(16);
        bsCommonMenuRepository.findByStatusAndMenuUrlNotNull("enable").forEach(menu -> {
            menuMap.put(menu.getId(),menu);
        });
        return menuMap;
    }

    /**
     * 获得所有可用的角色ID集合
     * @return
     */
    public List<String> getAllRoleIds(){
        List<BsCommonRole> roleList = bsCommonRoleRepository.findByStatus("enable");
        return roleList.stream().map(BsCommonRole::getId).collect(Collectors.toList());
    }


    /**
     * 授权登陆（username为 用户名、手机号码、邮箱地址）
     * @param username
     */
    public UserDetails loadUserDetailByUser(String username) throws UsernameNotFoundException {
        // Resolves the login string to a user first; a null result reaches the three-argument
        // overload, which throws UsernameNotFoundException.
        BsCommonUser bsCommonUser = findUserByLoginName(username);
        return loadUserDetailByUser(username, bsCommonUser);
    }

    /**
     * 授权登陆（username为 用户名、手机号码、邮箱地址）
     * @param username
     * @param bsCommonUser
     */
    public UserDetails loadUserDetailByUser(String username, BsCommonUser bsCommonUser) {
        // Reads the whole config table on each call, so any limit set there overrides the
        // CsfSecurityProperties default.
        return loadUserDetailByUser(username, bsCommonUser, getAllConfigMaps());
    }

    /**
     * 授权登陆（username为 用户名、手机号码、邮箱地址）
     * @param username
     * @param bsCommonUser
     * @param configMap
     */
    public UserDetails loadUserDetailByUser(String username, BsCommonUser bsCommonUser, Map<String, BsCommonConfig> configMap) throws UsernameNotFoundException {
        // Every rejection in this method uses UsernameNotFoundException, so a missing user, a
        // blocked account and a full session pool all reach callers as the same failure type.
        if (bsCommonUser == null)
            throw new UsernameNotFoundException("UserName " + username + " not found");

        List<BsCommonRole> roleList = null;

        // The idle period is given in minutes and converted to milliseconds; for example, a config
        // value of "30" gives 30 * 60 * 1000 = 1,800,000 ms. A non-numeric config value makes
        // parseInt throw NumberFormatException.
        long autoUnlockIdle = configMap.get("auto_unlock_idle") == null ?
                this.csfSecurityProperties.getAutoUnlockIdle() * 60 * 1000 : Integer.parseInt(configMap.get("auto_unlock_idle").getConfValue()) * 60 * 1000;

        int maxLoginFailedNum = configMap.get("max_login_failed_num") == null ?
                this.csfSecurityProperties.getMaxLoginFailedNum() : Integer.parseInt(configMap.get("max_login_failed_num").getConfValue());

        // A cap of zero or less turns off the session check below. The repeat-login flag that
        // follows is true only when the config value is "1".
        int maximumSessions = configMap.get("maximum_login_sessions") == null ?
                this.csfSecurityProperties.getMaximumSessions() : Integer.parseInt(configMap.get("maximum_login_sessions").getConfValue());

        //是否允许用户重复登陆同一终端
        boolean allowUserRepeatLogin = configMap.get("allow_user_repeat_login") == null ?
                this.csfSecurityProperties.isAllowUserRepeatLogin() : "1".equals(configMap.get("allow_user_repeat_login").getConfValue());

        // A "disable" status always fails. A "lock" status fails unless a last login time exists
        // and at least autoUnlockIdle ms have passed since it; with 30 minutes, a user whose last
        // login was 31 minutes ago passes. Any other status that is not "enable" fails only when
        // the failure count is set and has reached maxLoginFailedNum.
        if (!"enable".equals(bsCommonUser.getStatus())) {
            if ("disable".equals(bsCommonUser.getStatus())) {
                throw new UsernameNotFoundException("UserName " + username + " status invalid");
            } else if ("lock".equals(bsCommonUser.getStatus())) {
                if (bsCommonUser.getLastLoginTime() != null) {
                    long lastLoginTime = bsCommonUser.getLastLoginTime().getTime();
                    if (System.currentTimeMillis() - lastLoginTime < autoUnlockIdle) {
                        throw new UsernameNotFoundException("UserName " + username + " status invalid");
                    }
                } else {
                    throw new UsernameNotFoundException("UserName " + username + " status invalid");
                }
            } else {
                if (bsCommonUser.getLoginFaliureTimes() != null && bsCommonUser.getLoginFaliureTimes() >= maxLoginFailedNum) {
                    throw new UsernameNotFoundException("UserName " + username + " status invalid");
                }
            }
        }

        // Once the sessions across all principals reach the cap, the login is let through only
        // when repeat login is off and this user already has a live session. With repeat login on,
        // or with no existing session, the login is rejected.
        if (maximumSessions > 0 && maximumSessions <= getOnlineSessionNum()) {
            //是否允许用户重复登陆同一终端
            if (allowUserRepeatLogin) {
                throw new UsernameNotFoundException("exceed max session nums");
            } else {
                List<SessionInformation> infos = getOnlineSessionInfoByUsername(username);
                if (infos == null || infos.size() == 0) {
                    throw new UsernameNotFoundException("exceed max session nums");
                }
            }
        }

        // This sets the status on the loaded user object before SecurityUser is built, so an
        // account whose lock has expired is presented as enabled.
        bsCommonUser.setStatus("enable");
        roleList = getRoleListByUserId(bsCommonUser.getId());

        return new SecurityUser(bsCommonUser, roleList, getAuthoritiesByRoles(roleList));
    }

    /**
     * 获取角色对应权限菜单相关信息
     * @param roleList
     * @return
     */
    public List<ResourceGrantedAuthority> getAuthoritiesByRoles(List<BsCommonRole> roleList) {
        // Produces one authority per role, even when the role ends up with no menus. Item fields
        // are copied first and menu fields second, so wherever the two share a property name, the
        // menu's value wins.
        List<ResourceGrantedAuthority> authorities = new ArrayList<>();

        roleList.forEach(role -> {
            List<BsCommonPermissionMenu> permissionMenus = findPermissionMenuByRoleId(role.getId());
            // Collecting the IDs into a set removes duplicates before the single query for enabled
            // permissions.
            Set<String> permissionIds = new HashSet<>();
            permissionMenus.forEach(item -> {
                permissionIds.add(item.getPermissionId());
            });

            List<String> enablePermissionIdList = getEnablePermissionIdList(permissionIds);
            List<ResourcePermissionMenu> menus = new ArrayList<>();
            permissionMenus.forEach(item -> {
                if(enablePermissionIdList.contains(item.getPermissionId())) {
                    // Runs one menu query per kept permission-menu row, so a role with n such
                    // links costs n queries.
                    BsCommonMenu menu = getEnableMenuById(item.getMenuId());
                    if (menu != null) {
                        ResourcePermissionMenu resourcePermissionMenu = new ResourcePermissionMenu();
                        BeanUtils.copyProperties(item, resourcePermissionMenu);
                        BeanUtils.copyProperties(menu, resourcePermissionMenu);
                        menus.add(resourcePermissionMenu);
                    }
                }
            });
            authorities.add(new ResourceGrantedAuthority(role.getId(), menus));
        });
        return authorities;
    }

    /**
     * 获取当前所有本地配置信息
     * @return
     */
    public Map<String,BsCommonConfig> getAllConfigMaps() {
        // Keyed by config code, so when two rows share a code the later one from findAll wins. An
        // empty table gives an empty map, and every limit then falls back to
        // CsfSecurityProperties.
        Map<String, BsCommonConfig> configs = new HashMap();
        List<BsCommonConfig> list = bsCommonConfigRepository.findAll();
        if (list != null) {
            for (BsCommonConfig config : list) {
                configs.put(config.getConfCode(), config);
            }
        }
        return configs;
    }

    /**
     * 获取当前在线用户已登录的Session信息
     * @return
     */
    public List<SessionInformation> getOnlineSessionInfoByUsername(String username) {
        List<SessionInformation> result = new ArrayList();
        List<Object> principals = sessionRegistry.getAllPrincipals();
        if(principals != null){
            for (Object principal : principals) {
                // The principal's string form is expected as user_ip. The text before the last
                // underscore is compared with the username, as a user name may hold one.
                String userAndIp = principal.toString();
                if(userAndIp.substring(0, userAndIp.lastIndexOf("_")).equals(username)){
                    // Passing false excludes expired sessions, so only live sessions count as an
                    // existing login.
                    List<SessionInformation> tempList = this.sessionRegistry.getAllSessions(principal, false);
                    result.addAll(tempList);
                }
            }
        }

        return result;
    }

    /**
     * 获取当前在线Session总数
     * @return
     */
    public int getOnlineSessionNum() {
        // Adds up the non-expired sessions of every registered principal; for example, two users
        // with 2 and 1 sessions give 3. This total is what the login check compares with
        // maximumSessions.
        int total = 0;

        List<Object> principals = sessionRegistry.getAllPrincipals();
        if(principals != null){
            for (Object principal : principals) {
                List<SessionInformation> tempList = this.sessionRegistry.getAllSessions(principal, false);
                if(tempList != null){
                    total += tempList.size();
                }
            }
        }

        return total;
    }
}
