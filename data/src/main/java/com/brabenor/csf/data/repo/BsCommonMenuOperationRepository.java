/*
 * Reads and deletes BsCommonMenuOperation rows by their menu id or operation id, singly or in
 * batches. Because it is a @NoRepositoryBean, a sub-interface supplies the working bean.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonMenuOperation;

import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

@NoRepositoryBean
public interface BsCommonMenuOperationRepository extends PagingAndSortingRepository<BsCommonMenuOperation, String> {

    List<BsCommonMenuOperation> findByMenuId(String menuId);

    List<BsCommonMenuOperation> findByMenuIdIn(List<String> menuIds);

    List<BsCommonMenuOperation> findByOperationIdIn(List<String> operationIds);

    /**
     * A derived delete removes each matching entity through the persistence context and needs a
     * running transaction.
     */
    void deleteByMenuIdIn(List<String> menuIds);

    void deleteByMenuId(String menuId);
}
