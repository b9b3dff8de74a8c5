/*
 * Queries BsCommonRole rows by Specification with paging, by name, by one or several ids, and by
 * status. It also deletes by a list of ids. It is marked @NoRepositoryBean, so it acts only
 * through a sub-interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonRole;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonRoleRepository extends CrudRepository<BsCommonRole, String> {

    Page<BsCommonRole> findAll(Specification<BsCommonRole> spec, Pageable pageable);

    List<BsCommonRole> findByRoleName(String roleName);

    /**
     * Declared to return a List, so a missing id gives an empty list, not null.
     */
    List<BsCommonRole> findById(String id);

    List<BsCommonRole> findByIdIn(List<String> roleIds);

    /**
     * Keeps only the roles from the given ids that also have the given status.
     */
    List<BsCommonRole> findByStatusAndIdIn(String status, List<String> roleIds);

    List<BsCommonRole> findByStatus(String status);

    void deleteByIdIn(List<String> roleIds);

}
