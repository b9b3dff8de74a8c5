package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.core.context.config.CsfCoreProperties;
import com.brabenor.csf.core.security.support.ResourcePermissionMenu;
import com.brabenor.csf.data.entity.BsCommonMenu;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;

/**
 * Menu permission data is built by the reload methods, getPublicMenus and getAllMenuCode. After
 * changing menus, call the reload methods so that data is rebuilt. getAuthenticationMenuList
 * builds a user's menus from granted authorities and the reject-public-invocations flag.
 * deleteMenus takes its ids in a single String.
 */
public interface MenuService {


    /**
     * 获取数据库中的所有菜单
     *
     * @return 菜单列表
     */
    Iterable<BsCommonMenu> findAll();

    /**
     * 根据id获取菜单
     *
     * @param id
     * @return
     */
    JSONObject getMenuById(String id);

    /**
     * 查找所有的菜单（包括死亡的）
     *
     * @return
     */
    JSONObject getAllMenuCode();

    /**
     * 根据id编辑菜单
     *
     * @param menu
     */
    void editMenu(BsCommonMenu menu);

    /**
     * 添加菜单
     *
     * @param menu
     */
    String addMenu(BsCommonMenu menu);

    /**
     * 根据id删除菜单
     *
     * @param menuIds
     */
    void deleteMenus(String menuIds);

    /**
     * 获取全部菜单列表并组装层级关系
     *
     * @return
     */
    List<Map<String, Object>> getMenuTreeList();

    /**
     * 根据状态获取菜单信息
     *
     * @param status
     * @return
     */
    List<BsCommonMenu> findByStatus(String status);

    /**
     * 获取mds中的所有菜单权限
     *
     * @return 菜单权限列表
     */
    List<ResourcePermissionMenu> getPublicMenus();

    /**
     * 重新加载所有菜单权限信息
     */
    void reloadAllMenuCode();

    /**
     * 重新加载公共菜单权限
     */
    void reloadPublicMenus();

    /**
     * 根据权限授权信息和登录用户权限资源信息组装登录用户可使用的菜单列表
     *
     * @param authorities 权限授权信息
     * @param isRejectPublicInvocations 为true时不加入公共菜单
     * @param properties
     * @return
     */
    List<ResourcePermissionMenu> getAuthenticationMenuList(Collection<? extends GrantedAuthority> authorities, boolean isRejectPublicInvocations, CsfCoreProperties properties);

}
