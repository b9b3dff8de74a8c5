/*
 * Declares a single paged query over admin_log entries, returned as a JSONObject.
 */
package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.support.RequestParam;

public interface LogService {
    /**
     * 分页获取admin_log列表信息
     * @param param
     * @return
     */
    JSONObject getPageList(RequestParam param);

}
