/*
 * Declares the native functions that JNA binds from the shield library. Each method maps to the
 * exported symbol of the same name, so renaming one breaks its binding. JNA converts String
 * arguments and results, while the audit log is read as raw bytes into a caller-sized array after
 * its length is queried.
 */
package com.brabenor.csf.common.support.so;

import com.sun.jna.Library;

/**
 * 猎豹盾so 接口定义
 */
public interface ShieldSo extends Library {
    public String CSS_GetVersion(); // 查询so的版本
    public boolean CSS_Connect();// 连接豹盾保护
    public boolean CSS_DisConnect();// 断开豹盾保护
    public boolean CSS_SetEnable(boolean enable);// 设置盾开关
    public int CSS_GetStatus();// 查询盾状态
    public void CSS_SetActivateTimeout(int timeout);// 设置激活等待时间
    public int CSS_GetActivateTimeout();// 查询激活等待时间
    public boolean CSS_ResetPasswd(String old_passwd, String newpasswd);// 重置密码 参数：old_passwd表示原密码，newpasswd表示要设置的新密码
    public String CSS_GetWhiteList();// 得到白名单
    public int CSS_AddWhiteList(String singWList);// 插入一条白名单规则
    public int CSS_DelWhiteList(String singWList);// 删除一条白名单规则
    public String CSS_GetLog();// 得到so日志
    public String CSS_GetAuditLog();// 得到审计日志
    public void CSS_GetAuditLogByte(byte[] auditlog_byte);// 将审计日志写入传入的字节数组
    public int CSS_GetAuditLogByteSize();// 得到审计日志的字节长度

}
