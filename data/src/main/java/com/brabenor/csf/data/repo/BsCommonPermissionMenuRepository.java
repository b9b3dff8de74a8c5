/*
 * Reads and deletes BsCommonPermissionMenu rows keyed on either a permission id or a menu id. Rows
 * can therefore be cleared from either side, one id at a time or for a list of ids. It is a
 * @NoRepositoryBean base for a concrete sub-interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonPermissionMenu;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonPermissionMenuRepository extends CrudRepository<BsCommonPermissionMenu, String> {

    List<BsCommonPermissionMenu> findByPermissionId(String permissionId);

    List<BsCommonPermissionMenu> findByMenuId(String menuId);

    /**
     * Derived deletes such as this one run inside a transaction and remove the matching entities
     * one by one.
     */
    void deleteByPermissionIdIn(List<String> permissionIds);

	void deleteByPermissionId(String permissionId);

	void deleteByMenuId(String menuId);

	List<BsCommonPermissionMenu> findByPermissionIdIn(List<String> permissionIds);

	void deleteByMenuIdIn(List<String> menuIds);

}
