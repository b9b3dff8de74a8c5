package com.brabenor.csf.common.service;

import com.alibaba.fastjson.JSONObject;
import com.brabenor.csf.data.entity.BsCommonConfig;

import java.io.IOException;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Configs can be looked up by id or by code. getAllConfigMap and getLoginIpConf return maps keyed
 * by String. The new value for edit is passed as a plain string.
 */
public interface ConfigService {

    /**
     * 根据id获取系统参数
     * @param id
     * @return
     */
    BsCommonConfig getByConfigId(String id);

    /**
     * 根据参数名获取系统参数
     * @param configCode
     * @return
     */
    BsCommonConfig getByConfigCode(String configCode);

    /**
     * 获取所有系统参数列表
     * @return
     */
    Iterable<BsCommonConfig> getAllConfigs();

    /**
     * 查询所以系统参数，返回Map
     * @return
     */
    Map<String, BsCommonConfig> getAllConfigMap();

    void edit(String configValue, String configCode);

    /**
     * 保存系统参数
     * @param commonConfig
     */
    void save(BsCommonConfig commonConfig);

    /**
     * 保存登录IP限制配置
     * @param params
     */
    void saveLoginIpConf(Map<String, Object> params);

    /**
     * 查询登录IP限制配置
     * @return
     */
    Map<String, BsCommonConfig> getLoginIpConf();

    /**
     * 校验IP是否允许登录
     * @param ip
     * @return ture|false
     */
    boolean checkIpIsAllowed(String ip);

    /**
     * 查询密码设置参数
     * @return
     */
    JSONObject getPwdConfig();

    /**
     * 导入ssl文件
     * @param file
     * @throws IOException
     */
    void uploadSslFile(MultipartFile file) throws IOException;
}
