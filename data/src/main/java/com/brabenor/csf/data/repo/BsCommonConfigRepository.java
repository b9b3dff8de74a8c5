/*
 * Declares lookups for BsCommonConfig rows keyed by a String id, either by config code or by a
 * list of codes, plus paging through a Specification. @NoRepositoryBean stops Spring Data from
 * building a proxy for this interface itself, so a sub-interface has to serve as the injected
 * repository.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonConfig;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

@NoRepositoryBean
public interface BsCommonConfigRepository extends PagingAndSortingRepository<BsCommonConfig, String> {

    /**
     * Redeclared so callers get a List instead of the Iterable that PagingAndSortingRepository
     * declares.
     */
    @Override
    List<BsCommonConfig> findAll();

    Page<BsCommonConfig> findAll(Specification<BsCommonConfig> spec, Pageable pageable);

    BsCommonConfig findByConfCode(String confCode);

    List<BsCommonConfig> findByConfCodeIn(List<String> confCodes);

    void deleteByConfCodeIn(List<String> confCodes);

    /**
     * The new value comes first and the code that selects the row comes second.
     */
    void updateConfigByCode(String confValue, String confCode);
}
