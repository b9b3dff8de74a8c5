package com.brabenor.csf.common.exception;

import com.brabenor.csf.core.exception.ExecutionException;

import org.springframework.util.Assert;

/**
 * 应用异常
 * 
 *
 */
public class AppException extends ExecutionException {

    private static final long serialVersionUID = -5243606899001151990L;

    /**
     * The level is returned to clients by AppExceptionMapper under the key "level".
     */
    public static enum Level {
        ERROR, WARN, INFO
    }

    private Level levelEnum;

    /**
     * 应用异常, 默认级别为"警告"
     * 
     * @param errCode 错误编码
     */
    public AppException(String errCode) {
        // The region code is the first character of errCode, so "210101" gives "2". An empty
        // errCode throws StringIndexOutOfBoundsException.
        this(Level.WARN, errCode.substring(0, 1), errCode);
    }

    /**
     * 应用异常, 默认级别为"警告"
     * 
     * @param regionCode 区域码
     * @param errCode 错误编码(不含区域码)
     */
    public AppException(String regionCode, String errCode) {
        // A call with exactly two Strings binds here rather than to the varargs constructor. The
        // second String is then taken as the error code, not as a message argument.
        this(Level.WARN, regionCode, errCode);
    }

    /**
     * 应用异常, 默认级别为"警告"
     * 
     * @param errCode 错误编码
     * @param msgArray 错误消息参数
     */
    public AppException(String errCode, String... msgArray) {
        // An explicit String array also binds here, and the region code is again the first
        // character of errCode.
        this(Level.WARN, errCode.substring(0, 1), errCode, msgArray);
    }

    /**
     * 应用异常, 默认级别为"警告"
     * 
     * @param regionCode 区域码
     * @param errCode 错误编码(不含区域码)
     * @param msgArray 错误消息参数
     */
    public AppException(String regionCode, String errCode, String... msgArray) {
        this(Level.WARN, regionCode, errCode, msgArray);
    }

    /**
     * 应用异常
     * 
     * @param levelEnum 异常级别
     * @param errCode 错误编码
     */
    public AppException(Level levelEnum, String errCode) {
        this(levelEnum, errCode.substring(0, 1), errCode, new String[] {});
    }

    /**
     * 应用异常
     * 
     * @param levelEnum 异常级别
     * @param regionCode 区域码
     * @param errCode 错误编码(不含区域码)
     */
    public AppException(Level levelEnum, String regionCode, String errCode) {
        this(levelEnum, regionCode, errCode, new String[] {});
    }

    /**
     * 应用异常
     * 
     * @param levelEnum 异常级别
     * @param errCode 错误编码
     * @param msgArray 错误消息参数
     */
    public AppException(Level levelEnum, String errCode, String... msgArray) {
        this(levelEnum, errCode.substring(0, 1), errCode, msgArray);
    }

    /**
     * 应用异常
     * 
     * @param levelEnum 异常级别
     * @param regionCode 区域码
     * @param errCode 错误编码(不含区域码)
     * @param msgArray 错误消息参数
     */
    public AppException(Level levelEnum, String regionCode, String errCode, String... msgArray) {
        super(regionCode, errCode, msgArray);
        // The check comes after super because super must come first. A null level throws
        // IllegalArgumentException.
        Assert.notNull(levelEnum, "The levelEnum must not be null!");
        this.levelEnum = levelEnum;
    }


    public Level getLevelEnum() {
        return levelEnum;
    }

}
