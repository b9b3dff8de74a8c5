package com.brabenor.csf.common.exception;

/**
 * 异常页面异常
 * 
 *
 */
public final class ErrorPageException extends AppException {

    private static final long serialVersionUID = -5243606899001151990L;

    /**
     * 异常页面异常, 级别为"错误"
     * 
     * @param errCode 错误编码
     */
    public ErrorPageException(String errCode) {
        // The level is always ERROR, and AppExceptionMapper sends this type to the error page
        // rather than the JSON handler. The module code is the first character of errCode, so
        // errCode must not be empty.
        this(errCode.substring(0, 1), errCode);
    }

    /**
     * 异常页面异常, 级别为"错误"
     * 
     * @param errCode 错误编码
     * @param msgArray 错误消息参数
     */
    public ErrorPageException(String errCode, String[] msgArray) {
        this(errCode.substring(0, 1), errCode, msgArray);
    }

    /**
     * 异常页面异常, 级别为"错误"
     * 
     * @param modelCode 模块码
     * @param errCode 错误编码(不含模块码)
     */
    public ErrorPageException(String modelCode, String errCode) {
        super(Level.ERROR, modelCode, errCode);
    }

    /**
     * 异常页面异常, 级别为"错误"
     * 
     * @param modelCode 模块码
     * @param errCode 错误编码(不含模块码)
     * @param msgArray 错误消息参数
     */
    public ErrorPageException(String modelCode, String errCode, String[] msgArray) {
        super(Level.ERROR, modelCode, errCode, msgArray);
    }

}
