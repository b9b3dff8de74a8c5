/*
 * Persists and queries BsCommonUser rows for the JPA profiles, mixing derived finders with JPQL
 * bulk updates for login bookkeeping, passwords, profile fields and status. The bulk updates
 * bypass the persistence context, so a BsCommonUser already loaded in the same context keeps its
 * old values until reloaded. Their positional parameters bind in argument order, so reordering a
 * method's parameters silently swaps columns. The two login updates roll back on any Exception,
 * checked ones included, while the others roll back only on unchecked exceptions.
 */
package com.brabenor.csf.data.repo.jpa;

import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Profile;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 用户表
 **/
@Profile({"mysql","h2","oracle","sqlite","hsql"})
public interface JpaCommonUserRepository extends BsCommonUserRepository {
    /**
     * 更新用户登录时间和登录失败次数
     * @param lastLoginTime
     * @param failureTimes
     * @param userId
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(value = "update BsCommonUser t set t.lastLoginTime = ?1, t.loginFaliureTimes = ?2 where t.id = ?3")
    void updateLoginTime(Date lastLoginTime, Integer failureTimes, String userId);

    /**
     * 更新用户登录时间、登录失败次数和状态
     * @param lastLoginTime
     * @param loginFaliureTimes
     * @param status
     * @param userId
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Modifying
    @Query(value = "update BsCommonUser t set t.lastLoginTime = ?1, t.loginFaliureTimes = ?2, t.status = ?3 where t.id = ?4")
    void updateLoginTimeAndStatus(Date lastLoginTime,Integer loginFaliureTimes, String status,String userId);

    /**
     * 根据用户名查询用户
     */
    @Override
    BsCommonUser findByUserName(String userName);

    // Derived lookup by phone; a null argument matches IS NULL, and more than one match throws
    // IncorrectResultSizeDataAccessException rather than picking one.
    @Override
    BsCommonUser findByPhone(String phone);

    // Same single-result rule as the phone lookup: zero matches give null, several throw.
    @Override
    BsCommonUser findByMail(String mail);

    // Returns every user whose id differs from the argument.
    @Override
    List<BsCommonUser> findByIdNot(String id);

    // Runs the Specification as the WHERE clause plus a separate count query so the Page knows its
    // total.
    @Override
    Page<BsCommonUser> findAll(Specification<BsCommonUser> specification, Pageable pageable);

    /**
     * 修改密码
     * @param password
     * @param userId
     *
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "update BsCommonUser set password=?1 where id = ?2")
    void editPassword(String password, String userId);

    /**
     * 修改用户自己信息
     * @param phone
     * @param alias
     * @param modifyUser
     * @param modifyTime
     * @param userId
     *
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "update BsCommonUser set phone=?1 , alias = ?2 ,modifyUser =?3,modifyTime=?4 where id = ?5")
    void editUserInfo(String phone, String alias, String modifyUser, Date modifyTime, String userId);

    /**
     * 批量删除用户信息
     * @param ids
     */
    @Override
    void deleteByIdIn(List<String> ids);


    // Bulk status write by id; an unknown id updates zero rows without error, and entities already
    // loaded are not refreshed.
    @Override
    @Transactional
    @Modifying
    @Query(value = "update BsCommonUser set status=?1 where id=?2")
    void editStatusById(String status,String id);
}
