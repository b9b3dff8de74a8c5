/*
 * Finds and deletes BsCommonRolePermission rows by role id or permission id, for one id or a list.
 * It is a @NoRepositoryBean base interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonRolePermission;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonRolePermissionRepository extends CrudRepository<BsCommonRolePermission, String> {

    List<BsCommonRolePermission> findByRoleId(String roleId);

    /**
     * Collects the rows of several roles in one query.
     */
    List<BsCommonRolePermission> findByRoleIdIn(List<String> roleIds);

    void deleteByPermissionId(String permissionId);

	void deleteByPermissionIdIn(List<String> permissionIds);

	void deleteByRoleId(String roleId);

	/**
	 * Derived bulk deletes like this one load the matching rows first and require a transaction.
	 */
	void deleteByRoleIdIn(List<String> roleIds);

}
