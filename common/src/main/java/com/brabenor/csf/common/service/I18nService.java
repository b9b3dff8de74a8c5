package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;

/**
 * Returns every front-end message for the given model name.
 */
public interface I18nService {

    /**
     * 根据不同国际化获取对应前端所有语言信息
     * @return
     */
    JSONObject getMessages(String modelName);
}
