/*
 * Lists the application error codes as six-digit strings returned through ResCode.code(). Every
 * code here starts with "2". So the AppException constructors that take only a code, and derive
 * the region from its first character, give region "2" for all of them. The codes are grouped by
 * prefix: 2000xx general, 2001xx account lookup and SMS, 21xxxx user, role, permission, dictionary
 * and shield errors, and 212001. SimpleExceptionMessageSupport turns a code into text by looking
 * up the string it is given in the cached error properties.
 */
package com.brabenor.csf.common.exception;

import com.brabenor.csf.core.response.ResCode;

/**
 * 通用错误Code
 * 
 */
public enum CommonErrorCode implements ResCode {

    COMMON_EXCEPTION("200000"),

    REQUIRED_ARGUMENT("200001"),

    INVALID_FORMAT("200002"),

    /**
     * USER_NON_EXISTS (200101) and USER_NOT_EXISTS (210107) are distinct codes and can map to
     * different message entries.
     */
    USER_NON_EXISTS("200101"),

    PHONE_NON_EXISTS("200102"),

    ERR_VERIFICATION_CODE("200103"),

    SMS_SEND_EXCEPTION("200104"),

    /**
     * These two codes sit apart from the 2001xx block but share its "2009" range prefix.
     */
    CSF_AUTH_MSG_ACTIVE_ERROR("200954"),

    CSF_AUTH_MSG_ACTIVE_SSL_ERROR("200955"),
    /**
     * 用户名重复
     */
    USER_NAME_CONFLICT("210101"),
    /**
     * 密码错误
     */
    PASSWORD_INCORRECT("210102"),

    /**
     * 原密码错误
     */
    ORIGINAL_PASSWORD_INCORRECT("210103"),

    /**
     * 用户无法删除
     */
    USER_CANNOT_DELETE("210104"),

    /**
     * 用户信息不完整
     */
    USER_INFO_INCOMPLETE("210105"),
    /**
     * 无效识别号(主机)
     */
    INVALID_IDENTIFICATE_NUMBER("210106"),
    /**
     * 用户不存在
     */
    USER_NOT_EXISTS("210107"),
    /**
     * 手机号重复
     */
    PHONE_CONFLICT("210108"),
    /**
     * email重复
     */
    EMAIL_CONFLICT("210109"),

    /**
     * 角色名重复
     */
    ROLE_CONFLICT("210201"),
    /**
     * 角色无法删除
     */
    ROLE_CANNOT_DELETE("210202"),

    /**
     * 权限码重复
     */
    PERMISSION_CONFLICT("210301"),
    /**
     * 字典码重复
     */
    DICT_CODE_CONFLICT("210801"),
    /**
     * 请求服务发生异常
     */
    SHIELD_SO_INTERFACE_ERROR("211001"),
    /**
     * 未找到探针so文件
     */
    SHIELD_NOT_FOUND_SO("211002"),
    /**
     * 白名单不能为空
     */
    SHIELD_WHITE_LIST_CANNOT_BE_NULL("211003"),
    /**
     * 添加到白名单失败
     */
    SHIELD_ADD_WHITE_LIST_FAILED("211004"),
    /**
     * 修改到白名单失败
     */
    SHIELD_EDIT_WHITE_LIST_FAILED("211005"),
    /**
     * 删除白名单失败
     */
    SHIELD_DELETE_WHITE_LIST_FAILED("211006"),
    /**
     * 修改接口验证密码失败
     */
    SHIELD_EDIT_PASSWORD_FAILED("211007"),
    /**
     * 修改接口验证密码为空
     */
    SHIELD_PASSWORD_CANNOT_BE_NULL("211008"),
    /**
     * 失效时间不能为空
     */
    SHIELD_OUT_TIME_CANNOT_BE_NULL("211009"),
    /**
     * 内容不能为空
     */
    SHIELD_PARAMS_CANNOT_BE_NULL("211010"),
    /**
     * 设置探针启动或停止失败
     */
    SHIELD_SET_SHIELD_START_OR_STOP_FAILED("211011"),

    /**
     * The semicolon ends the constant list, so new codes must be added before this line.
     */
    EXPLORATION_NONSUPPORT_WINDOW("212001");

    /**
     * Set once by the constructor and only read by code(). Nothing checks that the strings are
     * unique, so a repeated string would make two constants share one message entry.
     */
    private String code;

    CommonErrorCode(final String code) {
        this.code = code;
    }

    /**
     * Implementing ResCode lets these constants be passed wherever the core layer expects a
     * response code.
     */
    @Override
    public String code() {
        return this.code;
    }
}
