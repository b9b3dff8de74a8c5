/*
 * Lists available server ip addresses with their details and changes the server ip from a
 * parameter map, returning success.
 */
package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface ServerIpService {

    /**
     * 获取所有可用的ip及其相关信息
     * @return
     */
    List<JSONObject> getAllNetworkInfo();

    /**
     * 修改ip
     * @param paramMap
     * @return
     */
    boolean editServerIp(Map<String, Object> paramMap);
}
