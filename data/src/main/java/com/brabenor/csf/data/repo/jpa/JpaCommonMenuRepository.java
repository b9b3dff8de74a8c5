/*
 * Queries and deletes BsCommonMenu rows for the JPA profiles, mostly filtered by status.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonMenu;
import com.brabenor.csf.data.repo.BsCommonMenuRepository;

import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

/**
 * @description: 菜单表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonMenuRepository extends BsCommonMenuRepository {

    // Keeps only menus with the given status that also have a non-null menuUrl.
    @Override
    List<BsCommonMenu> findByStatusAndMenuUrlNotNull(String status);

    @Override
    List<BsCommonMenu> findByStatusAndIdNotIn(String status, Set<String> ids);

    @Override
    BsCommonMenu findByStatusAndId(String status, String id);

    @Override
    List<BsCommonMenu> findByStatus(String status, Sort sort);

    @Override
    void deleteByIdIn(List<String> ids);


    // MAX over string ids compares lexicographically, so children 0101 and 0102 give 0102; with no
    // rows for the pid it returns null.
    @Override
    @Query(value = "SELECT MAX(id) as maxId FROM BsCommonMenu WHERE pid =?1")
    String queryMaxMenuId(String parentId);
}
