package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.support.RequestParam;

import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * findAll puts the icon role first and orders the rest by the sort field. editRole reports failure
 * as any status other than 200. deleteRoles takes its ids in a single String.
 */
public interface RoleService {

    /**
     * 获取数据库中的所有角色
     * @return 根据排序字段进行排序，图标角色信息放到列表首位
     */
    Iterable<BsCommonRole> findAll();

    /**
     * 获取角色列表信息
     * @param requestParam 请求参数
     * @return 角色列表
     */
    JSONObject getRoleList(RequestParam requestParam);


    /**
     * 根据id获取角色
     *
     * @param id 角色id
     * @return 角色信息
     */
    BsCommonRole getRoleById(String id);

    /**
     * 根据角色名获取角色
     * @param roleName 角色名称
     * @return 角色列表
     */
    List<BsCommonRole> getRoleByRoleName(String roleName);

    /**
     * @param role 角色信息
     * @return 不为200表示编辑失败
     */
    HttpStatus editRole(BsCommonRole role);

    /**
     * @param entity 角色信息
     */
    void addRole(BsCommonRole entity);

    /**
     * 根据id批量删除角色信息
     *
     * @param roleIds 角色id
     * @return
     */
    boolean deleteRoles(String roleIds);

    /**
     * 根据状态获取角色
     * @return
     */
    List<BsCommonRole> findByStatus(String status);

}
