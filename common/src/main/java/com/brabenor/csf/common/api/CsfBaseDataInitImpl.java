/*
 * Base for seeders that write menus, their operations and their permission links through JPA
 * repositories fetched from the Spring context when an instance is built. Every addMenu call first
 * runs a one-time setup. That setup finds or creates the system permission, creates the default
 * role linked to it, and creates the default user linked to that role. The done flag and the
 * permission ID are static, so all subclasses and instances share them. The default-value setters
 * only take effect if they are called before the first addMenu, because the setup reads the
 * defaults once.
 */
package com.brabenor.csf.common.api;

import com.brabenor.csf.core.context.SpringContext;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.entity.BsCommonMenuOperation;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.entity.BsCommonUserRole;
import com.brabenor.csf.data.repo.BsCommonConfigRepository;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.StringUtils;

/**
 * CSF平台底座数据初始化
 */
public abstract class CsfBaseDataInitImpl {
    /**
     * 永久保存的系统里面权限ID，系统菜单需要和其关联
     */
    protected static String systemPermissionId;

    /**
     * Each repository is looked up by bean name from SpringContext when an instance is created
     * rather than injected, and the cast fixes the type each bean is expected to have.
     */
    protected BsCommonMenuRepository menuRepository = (BsCommonMenuRepository) SpringContext.getBean("jpaCommonMenuRepository");
    protected BsCommonMenuOperationRepository menuOperationRepository = (BsCommonMenuOperationRepository) SpringContext.getBean("jpaCommonMenuOperationRepository");
    protected BsCommonPermissionMenuRepository permissionMenuRepository = (BsCommonPermissionMenuRepository) SpringContext.getBean("jpaCommonPermissionMenuRepository");
    protected BsCommonPermissionRepository permissionRepository = (BsCommonPermissionRepository) SpringContext.getBean("jpaCommonPermissionRepository");
    protected BsCommonRolePermissionRepository rolePermissionRepository = (BsCommonRolePermissionRepository) SpringContext.getBean("jpaCommonRolePermissionRepository");
    protected BsCommonRoleRepository roleRepository = (BsCommonRoleRepository) SpringContext.getBean("jpaCommonRoleRepository");
    protected BsCommonUserRepository userRepository = (BsCommonUserRepository) SpringContext.getBean("jpaCommonUserRepository");
    protected BsCommonUserRoleRepository userRoleRepository = (BsCommonUserRoleRepository) SpringContext.getBean("jpaCommonUserRoleRepository");
    protected BsCommonConfigRepository commonConfigRepository = (BsCommonConfigRepository) SpringContext.getBean("jpaCommonConfigRepository");
    protected PasswordEncoder passwordEncoder = (PasswordEncoder) SpringContext.getBean("passwordEncoder");
    /**
     * Static, so initSysData's setup runs once per loaded class across every subclass and
     * instance; if the setup throws before the flag is set, the next addMenu runs it again.
     */
    private static boolean isInited = false;

    /**
     * 默认权限
     */
    protected String defPermissionName = "系统管理";
    /**
     * 默认角色ID
     */
    protected String defRoleId = "admin";



    /**
     * 默认用户
     */
    protected String defUserName = "admin";

    /**
     * 默认用户密码
     */
    protected String defUserPwd = "csf@123";

    /**
     * 默认创建人
     */
    protected String defCreateUser = "System";

    /**
     * 默认角色
     */
    protected String defRoleName = "管理员";
    
    /**
     * 默认角色描述
     */
    protected String defRoleNote = "系统管理员，拥有包含系统管理的全部权限";
    

    public String getDefPermissionName() {
        return defPermissionName;
    }

    /**
     * Read only during the one-time setup, both to match an existing permission by name and to
     * name a new one; a change made after the first addMenu has no effect.
     */
    public void setDefPermissionName(String defPermissionName) {
        this.defPermissionName = defPermissionName;
    }

    public String getDefUserPwd() {
        return defUserPwd;
    }

    /**
     * Encoded and stored only when the default user is created, which happens only while the user
     * table is empty.
     */
    public void setDefUserPwd(String defUserPwd) {
        this.defUserPwd = defUserPwd;
    }

    public String getDefRoleName() {
        return defRoleName;
    }

    public void setDefRoleName(String defRoleName) {
        this.defRoleName = defRoleName;
    }

