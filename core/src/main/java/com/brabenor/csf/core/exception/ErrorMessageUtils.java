package com.brabenor.csf.core.exception;

import com.brabenor.csf.core.context.SpringContext;

import java.text.MessageFormat;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 错误信息工具类.
 */
public class ErrorMessageUtils {

    /**
     * 通过异常码获取异常消息.
     *
     * @param errCode 异常码
     * @param params  异常参数
     * @return 异常消息
     */
    public static String getErrorMessage(String errCode, String[] params) {
    	// Message templates come from the ExceptionMessage bean, so an implementation must be
    	// registered in the Spring context; without one this throws IllegalStateException.
    	ExceptionMessage exceptionMessage = SpringContext.getBean(ExceptionMessage.class);
    	if (ObjectUtils.isEmpty(exceptionMessage)) {
    		throw new IllegalStateException("CSF: Please configure the implementation of the ExceptionMessage interface and set up the implementation class managed by SpringIOC.");
    	}
        String errMsg = exceptionMessage.getMessage(errCode);

        // A null params array returns the template unchanged. Otherwise MessageFormat fills the
        // placeholders, e.g. "File {0} missing" with ["a.txt"] gives "File a.txt missing". A
        // single quote in a template escapes text for MessageFormat.
        return StringUtils.isEmpty(params) ?
                errMsg : MessageFormat.format(errMsg, params);
    }

    /**
     * 通过异常码获取异常消息.
     *
     * @param errCode 异常码
     * @return 异常消息
     */
    public static String getErrorMessage(String errCode) {
        return getErrorMessage(errCode, null);
    }

}
