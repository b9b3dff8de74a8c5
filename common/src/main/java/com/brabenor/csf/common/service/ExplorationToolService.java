package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Each execute method starts a probe and returns a String. getExplorationInfo reads results by
 * exploreId. The telnet port is passed as a String.
 */
public interface ExplorationToolService {

    /**
     * 获取探测结果
     * @param exploreId
     * @return
     */
    JSONObject getExplorationInfo(String exploreId);

    /**
     * 开启ping探测
     * @param ip
     * @return
     */
    String executePing(String ip);

    /**
     * 开启traceroute探测
     * @param ip
     * @return
     */
    String executeTraceroute(String ip);

    /**
     * 开启telnet探测
     * @param ip
     * @param port
     * @return
     */
    String executeTelnet(String ip, String port);

    /**
     * 停止探测
     * @param id
     */
    void stopExplorationInfo(String id);
}
