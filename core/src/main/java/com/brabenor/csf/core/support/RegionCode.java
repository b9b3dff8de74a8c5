/*
 * Defines prefix codes whose length gives their level, one character for a platform, two for a
 * subsystem and three for a module, and each code under a platform begins with that platform's
 * character, as 101 under CSF's 1.
 */
package com.brabenor.csf.core.support;

/**
 * 前缀值区域规划
 * <p>
 * （三位数，第一位为云服务平台，第二位为子系统，第三位为模块）
 */
public interface RegionCode {

    /**
     * 预留黄金位置
     */
    String SYS = "S";

    /**
     * 基础服务平台
     */
    String CSF = "1";

    /**
     * 基础服务平台-核心服务
     */
    String CSF_CORE_SECURITY = "101";
    /**
     * Core-service modules follow CSF_CORE_SECURITY's pattern of 1 plus two digits, here 102, 110
     * and 115.
     */
    String CSF_CORE_COMPILE = "102";
    String CSF_CORE_DATABASE = "110";
    String CSF_CORE_JOB = "115";

    /**
     * 基础服务平台-公共工具
     */
    String CSF_UTILS = "12";
    String CSF_UTILS_FILE = "123";
    String CSF_UTILS_REPORT = "124";

    /**
     * 基础服务平台-微服务公用载体
     */
    String CSF_COMMON = "2";

    /**
     * 基础支撑平台
     */
    String CSF_INTERFACE = "3";
    /**
     * Interface module codes extend CSF_INTERFACE's 3 with two digits, running 301 to 307.
     */
    String CSF_INTERFACE_CORE = "301";
    String CSF_INTERFACE_SYSLOG = "302";
    String CSF_INTERFACE_FLUME = "303";
    String CSF_INTERFACE_KAFKA = "304";
    String CSF_INTERFACE_SNMP = "305";
    String CSF_INTERFACE_WS = "306";
    String CSF_INTERFACE_FTP = "307";

    /**
     * 云管理平台
     */
    String SM = "4";
    /**
     * Management subsystem codes are 4 plus one digit; SM_IDP_DEVICE takes its own digit 48
     * instead of extending SM_IDP's 47.
     */
    String SM_BFC = "41";
    String SM_BAP = "42";
    String SM_TIP = "43";
    String SM_TSA = "44";
    String SM_OMA = "45";
    String SM_MDP = "46";
    String SM_IDP = "47";
    String SM_IDP_DEVICE = "48";
    String SM_PROJECT = "49";

    /**
     * 云运维平台
     */
    String PM = "5";
    String PM_RAS = "51";
    String PM_UPM = "52";
    String PM_PROJECT = "59";

    //模块号控制到二位：第一位为服务开头，第二位为级别。以确保不同类型的之间的相更独立
}
