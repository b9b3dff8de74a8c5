package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonPermission;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonPermissionRepository extends CrudRepository<BsCommonPermission, String> {


    Page<BsCommonPermission> findAll(Specification<BsCommonPermission> spec, Pageable pageable);

    List<BsCommonPermission> findByStatus(String status);

    /**
     * Returns permissions with the given status whose ids are outside the supplied set.
     */
    List<BsCommonPermission> findByStatusAndIdNotIn(String status, Set<String> permissionIds);

    /**
     * Returns permissions with the given status whose ids are in the supplied set.
     */
    List<BsCommonPermission> findByStatusAndIdIn(String status, Set<String> permissionIds);

    /**
     * Returns a List, so duplicate names yield several rows instead of an error, and no match
     * yields an empty list.
     */
    List<BsCommonPermission> findByPermissionName(String permissionName);

    void deleteByIdIn(List<String> ids);

}
