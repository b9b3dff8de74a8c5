package com.brabenor.csf.common.api;

/**
 * 深蓝平台API
 */
public interface CsfApi {
    /**
     * 初始化数据
     */
    void initData();
}
