/*
 * Each call reads the Authentication from Spring Security's SecurityContextHolder, so the results
 * belong to whatever thread is making the call.
 */
package com.brabenor.csf.core.context;

import com.brabenor.csf.core.security.SecurityUser;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 当前登录用户信息
 */
public class UserContext {

    private static Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /**
     * @return 当前登录用户, 未登录(或匿名)时为null
     */
    public static SecurityUser getCurrentUser() {
        Authentication authentication = getAuthentication();
        // Principals that are not a SecurityUser, such as the string of an anonymous login, give
        // null.
        if (authentication != null && authentication.getPrincipal() instanceof SecurityUser) {
            return (SecurityUser) authentication.getPrincipal();
        }
        return null;
    }

    /**
     * @return 当前登录用户名, 无认证信息时为null
     */
    public static String getCurrentUserName() {
        Authentication authentication = getAuthentication();
        // Any authentication, anonymous ones included, returns its name here rather than null.
        return authentication == null ? null : authentication.getName();
    }

    /**
     * @return 当前登录用户的权限(角色)
     */
    public static Collection<? extends GrantedAuthority> getCurrentUserAuthorities() {
        Authentication authentication = getAuthentication();
        // Returns an empty list rather than null, so callers can loop over it without a null
        // check.
        return authentication == null ? Collections.emptyList() : authentication.getAuthorities();
    }
}