	public String getDefRoleNote() {
		return defRoleNote;
	}

	public void setDefRoleNote(String defRoleNote) {
		this.defRoleNote = defRoleNote;
	}

	/**
     * 添加菜单，菜单已存在时不做处理
     *
     * @param menuId          菜单ID
     * @param menuPid         父菜单ID
     * @param menuCode        菜单编码
     * @param menuName        菜单名称
     * @param level           菜单级别
     * @param menuUrl         菜单地址
     * @param sort            排序
     * @param icon            图标名称
     * @param operationCodes  菜单操作符：如增删改查，多个使用逗号分隔，如：add,edit,delete
     * @param operationNames  菜单操作符名称：与operationCodes对应
     */
    protected void addMenu(String menuId, String menuPid, String menuCode, String menuName, String level,
                           String menuUrl, int sort, String icon, String operationCodes, String operationNames) {
        // The setup must run first so that systemPermissionId is set before the permission links
        // below use it.
        initSysData();
        // An existing menu ID ends the call before any operation or permission rows are written,
        // so re-running leaves existing menus and their links unchanged.
        if (menuRepository.findOne(menuId) != null) {
            return;
        }
        BsCommonMenu menu = generateMenu(menuId, menuPid, menuCode, menuName, level, menuUrl, sort, icon);
        menuRepository.save(menu);

        List<BsCommonMenuOperation> menuOperations = new ArrayList<>();
        List<BsCommonPermissionMenu> permissionMenus = new ArrayList<>();
        // Operations are built only when both strings are given, pairing codes and names by index.
        // For example, "add,edit,delete" with "新增,编辑,删除" gives add/新增, edit/编辑 and delete/删除. The
        // names string must have at least as many entries as the codes string.
        if (operationCodes != null && operationNames != null) {
            String[] opCodes = operationCodes.split(",");
            String[] opNames = operationNames.split(",");
            for (int i = 0; i < opCodes.length; i++) {
                menuOperations.add(generateMenuOperation(menuId, opCodes[i], opNames[i]));
            }

            // The link's action stores the whole comma-separated code string, so the system
            // permission covers every listed operation of this menu.
            permissionMenus.add(generatePermissionMenu(operationCodes, menuId, systemPermissionId));
        } else {
            // A menu with no operations is linked with the action "all".
            permissionMenus.add(generatePermissionMenu("all", menuId, systemPermissionId));
        }

        // The batch save of operations is skipped when none were built; the permission-link list
        // always holds exactly one entry, so it is always saved.
        if (menuOperations.size() > 0) {
            menuOperationRepository.save(menuOperations);
        }
        permissionMenuRepository.save(permissionMenus);
    }

    /**
     * 添加系统配置
     * @param configCode    配置名称
     * @param configName    配置别名
     * @param configValue   配置值
     */
    protected void addCommonConfig(String configCode, String configName, String configValue) {
        // Unlike addMenu, this neither checks for an existing code nor runs the setup; each call
        // saves a new row under a fresh random ID.
        BsCommonConfig config = generateConfig(configCode, configName, configValue);
        commonConfigRepository.save(config);
    }

    private BsCommonConfig generateConfig(String configCode, String configName, String configValue) {
        BsCommonConfig config = new BsCommonConfig();
        config.setId(generateId());
        config.setConfCode(configCode);
        config.setConfName(configName);
        config.setConfValue(configValue);
        return config;
    }

    /**
     * Builds an unsaved link row with a new random ID; the caller is responsible for saving it.
     */
    protected BsCommonPermissionMenu generatePermissionMenu(String action, String menuId, String permissionId) {
        BsCommonPermissionMenu permissionMenu = new BsCommonPermissionMenu();
        permissionMenu.setId(generateId());
        permissionMenu.setAction(action);
        permissionMenu.setMenuId(menuId);
        permissionMenu.setPermissionId(permissionId);
        return permissionMenu;
    }

    private BsCommonMenuOperation generateMenuOperation(String menuId, String operationCode, String operationName) {
        BsCommonMenuOperation menuOperation = new BsCommonMenuOperation();
        menuOperation.setOperationId(generateId());
        menuOperation.setMenuId(menuId);
        menuOperation.setOperationCode(operationCode);
        menuOperation.setOperationName(operationName);
        return menuOperation;
    }

