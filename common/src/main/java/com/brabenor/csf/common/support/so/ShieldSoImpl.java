/*
 * Exposes the native shield functions as static methods over one JNA proxy, which is created when
 * the class is first initialized. The library is loaded only when os.name does not contain "win".
 * Otherwise the proxy stays null, and every method throws AppException with the
 * SHIELD_NOT_FOUND_SO code instead of calling out. Each wrapper passes its arguments through
 * unchanged and boxes the primitive result. The audit log needs a size query before the byte read.
 */
package com.brabenor.csf.common.support.so;

import com.brabenor.csf.common.exception.AppException;
import com.brabenor.csf.common.exception.CommonErrorCode;
import com.brabenor.csf.common.util.LibFileUtil;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.io.UnsupportedEncodingException;

/**
 * 猎豹盾so
 */
public class ShieldSoImpl {
    /**
     * All methods share this proxy, and nothing reassigns it after the static block; null means
     * the library was not loaded.
     */
    private static ShieldSo shieldSo;

    static {
    	String os = System.getProperty("os.name");
    	// The match is a case-insensitive substring test: "Linux" loads the library, "Windows 10"
    	// does not, and a null os.name also skips loading.
    	if ((os != null) && !(os.toLowerCase().contains("win"))) {
    		LibFileUtil.copyLibToJavaLibraryPath("/so", "libcsnacapi.so");
    		// This is set before the library is loaded, so that JNA converts String arguments and
    		// results with GBK.
    		System.setProperty("jna.encoding", "GBK"); // 设置JNA字符串编码
    		// JNA does not search java.library.path, where the library was just copied.
    		NativeLibrary.addSearchPath("csnacapi", LibFileUtil.getJavaLibraryPath());
    		// JNA resolves "csnacapi" to libcsnacapi.so. If the library cannot be loaded, the
    		// error escapes the static block and class initialization fails.
    		shieldSo = (ShieldSo) Native.loadLibrary("csnacapi", ShieldSo.class);
    	}
    }

    /**
     * 获取so版本号
     */
    public static String getVersion() {
    	// The same null guard opens every method, so a caller on an unsupported system gets
    	// AppException rather than a NullPointerException.
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_GetVersion();
    }

    /**
     * 连接猎豹盾
     */
    public static Boolean connect() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_Connect();
    }

    /**
     * 断开猎豹盾
     */
    public static Boolean disConnect() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_DisConnect();
    }

    /**
     * 开启/关闭 保护 设置保护开关
     */
    public static Boolean setEnable(boolean enable) {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_SetEnable(enable);
    }

    /**
     * 返回猎豹盾的状态
     */
    public static Integer getStatus() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_GetStatus();
    }

    /**
     * 设置猎豹盾 激活等待时间
     *
     * @param elapse 时间
     */
    public static void setActivateTimeout(int elapse) {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	shieldSo.CSS_SetActivateTimeout(elapse);
    }

    /**
     * 得到猎豹盾 激活等待时间
     */
    public static Integer getActivateTimeout() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_GetActivateTimeout();
    }

    /**
     * 重置密码
     *
     * @param oldPasswd 原密码
     * @param newPasswd 要设置的新密码
     */
    public static Boolean resetPasswd(String oldPasswd, String newPasswd) {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_ResetPasswd(oldPasswd, newPasswd);
    }

    /**
     * 查询白名单
     */
    public static String getWhiteList() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_GetWhiteList();
    }

    /**
     * 插入一个白名单
     *
     * @param wlist 白名单规则
     * @return 执行结果
     */
    public static Integer addWhiteList(String wlist) {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_AddWhiteList(wlist);
    }

    /**
     * 删除白名单
     *
     * @param wlist 白名单规则
     * @return 执行结果
     */
    public static Integer delWhiteList(String wlist) {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_DelWhiteList(wlist);
    }

    /**
     * 得到猎豹盾的相关日志
     */
    public static String getLog() {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	return shieldSo.CSS_GetLog();
    }

    /**
     * 得到审计日志 先取长度并申请内存 再读入字节数组 然后返回字符串
     */
    public static String getAuditLog() throws UnsupportedEncodingException {
    	if (shieldSo == null) {
    		throw new AppException(CommonErrorCode.SHIELD_NOT_FOUND_SO.code());
    	}
    	// The read takes two steps. The native side reports the byte length first, and the array
    	// is sized to it; for example, a size of 120 allocates 120 bytes that CSS_GetAuditLogByte
    	// then fills. A size of 0 or less returns an empty string without the second call.
    	int size = shieldSo.CSS_GetAuditLogByteSize();
    	if (size > 0) {
    		byte[] auditLogByteArray = new byte[size];
    		shieldSo.CSS_GetAuditLogByte(auditLogByteArray);
    		// Decoded as GBK, the device's charset, like the strings JNA converts; jna.encoding does
    		// not apply to this byte array.
    		return new String(auditLogByteArray, "GBK");
    	} else {
    		return "";
    	}
    }
}
