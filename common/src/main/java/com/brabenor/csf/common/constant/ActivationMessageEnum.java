/*
 * Pairs each short activation-step code with a message key. The get method finds a constant by its
 * code by scanning values() in declaration order.
 */
package com.brabenor.csf.common.constant;

/**
 * ActivationMessageEnum 激活时候message 的枚举类
 */
public enum ActivationMessageEnum {

    CSF_AUTH_MSG_UPFILE("upFile", "auth.msg.upload.file"),
    CSF_AUTH_MSG_PRODUCT_INSTALL_KEY("productInstallkey", "auth.msg.create.installkey"),
    CSF_AUTH_MSG_READ_FILE("readFile", "auth.msg.read.file"),
    CSF_AUTH_MSG_PARSE_FILE("parseFile", "auth.msg.parse.activation.file"),
    CSF_AUTH_MSG_CHECKINFO("checkInfo", "auth.msg.check.activation.info"),
    CSF_AUTH_MSG_ACTIVE_SUCCESS("activateSuccess", "auth.msg.active.success"),

    CSF_AUTH_MSG_CONNECT_SERVER("connectServer", "auth.msg.connect.server"),
    CSF_AUTH_MSG_CONNECT_SERVER_SUCCESS("connectServerSuceess", "auth.msg.connect.server.success"),
    CSF_AUTH_MSG_INIT("init", "auth.msg.init"),
    CSF_AUTH_MSG_CHECK_ACTIVE_LOG("checkActivateLog", "auth.msg.check.active.log"),
    CSF_AUTH_MSG_USABLE_TIME_LIMIT("usableTimeLimit", "auth.msg.limit"),
    CSF_AUTH_MSG_SECOND("second", "auth.msg.second"),
    CSF_AUTH_MSG_MIUNTE("minute", "auth.msg.minute"),
    CSF_AUTH_MSG_HOUR("hour", "auth.msg.hour"),
    CSF_AUTH_MSG_DAY("day", "auth.msg.day"),
    CSF_AUTH_MSG_ONSTAR("onstar", "auth.msg.onstar"),
    CSF_AUTH_MSG_RELEASE("release", "auth.msg.release");

    /**
     * The constructor overwrites both field initializers, so every constant holds the pair given
     * in its declaration.
     */
    private String code = "";

    private String desc = null;

    ActivationMessageEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Matches with equals on the stored code, so the lookup is case-sensitive: get("day") returns
     * CSF_AUTH_MSG_DAY, while get("Day"), an unknown code or null returns null rather than
     * throwing.
     */
    public static ActivationMessageEnum get(String code) {
        for (ActivationMessageEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return this.code;
    }

    public String getDesc() {
        return this.desc;
    }

}
