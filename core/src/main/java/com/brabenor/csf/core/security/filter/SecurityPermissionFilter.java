/*
 * Enforces role requirements per request URL. It asks SecurityMetadataSourceService for the roles
 * a FilterInvocation needs, then passes them with the current Authentication to an affirmative
 * decision manager whose single RoleVoter matches role IDs without a prefix. A request attribute
 * marks the request as checked, so the decision runs at most once per request. Every path that
 * does not throw continues down the filter chain.
 */
package com.brabenor.csf.core.security.filter;

import com.brabenor.csf.core.security.SecurityMetadataSourceService;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterInvocation;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.GenericFilterBean;

/**
 * 权限判断过滤器(位于FilterSecurityInterceptor之前)。
 * <p>
 * 请求地址所需的角色取自 {@link SecurityMetadataSourceService}; 不需要角色的地址直接放行,
 * 否则用户须拥有其中之一的角色(权限名即角色ID), 不然抛出AccessDeniedException(由
 * ExceptionTranslationFilter转为403, 或对匿名用户转到登录页)。
 */
@Component
public class SecurityPermissionFilter extends GenericFilterBean {

    /**
     * 作为Filter Bean它也会被注册到Servlet容器, 此标记使每个请求只判断一次(在安全过滤链内);
     * 安全过滤链忽略的地址没有认证信息, 不做判断。
     */
    private static final String FILTER_APPLIED = SecurityPermissionFilter.class.getName() + ".APPLIED";

    @Autowired
    private SecurityMetadataSourceService securityMetadataSource;

    private final AccessDecisionManager accessDecisionManager;

    public SecurityPermissionFilter() {
        RoleVoter roleVoter = new RoleVoter();
        // 角色ID没有"ROLE_"前缀
        roleVoter.setRolePrefix("");
        // AffirmativeBased grants access as soon as any voter grants. With one RoleVoter, the user
        // must hold at least one of the required role IDs; otherwise decide throws
        // AccessDeniedException.
        this.accessDecisionManager = new AffirmativeBased(Collections.singletonList(roleVoter));
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // An already-set flag means an earlier pass handled this request. A null authentication
        // means the request is outside the security chain. In both cases the check is skipped.
        if (request.getAttribute(FILTER_APPLIED) == null && authentication != null) {
            // Set before deciding, so even a denied request is marked and any later pass of it
            // skips the check.
            request.setAttribute(FILTER_APPLIED, Boolean.TRUE);
            FilterInvocation filterInvocation = new FilterInvocation(request, response, chain);
            Collection<ConfigAttribute> attributes = securityMetadataSource.getAttributes(filterInvocation);
            // Null or empty attributes mean the URL needs no role, so the request continues
            // without a decision.
            if (attributes != null && !attributes.isEmpty()) {
                accessDecisionManager.decide(authentication, filterInvocation, attributes);
            }
        }
        // Reached only when decide did not throw, so permitted, unprotected and already-checked
        // requests all continue the same way.
        chain.doFilter(request, response);
    }
}
