package com.brabenor.csf.core.security.filter;

import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.support.IpAddressUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * 安全过滤器
 *
 */
@Order(1)
// 过滤器注解，配置过滤规则
@WebFilter(urlPatterns={"/*"})
public class SecurityHeaderFilter implements Filter {

    // 日志
    private static final Logger log = LoggerFactory.getLogger(SecurityHeaderFilter.class);

    /**
     * 忽略过滤的资源匹地址
     */
    public static final String[] RESOURCES_PATH = {"/js/**", "/webjars/csf-core-ui/**"};

    /**
     * http协议header key-value
     */
    public static final String CACHE_CONTROL="no-cache, no-store, max-age=0, must-revalidate";
    public static final String PRAGMA = "no-cache";
    // 31536000 seconds is 365 days.
    public static final String STRICT_TRANSPORT_SECURITY="max-age=31536000 ; includeSubDomains";
    public static final String X_CONTENT_TYPE_OPTIONS = "nosniff";
    public static final String X_XSS_PROTECTION = "1; mode=block";

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;

    // This is optional. Without a SecurityIpVerify bean, every address is let through.
    @Autowired(required = false)
    private SecurityIpVerify securityIpVerify;


    /**
     * <p>init.</p>
     *
     * @param filterConfig a {@link javax.servlet.FilterConfig} object.
     * @throws javax.servlet.ServletException if any.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.debug("CSF SecurityFilter init !!!");
    }


    /**
     * <p>doFilter.</p>
     *
     * @param request  a {@link javax.servlet.ServletRequest} object.
     * @param response a {@link javax.servlet.ServletResponse} object.
     * @param chain    a {@link javax.servlet.FilterChain} object.
     * @throws java.io.IOException      if any.
     * @throws javax.servlet.ServletException if any.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // 响应
        HttpServletResponse res = (HttpServletResponse) response;
        // 请求
        HttpServletRequest req = (HttpServletRequest) request;

        // 检查ip是否允许访问
        if (securityIpVerify != null) {
            // This check runs before any header is added. A rejected address gets a 403 with the
            // address in the message, and the chain is never called.
            String ip = IpAddressUtil.getIpAddress(req);
            if(!securityIpVerify.checkIpIsAllowed(ip)) {
                res.sendError(HttpServletResponse.SC_FORBIDDEN, "ip address " + ip + " is forbidden");
                return;
            }
        }


        // A request under any pattern of RESOURCES_PATH gets only Content-Security-Policy. Any
        // other request gets the full header set.
        boolean ignored = false;
        for (String ignorePath : RESOURCES_PATH) {
            RequestMatcher requestMatcher = new AntPathRequestMatcher(ignorePath);
            ignored = ignored || requestMatcher.matches(req);
        }
        if (ignored) {
            addResHeaderContentSecurityPolicy(res);
        } else {
            addResHeaderSecurity(res);
        }

        // Headers are set before the chain runs, so they are in place before downstream code can
        // commit the response.
        chain.doFilter(request, response);
    }


    /**
     * <p>destroy.</p>
     */
    @Override
    public void destroy() {
        log.debug("CSF SecurityFilter destroy !!!");
    }

    /**
     * add header security
     *
     * @param res
     */
    private void addResHeaderSecurity(HttpServletResponse res) {
        // CSP is added first here too, so pages get it as well as the cache and transport headers.
        addResHeaderContentSecurityPolicy(res);

        String cacheControlKey = "Cache-Control";
        String pragmaKey = "Pragma";
        // Each header is added only if absent. This keeps a value already set upstream.
        if (!res.containsHeader(cacheControlKey)) {
            res.addHeader(cacheControlKey, CACHE_CONTROL);
        }
        if (!res.containsHeader(pragmaKey)) {
            res.addHeader(pragmaKey, PRAGMA);
        }
        String strictTransportSecurityKey = "Strict-Transport-Security";

        if (!res.containsHeader(strictTransportSecurityKey)) {
            res.addHeader(strictTransportSecurityKey, STRICT_TRANSPORT_SECURITY);
        }

        String contentTypeOptionsKey = "X-Content-Type-Options";
        String xssProtectionKey = "X-XSS-Protection";
        if (!res.containsHeader(contentTypeOptionsKey)) {
            res.addHeader(contentTypeOptionsKey, X_CONTENT_TYPE_OPTIONS);
        }
        if (!res.containsHeader(xssProtectionKey)) {
            res.addHeader(xssProtectionKey, X_XSS_PROTECTION);
        }
    }

    /**
     * add header Content-Security-Policy
     *
     * @param res
     */
    private void addResHeaderContentSecurityPolicy(HttpServletResponse res) {
        String contentSecurityPolicyKey = "Content-Security-Policy";
        if (!res.containsHeader(contentSecurityPolicyKey)) {
            res.addHeader(contentSecurityPolicyKey, csfSecurityProperties.getContentSecurityPolicy());
        }
    }
}
