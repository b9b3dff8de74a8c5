/*
 * Maintains role-to-permission link rows for the JPA profiles, read by role and deleted by role or
 * by permission.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonRolePermission;
import com.brabenor.csf.data.repo.BsCommonRolePermissionRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;

/**
 * @description: 角色-权限关联表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonRolePermissionRepository extends BsCommonRolePermissionRepository {



    @Override
    List<BsCommonRolePermission> findByRoleId(String roleId);


    @Override
    List<BsCommonRolePermission> findByRoleIdIn(List<String> idlist);

    // Deletes every link to the permission; the derived delete loads and removes each row, so a
    // transaction must be active.
    @Override
    void deleteByPermissionId(String permissionId);

    @Override
    void deleteByPermissionIdIn(List<String> ids);

    @Override
    void deleteByRoleId(String roleId);

    @Override
    void deleteByRoleIdIn(List<String> ids);
}
