/*
 * Reads and updates BsCommonUser rows: lookups by name, phone or mail, Specification paging, and
 * targeted updates of login data, password, profile fields and status. It extends both
 * CrudRepository and JpaSpecificationExecutor. As a @NoRepositoryBean, it works only through a
 * sub-interface.
 */
package com.brabenor.csf.data.repo;

import com.brabenor.csf.data.entity.BsCommonUser;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BsCommonUserRepository extends CrudRepository<BsCommonUser, String>, JpaSpecificationExecutor<BsCommonUser> {

    /**
     * Parameter order is login time, count, then the id of the user to update.
     */
    void updateLoginTime(Date loginTime, Integer count, String id);

    /**
     * Same as updateLoginTime, with a status placed before the user id.
     */
    void updateLoginTimeAndStatus(Date loginTime, Integer count, String status, String id);

    /**
     * Single-result lookups like this return null on no match and throw if several users share the
     * value.
     */
    BsCommonUser  findByUserName(String userName);

    BsCommonUser findByPhone(String phone);

    BsCommonUser findByMail(String mail);

    /**
     * Returns every user except the one with the given id.
     */
    List<BsCommonUser> findByIdNot(String sysUserId);

    /**
     * Same signature as the method inherited from JpaSpecificationExecutor.
     */
    Page<BsCommonUser> findAll(Specification<BsCommonUser> spec, Pageable pageable);

    void editPassword(String password, String userId);

    /**
     * Updates phone, alias, modifier and modification time for the user whose id comes last.
     */
    void editUserInfo(String phone, String alias, String modifyUser, Date modifyTime, String userId);

    void deleteByIdIn(List<String> ids);

    void editStatusById(String status, String id);
}
