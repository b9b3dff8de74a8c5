/*
 * Queries BsCommonRole rows for the JPA profiles by name, id, status or id list, and pages them by
 * Specification.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.repo.BsCommonRoleRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * @description: 角色表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonRoleRepository extends BsCommonRoleRepository {
    @Override
    Page<BsCommonRole> findAll(Specification<BsCommonRole> specification, Pageable pageable);

    @Override
    List<BsCommonRole> findByRoleName(String name);


    // Returns a List rather than an Optional, so a missing id gives an empty list.
    @Override
    List<BsCommonRole> findById(String id);

    @Override
    List<BsCommonRole> findByIdIn(List<String> ids);

    // Both conditions apply: a role must have the status and an id in the list.
    @Override
    List<BsCommonRole> findByStatusAndIdIn(String status,List<String> ids);

    @Override
    List<BsCommonRole> findByStatus(String status);

    @Override
    void deleteByIdIn(List<String> ids);
}
