/*
 * Maintains user-to-role link rows for the JPA profiles.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonUserRole;
import com.brabenor.csf.data.repo.BsCommonUserRoleRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;

/**
 * @description: 用户-角色关联表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonUserRoleRepository extends BsCommonUserRoleRepository {

    @Override
    void deleteByUserIdIn(List<String> userIds);

    @Override
    void deleteByRoleIdIn(List<String> roleIds);

    @Override
    List<BsCommonUserRole> findByUserId(String userId);


    // Counts links for the exact user and role pair; a result above zero means the user already
    // holds the role.
    @Override
    long countByUserIdAndRoleId(String userId,String roleId);
}
