package com.brabenor.csf.common.support;

/**
 * 菜单表之外、在日志中作为菜单编码使用的模块
 */
public enum ExtraMenuCodeEnum {

    /**
     * 登录（LoginSuccessHandler、LoginFailureHandler记录的日志）
     */
    LOGIN("@login", "登录"),
    /**
     * 系统激活（ActivationController记录的日志）
     */
    ACTIVATION("activation", "系统激活"),
    /**
     * 系统信息（SystemInfoController记录的日志）
     */
    SYSTEM_INFO("systemInfoManage", "系统信息");

    private final String code;

    /**
     * A plain name, or an "i18n{key}" message key resolved in the current locale.
     */
    private final String name;

    ExtraMenuCodeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
