/*
 * Base repository for BsCommonLog records with plain CRUD by String id. Its only paged read is
 * filtered by a Specification.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonLog;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonLogRepository extends CrudRepository<BsCommonLog, String> {

    /**
     * The only way to page here, because CrudRepository has no paging methods of its own.
     */
    Page<BsCommonLog> findAll(Specification<BsCommonLog> spec, Pageable pageable);

}
