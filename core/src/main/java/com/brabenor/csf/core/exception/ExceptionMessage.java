/*
 * Supplies the message template for an error code; ErrorMessageUtils fetches the implementation
 * from the Spring context.
 */
package com.brabenor.csf.core.exception;

/**
 * 异常消息信息接口.
 */
public interface ExceptionMessage {

    String getMessage(String errCode);
    
}
