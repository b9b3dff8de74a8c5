package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Every call returns a JSONObject. The setters, the whitelist edits and the code replacement all
 * take their input as a JSONObject.
 */
public interface ShieldService {

    /**
     * 查看屏蔽的网段信息
     *
     * @return
     */
    JSONObject getShieldInfo();

    /**
     * 查看屏蔽功能状态
     *
     * @return
     */
    JSONObject getShieldStatus();

    /**
     * 显示白名单信息
     *
     * @return
     */
    JSONObject getWhiteList();

    /**
     * 查看操作记录
     *
     * @return
     */
    JSONObject getShieldLog();

    /**
     * 设置屏蔽开关
     *
     * @return
     */
    JSONObject setShieldEnable(JSONObject params);

    /**
     * 设置激活倒计时时长
     *
     * @return
     */
    JSONObject setActivateTimeout(JSONObject params);

    /**
     * 激活码替换
     *
     * @return
     */
    JSONObject updatePasswd(JSONObject params);

    /**
     * 添加白名单
     *
     * @return
     */
    JSONObject addWhiteList(JSONObject params);

    /**
     * 删除白名单
     *
     * @return
     */
    JSONObject delWhiteList(JSONObject params);

    /**
     * 编辑白名单
     *
     * @return
     */
    JSONObject editWhiteList(JSONObject params);
}
