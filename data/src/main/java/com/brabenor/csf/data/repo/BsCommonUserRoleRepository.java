/*
 * Manages BsCommonUserRole rows that pair a user id with a role id. It supports bulk deletes by
 * either side, a per-user lookup and an existence count. It is a @NoRepositoryBean base interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonUserRole;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonUserRoleRepository extends CrudRepository<BsCommonUserRole, String> {

    void deleteByUserIdIn(List<String> userIds);

    void deleteByRoleIdIn(List<String> roleIds);

    List<BsCommonUserRole> findByUserId(String userId);

    /**
     * A result above zero means the user already holds that role, and zero means no row links
     * them.
     */
    long countByUserIdAndRoleId(String userId, String roleId);

}
