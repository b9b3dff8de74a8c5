package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.entity.BsCommonRole;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.support.RequestParam;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The check methods return true when the value is free and false when it is taken, despite names
 * like checkUserNameExist. The phone and email checks also take a user, which the other overloads
 * do not. findAll puts users with sort value 0 first. deleteUserByIds takes its ids in a single
 * String. editStatusByIds accepts any number of ids, including none. getOnlineUserIpMap covers
 * only users who are online and not hot standby. It returns a map keyed by login ip plus user
 * info, and each value is a list of objects with a name field. setUserOutline logs the user out
 * of every session opened from the given ip.
 */
public interface UserService {

    /*
    根据请求条件获取分页后的用户信息
     */
    JSONObject getPageList(RequestParam requestParam);

    /**
     * 获取数据库中所有的用户信息
     * @return 排序值为0的用户信息放在列表首位
     */
    Iterable<BsCommonUser> findAll();

    /**
     * 根据ID查找用户信息
     *
     * @param id
     * @return
     */
    BsCommonUser getUserById(String id);

    /**
     * 根据用户名查找用户信息
     *
     * @param userName 唯一校验用户信息
     * @return
     */
    BsCommonUser getUserByName(String userName);

    /**
     * 编辑用户基本信息
     * @param entity
     */
    BsCommonUser editUser(BsCommonUser entity);

    /**
     * 更新用户所有信息
     * @param user
     */
    void editUserInfo(BsCommonUser user);

    /**
     * 更新登录用户密码信息
     * @param user
     */
    void editPwdMap(BsCommonUser user);

    /**
     * 根据邮箱重置用户密码
     * @param user
     */
    void resetPwdMap(BsCommonUser user);

    /**
     * 添加用户基本信息
     * @param entity
     */
    BsCommonUser addUser(BsCommonUser entity);

    /**
     * 添加用户并绑定用户的角色
     * @param paramMap
     * @return
     */
    BsCommonUser addUserAndSetRole(Map<String, Object> paramMap);

    /**
     * 根据ID删除用户基本信息
     *
     * @param userIds
     * @return
     */
    boolean deleteUserByIds(String userIds);

    /**
     * 切换用户角色信息
     * @param requestParam
     */
    void changeRole(JSONObject requestParam);

    /**
     * 根据用户名唯一性校验
     * @param userName
     * @return false 重名；true 不重名
     */
    boolean checkUserNameExist(String userName);

    /**
     * 手机号码唯一性校验
     * @param phone
     * @return false 重名；true 不重名
     */
    boolean checkUserPhoneExits(String phone);

    /**
     * 手机号码唯一性校验
     * @return false 重名；true 不重名
     */
    boolean checkUserPhoneExits(BsCommonUser user);

    /**
     * 邮箱唯一性校验
     * @param email
     * @return false 重名；true 不重名
     */
    boolean checkUserEmailExits(String email);

    /**
     * 邮箱唯一性校验
     * @return false 重名；true 不重名
     */
    boolean checkUserEmailExits(BsCommonUser user);

    /**
     * 获取内存中缓存的用户使用情况
     * @return
     */
    Map<String, List<String>> getUserOnlineInfo();

    /**
     * 根据用户Id获取用户关联的角色
     * @param userId
     * @return
     */
    List<BsCommonRole> getRoleListByUserId(String userId);

    /**
     * 根据用户名获取用户对应的角色，计算组织架构需要
     * @param userName
     * @return
     */
    List<BsCommonRole> getRoleListByUserName(String userName);

    /**
     * 获取当前登陆的用户信息
     * @return
     */
    JSONObject getLoginUserInfo();

    /**
     * 根据用户id获取用户名
     * @param userId
     * @return
     */
    String getUserNameById(String userId);


    /**
     * 批量更新用户状态
     * @param status 需要更新的状态值
     * @param ids 需要更新的用户的id
     */
    void editStatusByIds(String status, String... ids);

    /**
     * @return 当前在线且非热备的ip和登录用户名的map集合，格式：{ "登录用户的ip--相关用户信息" : [{"name":"登录用户的用户名"}] }
     */
    JSONObject getOnlineUserIpMap();
    /**
     * 获取用户浏览器来源地址
     * @param session
     * @return
     */
    String getLocalIp(HttpSession session);

    /**
     * 设置用户下线，并记录操作记录
     *
     * @param userName
     * @param ip
     */
    void setUserOutline(String userName, String ip);
}
