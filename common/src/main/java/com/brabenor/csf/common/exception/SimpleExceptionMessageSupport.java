/*
 * Resolves an error code to message text for the core ExceptionMessage contract. The code is first
 * looked up in ErrorMessageSource's cache, and a missing or empty entry yields "{0}". Text that
 * I18nMessageUtil.getKey returns unchanged is sent back as is. Otherwise the returned key is
 * resolved through Spring's MessageSource for the current thread's locale from
 * LocaleContextHolder.
 */
package com.brabenor.csf.common.exception;

import com.brabenor.csf.common.util.I18nMessageUtil;
import com.brabenor.csf.core.exception.ExceptionMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 简单消息解析<br>
 * 
 *
 */
@Component
public class SimpleExceptionMessageSupport implements ExceptionMessage {

    /**
     * Spring自带的消息来源
     */
    @Autowired
    private MessageSource messageSource;

    @Override
    public String getMessage(String errCode) {
        String errMsg = (String) ErrorMessageSource.getCachedErrorMessages().get(errCode);
        if (!StringUtils.isEmpty(errMsg)) {
            // Equality between the returned key and the raw text marks the text as plain, not an
            // i18n reference.
            String i18nKey = I18nMessageUtil.getKey(errMsg);
            // 非国际化信息直接返回
            if (i18nKey.equals(errMsg)) {
                return errMsg;
            }
            // 国际化信息处理
            errMsg = messageSource.getMessage(i18nKey, null, LocaleContextHolder.getLocale());
        } else {
            // The literal "{0}" is returned for codes with no cached text.
            return "{0}";
        }
        return errMsg;
    }

}
