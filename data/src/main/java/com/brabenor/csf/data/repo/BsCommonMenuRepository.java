/*
 * Queries BsCommonMenu rows by status, combined with a URL presence check, an id exclusion set, a
 * single id or a sort order. It also declares a lookup that takes a parent id. It is marked
 * @NoRepositoryBean, so only a sub-interface becomes a bean.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonMenu;

import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Sort;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.PagingAndSortingRepository;

@NoRepositoryBean
public interface BsCommonMenuRepository extends PagingAndSortingRepository<BsCommonMenu, String> {

    /**
     * Matches only menus whose menuUrl is set, in addition to the status filter.
     */
    List<BsCommonMenu> findByStatusAndMenuUrlNotNull(String status);

    List<BsCommonMenu> findByStatusAndIdNotIn(String status, Set<String> ids);

    /**
     * Returns null when no menu has both this status and id.
     */
    BsCommonMenu findByStatusAndId(String status, String id);

    List<BsCommonMenu> findByStatus(String status, Sort sort);

    void deleteByIdIn(List<String> menuIds);

    /**
     * Takes a parent id and returns a single String, not an entity.
     */
    String queryMaxMenuId(String parentId);

}
