/*
 * Module names used as message file prefixes; each constant holds the lower-case prefix that
 * getName returns, e.g. APP yields app.
 */
package com.brabenor.csf.core.support;

/**
 * 国际化模块, 名称即消息文件名的前缀: i18n/{name}_{locale}.properties
 */
public enum ModelEnum {

    /** 基础框架公共模块 */
    COMMON("common"),
    /** 业务应用模块 */
    APP("app"),
    /** 未知模块 */
    ANONYMOUS("anonymous");

    private String name;

    ModelEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
