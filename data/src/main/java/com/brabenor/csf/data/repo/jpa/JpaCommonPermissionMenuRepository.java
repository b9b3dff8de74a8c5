/*
 * Maintains permission-to-menu link rows for the JPA profiles, looked up and deleted by either
 * side of the link, singly or by id list.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonPermissionMenu;
import com.brabenor.csf.data.repo.BsCommonPermissionMenuRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;

/**
 * @description: 权限-菜单关联表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonPermissionMenuRepository extends BsCommonPermissionMenuRepository {

    @Override
    List<BsCommonPermissionMenu> findByPermissionId(String id);

    @Override
    List<BsCommonPermissionMenu> findByMenuId(String id);

    // Like the other derived deletes here, it loads each match and removes it, so a transaction
    // must be active in the caller.
    @Override
    void deleteByPermissionIdIn(List<String> ids);

    @Override
    void deleteByPermissionId(String id);

    @Override
    void deleteByMenuId(String id);


    @Override
    List<BsCommonPermissionMenu> findByPermissionIdIn(List<String> ids);


    @Override
    void deleteByMenuIdIn(List<String> ids);
}
