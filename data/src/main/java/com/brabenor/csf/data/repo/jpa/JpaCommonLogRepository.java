/*
 * Pages through BsCommonLog rows, registered only under the listed JPA profiles.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.repo.BsCommonLogRepository;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

/**
 * @description: 操作日志
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonLogRepository extends BsCommonLogRepository {

    // Specification sets the WHERE clause; Pageable sets offset, limit and sort, and a count query
    // fills the total.
    @Override
    Page<BsCommonLog> findAll(Specification<BsCommonLog> specification, Pageable pageable);
}
