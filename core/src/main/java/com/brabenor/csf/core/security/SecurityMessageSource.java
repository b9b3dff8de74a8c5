/*
 * Resource-bundle message source for security texts under the
 * com.brabenor.csf.core.security.messages base name; getAccessor wraps a new instance on every
 * call.
 */
package com.brabenor.csf.core.security;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Spring Security 本地化包.
 *
 */
public class SecurityMessageSource extends ResourceBundleMessageSource {
    public SecurityMessageSource() {
        setBasename("com.brabenor.csf.core.security.messages");
    }


    public static MessageSourceAccessor getAccessor() {
        return new MessageSourceAccessor(new SecurityMessageSource());
    }
}
