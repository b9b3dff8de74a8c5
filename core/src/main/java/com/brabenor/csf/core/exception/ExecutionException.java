/*
 * Runtime exception that carries a region code, an error code, format parameters and a message
 * resolved when it is built. Every code-based constructor leads to the three-argument one, which
 * gets the message through ErrorMessageUtils and therefore needs an ExceptionMessage bean in
 * Spring. That constructor also logs the code and message at error level.
 */
package com.brabenor.csf.core.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 统一异常.
 */
public class ExecutionException extends RuntimeException {

    private static final long serialVersionUID = -4065671553253180341L;

    private static final Logger logger = LoggerFactory.getLogger(ExecutionException.class);

    private String regionCode;
    private String errCode;
    private String errMsg;
    private String[] params;

    /**
     * Wraps only a cause, so no message lookup or logging happens and the code fields stay null.
     */
    public ExecutionException(Throwable cause) {
        super(cause);
    }

    /**
     * Without an explicit region, the region is the first character of the code; for example,
     * "101010" gives region "1". An empty code makes substring throw.
     */
    public ExecutionException(String code) {
    	this(code.substring(0, 1), code, null);
    }

    public ExecutionException(String code, String... params) {
        this(code.substring(0, 1), code, params);
    }

    public ExecutionException(String regionCode, String code) {
    	this(regionCode, code, null);
    }

    public ExecutionException(String regionCode, String code, String... params) {
    	Assert.notNull(code,"The regionCode must not be null!");
    	Assert.notNull(code,"The code must not be null!");
    	
    	this.regionCode = regionCode;
        this.params = params;
        this.errCode = code;
        this.errMsg = ErrorMessageUtils.getErrorMessage(errCode, params);

        logger.error("CSF: ExecutionException, Error Code: {}>>> Message: {}", errCode, errMsg);
    }
    
    public String getRegionCode() {
        return regionCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String[] getParams() {
        return params;
    }

}