    private BsCommonMenu generateMenu(String id, String pid, String menuCode, String menuName, String level,
                               String menuUrl, int sort, String icon) {
        BsCommonMenu menu = new BsCommonMenu();
        menu.setId(id);
        menu.setPid(pid);
        menu.setCreateUser(defCreateUser);
        menu.setCreateTime(new Date());
        menu.setMenuCode(menuCode);
        menu.setMenuName(menuName);
        // Every seeded menu gets class "1", type "1" and status "enable", whatever the caller
        // passes.
        menu.setMenuClass("1");
        menu.setMenuType("1");
        menu.setMenuLevel(level);
        menu.setStatus("enable");
        menu.setMenuUrl(menuUrl);
        menu.setSort(sort);
        // A null icon is simply not set on the entity.
        if (icon != null) {
            menu.setIcon(icon);
        }
        return menu;
    }

    private void initSysData() {
        // The order of these steps matters. The permission must exist before initSysRole links the
        // role to systemPermissionId. The role's fixed ID is what initSysUser links the new user
        // to.
        if (!isInited) {
            initSysPermission();
            initSysRole();
            initSysUser();

            isInited = true;
        }
    }

    private void initSysPermission() {
        // An ID already resolved in this loaded class skips the lookup.
        if (systemPermissionId != null) {
            return;
        }
        // Scans every permission for one named defPermissionName; if several match, the last one
        // iterated wins. Every row needs a non-null name, because equals is called on it.
        Iterable<BsCommonPermission> permissions = permissionRepository.findAll();
        permissions.forEach(permission -> {
            if (permission.getPermissionName().equals(defPermissionName)) {
                systemPermissionId = permission.getId();
            }
        });
        // With no match, a new permission is created and its random ID is kept for all later menu
        // links.
        if (StringUtils.isEmpty(systemPermissionId)) {
            BsCommonPermission permission = new BsCommonPermission();
            String permissionId = generateId();
            systemPermissionId = permissionId;
            permission.setCreateTime(new Date());
            permission.setCreateUser(defCreateUser);
            permission.setId(permissionId);
            permission.setPermissionName(defPermissionName);
            permission.setStatus("enable");
            permissionRepository.save(permission);
        }
    }

    private void initSysRole() {
        // The role is found by its fixed ID. Only when it is missing are the role and its single
        // link to the system permission created, so an existing role keeps the permissions it
        // already has.
        BsCommonRole adminRole = roleRepository.findOne(defRoleId);
        if (adminRole == null) {
            BsCommonRole role = new BsCommonRole();
            role.setId(defRoleId);
            role.setCreateTime(new Date());
            role.setCreateUser(defCreateUser);
            role.setNote(defRoleNote);
            role.setRoleName(defRoleName);
            role.setStatus("enable");
            roleRepository.save(role);

            BsCommonRolePermission rolePermission = new BsCommonRolePermission();
            rolePermission.setId(generateId());
            rolePermission.setPermissionId(systemPermissionId);
            rolePermission.setRoleId(defRoleId);
            rolePermissionRepository.save(rolePermission);

        }
    }

    private void initSysUser() {
        // Any existing user, not only one named defUserName, skips creation of both the user and
        // the user-role link.
        if (userRepository.count() > 0) {
            return;
        }

        BsCommonUser user = new BsCommonUser();
        String userId = generateId();
        user.setId(userId);
        user.setCreateTime(new Date());
        user.setCreateUser(defCreateUser);
        user.setAuthMode("local");
        user.setStatus("enable");
        user.setGender("male");
        user.setUserName(defUserName);
        // Only the encoded form of the default password is stored.
        user.setPassword(passwordEncoder.encode(defUserPwd));
        userRepository.save(user);

        BsCommonUserRole userRole = new BsCommonUserRole();
        userRole.setId(generateId());
        userRole.setUserId(userId);
        userRole.setRoleId(defRoleId);
        // Every user-role row is removed before the new admin link is saved. The delete can only
        // run while the user table is empty, and afterwards the table holds just this one entry.
        userRoleRepository.deleteAll();
        userRoleRepository.save(userRole);
    }

    /**
     * Yields 32 lowercase hex characters: a random UUID's 36-character string with its four
     * hyphens removed.
     */
    protected String generateId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    
}
