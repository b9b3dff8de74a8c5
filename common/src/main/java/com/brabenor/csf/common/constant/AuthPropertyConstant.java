/*
 * Holds the parameters used to build activation requests as public static fields that are not
 * final, so any code can reassign them at run time.
 */
package com.brabenor.csf.common.constant;

public class AuthPropertyConstant {
    /**
     * Resolved when the class first loads, from the context class loader's classpath root; if
     * getResource returns null here, the class fails to initialise.
     */
    public static String WEB_INF_PATH = Thread.currentThread().getContextClassLoader().getResource("").getPath();
    public static String ACTIVATE_VN = "1.0.1";
    public static String ACTIVATE_PRODUCT_ID = "60";
    public static String ACTIVATE_EDITION = "1";
    public static String ACTIVATE_HV = "3";
    public static String CHARSET = "UTF-8";
    public static String LANGUAGE = "en_us";
    public static String SSL_ACTIVATE_URL = "https://activation.vendor.example/activation_online/?";
    public static String SSL_OFFLINE_ACTIVATE_URL_PRE = "https://activation.vendor.example/activation_manual/?";
    /**
     * Built once, at class load, from the fields above; it carries INSTALL_KEY and SN as literal
     * text, and reassigning those fields later leaves this string unchanged.
     */
    public static String SSL_OFFLINE_ACTIVATE_URL = SSL_OFFLINE_ACTIVATE_URL_PRE + "productid=" + ACTIVATE_PRODUCT_ID
            + "&edition=" + ACTIVATE_EDITION + "&vn=" + ACTIVATE_VN + "&install_key=INSTALL_KEY" + "&hv=" + ACTIVATE_HV
            + "&sn=SN" + "&lan=en_us";


    public static String ACTIVATE_HOST_NAME = "activation.vendor.example";
    public static String SYSTEM_PUBLISH_TIME = "2018年1月30日 20:00:00";
}
