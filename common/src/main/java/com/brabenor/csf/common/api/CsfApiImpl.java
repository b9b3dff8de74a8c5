/*
 * Seeds the platform's base menu tree: a root entry, one system-management group under it, and the
 * management pages under that group. Each entry is written through the inherited addMenu, which
 * skips any ID that already exists, so running initData again adds only the missing entries. The
 * first addMenu call also triggers the base class's one-time permission, role and user setup.
 */
package com.brabenor.csf.common.api;

/**
 * 深蓝平台基础菜单数据初始化
 */
public class CsfApiImpl extends CsfBaseDataInitImpl implements CsfApi {
    @Override
    public void initData() {
        // The root has parent "0", level "0" and no operations, so addMenu links it to the system
        // permission with the action "all".
        addMenu("1", "0", "platform", "深蓝平台", "0", "", 0, null, null, null);
        addMenu("101", "1", "systemManage", "系统管理", "1", "/bs/user", 100, "icon cogs", null, null);
        addMenu("10101", "101", "userManage", "用户管理", "2", "/bs/user", 0,
                null, "add,edit,delete,role,editPsw", "新增,编辑,删除,分配角色,修改密码");
        addMenu("10102", "101", "roleManage", "角色管理", "2", "/bs/role", 1, null,
                "add,edit,delete", "新增,编辑,删除");
        addMenu("10103", "101", "permissionManage", "权限管理", "2", "/bs/permission", 2, null,
                "add,edit,delete", "新增,编辑,删除");
        addMenu("10104", "101", "menuManage", "菜单管理", "2", "/bs/menu", 3, null,
                "add,edit,delete", "新增,编辑,删除");
        addMenu("10105", "101", "auditLog", "审计日志", "2", "/bs/log", 4, null, null, null);
        addMenu("10106", "101", "config", "系统配置", "2", "/bs/config", 5,
                null, "add,edit,delete", "新增,编辑,删除");
        addMenu("10108", "101", "dict", "数据字典", "2", "/bs/dict", 7, null, "add,edit,delete",
                "新增,编辑,删除");
        // Sort decides display order among siblings: shield (20) is listed before exploration (21)
        // even though it is added later.
        addMenu("10109", "101", "exploration", "网络探测", "2", "/bs/exploration", 21, null,
                "add,edit,delete", "新增,编辑,删除");
        addMenu("10110", "101", "shield", "隐形盾", "2", "/bs/shield", 20, null,
                "add,edit,delete", "新增,编辑,删除");
    }
}
