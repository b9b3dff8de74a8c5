/*
 * Defines the core error codes as six-digit decimal strings and implements ResCode, so each
 * constant can be used wherever a response code is expected. The leading digits group the codes:
 * 101xxx covers authentication, verification and messaging; 102xxx covers general runtime
 * failures; 110xxx covers the database; 115xxx covers jobs; 120000 to 124xxx cover components,
 * files and reports; 130000 covers plugins. The string returned by code() is the same value that
 * get() matches against.
 */
package com.brabenor.csf.core.exception;

import com.brabenor.csf.core.response.ResCode;

/**
 * 核心异常码, 6位十进制编码<br>
 */
public enum CoreErrorCode implements ResCode {

    CORE_EXCEPTION("100000"),

    NON_AUTHENTICATION("101001"),
    REQ_URL_INVALID("101002"),

    BAD_CREDENTIALS("101010"),
    ACCOUNT_EXPIRED("101011"),
    CREDENTIALS_EXPIRED("101012"),
    ACCOUNT_DISABLED("101013"),
    ACCOUNT_LOCKING("101014"),
    ACCOUNT_LOCKED("101015"),

    // 非登录失败
    INVAID_VERIFY("101020"),

    // 发短信失败
    SEND_SMS_FAILED("101051"),
    SEND_SMS_EXCEED_MAX("101052"),
    // 发邮件失败
    SEND_EMAIL_FAILED("101053"),

    ILLEGAL_ARGUMENT("102001"),
    ERR_CONNECTION("102002"),
    OBJECT_CALL_ERROR("102003"),
    COMPILE_FAILED("102004"),
    INSTANTIATION_FAILED("102005"),
    ERR_CONNECTION_REFUSED("102006"),
    NO_SUCH_METHOD("102007"),
    RESOLVE_FAILED("102008"),

    DB_INIT_FAILED("110000"),
    DB_DDL_FAILED("110001"),
    DB_DML_FAILED("110002"),
    DB_ERR_CONNECTION("110010"),
    DB_ERR_PARAM("110011"),
    DB_ENCRYPT_FAILED("110012"),


    DB_NO_QUERIES("110101"),
    DB_QUERY_TOTAL_0("110102"),
    DB_QUERY_NON_EXISTS("110103"),

    JOB_START_FAILED("115001"),
    JOB_END_FAILED("115002"),
    JOB_NON_EXISTS("115003"),

    COMPONENT_INIT_FAILED("120000"),

    FILE_NON_EXISTS("123001"),
    FILE_DOWNLOAD_FAILED("123002"),
    FILE_UPLOAD_FAILED("123003"),
    FILE_CREATE_FAILED("123004"),
    FILE_READ_FAILED("123005"),

    REPORT_CREATE_FAILED("124001"),

    PLUGINS_EXCEPTION("130000"),
    ;

    private String code;

    CoreErrorCode(String code){
        this.code = code;
    }


    /**
     * 返回异常码
     * @return
     */
    @Override
    public String code() {
        return this.code;
    }

    /**
     * Scans every constant in declaration order and compares its stored string. For example,
     * get("110001") returns DB_DDL_FAILED, an unknown code returns null, and a null argument
     * throws NullPointerException because equals is called on it.
     */
    public CoreErrorCode get(String code){
        for(CoreErrorCode errorCode : CoreErrorCode.values()){
            if(code.equals(errorCode.code)){
                return errorCode;
            }
        }
        return null;
    }

}
