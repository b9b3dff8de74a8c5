/*
 * Declares queries for BsCommonDict rows, grouped by class type and identified inside a group by
 * dict code. The queries are either filtered by a Specification, sorted or paged, or derived from
 * method names. As a @NoRepositoryBean, it only takes effect through a sub-interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonDict;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

@NoRepositoryBean
public interface BsCommonDictRepository extends PagingAndSortingRepository<BsCommonDict, String> {

    @Override
    List<BsCommonDict> findAll();
    /**
     * Returns every match in the given order, with no paging.
     */
    List<BsCommonDict> findAll(Specification<BsCommonDict> specification, Sort sort);

    Page<BsCommonDict> findAll(Specification<BsCommonDict> specification, Pageable pageable);

    List<BsCommonDict> findByClassType(String classType);

    /**
     * Derived single-result query: more than one match for the pair makes Spring Data throw, and
     * no match returns null.
     */
    BsCommonDict findByClassTypeAndDictCode(String classType, String dictCode);

    /**
     * Derived delete methods load the matching entities and remove them, so they need an active
     * transaction.
     */
    void deleteByIdIn(List<String> ids);

}
