/*
 * Queries BsCommonPermission rows for the JPA profiles by status, name or id set, and deletes them
 * by id list.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonPermission;
import com.brabenor.csf.data.repo.BsCommonPermissionRepository;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * @description: 权限表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonPermissionRepository extends BsCommonPermissionRepository {
    @Override
    Page<BsCommonPermission> findAll(Specification<BsCommonPermission> specification, Pageable pageable);


    @Override
    List<BsCommonPermission> findByStatus(String status);


    // Returns permissions with the status whose id is outside the set; the method below returns
    // those inside it, so together they split that status group in two.
    @Override
    List<BsCommonPermission> findByStatusAndIdNotIn(String status, Set<String> ids);

    @Override
    List<BsCommonPermission> findByStatusAndIdIn(String status,Set<String> ids);

    // Returns a list because several permissions may share a name; an empty list means none
    // matched.
    @Override
    List<BsCommonPermission> findByPermissionName(String name);

    @Override
    void deleteByIdIn(List<String> ids);
}
