/*
 * Maintains menu-to-operation link rows for the JPA profiles, finding them by menu or operation
 * ids and deleting them by menu.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonMenuOperation;
import com.brabenor.csf.data.repo.BsCommonMenuOperationRepository;

import java.util.List;

import org.springframework.context.annotation.Profile;

/**
 * @description: 菜单-用户操作关联表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonMenuOperationRepository extends BsCommonMenuOperationRepository {

    @Override
    List<BsCommonMenuOperation> findByMenuId(String menuId);

    @Override
    List<BsCommonMenuOperation> findByMenuIdIn(List<String> idlist);

    @Override
    List<BsCommonMenuOperation> findByOperationIdIn(List<String> idlist);


    // Derived deletes load the matching links and remove each one, so they need an active
    // transaction from the caller.
    @Override
    void deleteByMenuIdIn(List<String> menuIds);

    @Override
    void deleteByMenuId(String id);
}
