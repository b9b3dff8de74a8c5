/*
 * Holds one process-wide map from error code to message text. Class initialization loads the
 * error-common properties before any static method can reach the map. cacheErrorMessages then
 * merges further files, so entries loaded later replace defaults that share a key.
 */
package com.brabenor.csf.common.exception;

import com.brabenor.csf.common.util.ResourceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.ClassUtils;

/**
 * 
 * 加载错误码 <br> 
 *
 */
@Configuration
public class ErrorMessageSource {

    private static final Logger logger = LoggerFactory.getLogger(ErrorMessageSource.class);

    /**
     * CSF提供的默认异常Code编码，不影响业务系统通过注解扩展自己项目的异常编码
     */
    public static final String ERROR_FILE_BASE_NAME = "error-common";

    /**
     * ConcurrentHashMap allows concurrent reads during lookup, but it rejects null keys and values
     * in putAll.
     */
    private static final Map<String, Object> CACHE_ERROR_MESSAGES = new ConcurrentHashMap<String, Object>();

    static {
    	cacheErrorMessages(ResourceUtil.getProperties(ERROR_FILE_BASE_NAME, ClassUtils.getDefaultClassLoader()));
        logger.info("CSF ErrorMessageBundle Default [" + ERROR_FILE_BASE_NAME + "(.properties)] loaded Success !");
    }
    
    /**
     * 获取错误信息单例Map对象
     * 
     * @return
     */
    public static Map<String, Object> getCachedErrorMessages() {
        // Returns the live map rather than a copy, so a change made through it affects every later
        // lookup.
        return CACHE_ERROR_MESSAGES;
    }

    /**
     * 缓存错误信息
     * 
     * @param errorFileMap
     */
    public static void cacheErrorMessages(final Map<String, Object> errorFileMap) {
        CACHE_ERROR_MESSAGES.putAll(errorFileMap);
    }

}
