package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.support.RequestParam;

import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;

/**
 * editPermisson reports failure as any status other than 200, not by throwing. deletePermissions
 * takes its ids in a single String. findMenuIdsByRoleId returns only menu ids, while
 * findPermissionMenuByRoleId returns the full permission-menu link entities for the same role.
 */
public interface PermissionService {

    /**
     * 获取权限列表
     *
     * @param requestParam 请求参数
     * @return 权限列表
     */
    JSONObject getPermissionList(RequestParam requestParam);

    /**
     * 根据角色分页查询角色拥有的权限信息
     * @param queryParams
     * @return
     */
    Map<String, Object> queryRolePermissionList(RequestParam queryParams);
    /**
     * 模糊查询操作权限
     *
     * @param permissionName 操作权限名称
     * @return 操作权限列表
     */
    List<BsCommonPermission> getPermissionByPermissionName(String permissionName);

    /**
     * 获取权限信息
     *
     * @param id 权限信息id
     * @return 权限信息
     */
    BsCommonPermission getPermissionById(String id);

    /**
     * @param permission 权限信息
     * @return 不为200表示编辑失败
     */
    HttpStatus editPermisson(BsCommonPermission permission);

    /**
     * @param entity 权限信息
     */
    void addPermisson(BsCommonPermission entity);

    /**
     * 根据id批量删除权限信息
     *
     * @param permissionIds 权限信息id
     */
    void deletePermissions(String permissionIds);


    /**
     * 创建权限信息与菜单的关联表，加载所有的菜单列表信息
     */
    Map<String, Object> queryAllMenuList();

    /**
     * 根据用户登录信息获取权限信息
     * @return
     */
    List<BsCommonPermission> getPermissionByUserId(String userId);

    /**
     * 根据用户Id获取所有权限信息
     * @param userId
     * @return
     */
    List<Map<String, Object>> getSysPermissionByUserId(String userId);

    /**
     * 根据权限id获取权限已选中的菜单权限
     * @param permissionId
     * @return
     */
    List<String> getSelectedMenu(String permissionId);

    /**
     * 根据登录用户信息获取用户操作权限信息，用于前端权限展示
     * @param userName
     * @return
     */
    List<String> getOperationPermissionByUserName(String userName);

    /**
     * 根据角色id获取关联的菜单权限列表
     * @param roleId
     * @return
     */
    List<BsCommonPermissionMenu> findPermissionMenuByRoleId(String roleId);

    List<String> findMenuIdsByRoleId(String roleId);
}
