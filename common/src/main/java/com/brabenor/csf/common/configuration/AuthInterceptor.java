/*
 * Gates each intercepted request on the product's activation state when the auth feature is
 * switched on. preHandle reads the flag from CsfCommonProperties and then the activation info from
 * ActivationInfoServiceImpl's static getter. It either lets the request continue or redirects to
 * /activation/authorize and stops the chain. The two after-request callbacks do nothing.
 */
package com.brabenor.csf.common.configuration;

import com.brabenor.csf.activation.support.ActivationInfoBean;
import com.brabenor.csf.common.autoconfigure.configure.CsfCommonProperties;
import com.brabenor.csf.common.service.impl.ActivationInfoServiceImpl;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * AuthInterceptor Description
 * <p/>
 * Redirects to the activation page when the product is not activated or the activation has expired.
 */
public class AuthInterceptor implements HandlerInterceptor {

    /**
     * Filled in because AuthInterceptorConfig creates this instance as a Spring bean; it is read
     * on every request rather than cached.
     */
    @Autowired
    CsfCommonProperties csfCommonProperties;

    @Override
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                             Object handler) throws Exception {

        if (csfCommonProperties.isAuthEnable()) {

            // Null means no activation has been recorded, which gets the same redirect as an
            // expired trial.
            ActivationInfoBean activateInfo = ActivationInfoServiceImpl.getActivateInfo();
            if (null != activateInfo) {
                // An expiry type of EXPIREED_NONE passes the request without looking at any date.
                if (activateInfo.getExpiredType() == ActivationInfoBean.EXPIREED_NONE) {
                    // 已授权
                    return true;
                }

                // A trial passes only while its expiry is strictly after now: with expiry 10:00
                // and now 09:59 the request continues, but at exactly 10:00, or with a null
                // expiry, it is redirected.
                if (activateInfo.getExpiredDate() != null && activateInfo.getExpiredDate().after(new Date())) {
                    // 是试用版  且在有效期内
                    return true;
                } else {
                    // 是试用版  且超出有效期
                    // 跳转到激活页面
                    httpServletResponse.sendRedirect("/activation/authorize");
                    // Returning false after the redirect keeps the handler from running, so the
                    // response carries only the redirect.
                    return false;
                }

            } else {
                // 没有进行激活
                // 跳转到激活页面
                httpServletResponse.sendRedirect("/activation/authorize");
                return false;
            }

        } else {
            // 没有启用
            return true;
        }

    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler,
                           ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                Object handler, Exception ex) throws Exception {

    }
}
