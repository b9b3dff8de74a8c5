/*
 * Completes a successful login. If repeat logins are not allowed, every session already listed
 * online for the username is invalidated. The client IP is then stored on the principal and the
 * user row is updated. The new session is registered under a username_ip key before the base
 * handler redirects.
 */
package com.brabenor.csf.core.security.handler;

import com.brabenor.csf.core.aop.LogAnnotation;
import com.brabenor.csf.core.security.AuthenticationDaoService;
import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.security.SecurityUser;
import com.brabenor.csf.core.security.session.CsfSessionListener;
import com.brabenor.csf.core.support.IpAddressUtil;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

/**
 * <p>LoginSuccessHandler class.</p>
 *
 */
public class LoginSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    // Logger
    private static final Logger log = LoggerFactory.getLogger(LoginSuccessHandler.class);

    @Autowired
    private BsCommonUserRepository bsCommonUserRepository;

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;

    @Autowired
    private SessionRegistry sessionRegistry;

    @Autowired
    private AuthenticationDaoService authenticationDaoService;

    /**
     * <p>onAuthenticationSuccess.</p>
     *
     * @param request        a {@link javax.servlet.http.HttpServletRequest} object.
     * @param response       a {@link javax.servlet.http.HttpServletResponse} object.
     * @param authentication a {@link org.springframework.security.core.Authentication} object.
     * @throws java.io.IOException      if any.
     * @throws javax.servlet.ServletException if any.
     */
    @Override
    @LogAnnotation(targetType = "/login",
            module = "@login",
            operate = "i18n{log.operate.system.loginSuccess}",
            logType = "system"
    )
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // Get principal
        SecurityUser user = (SecurityUser) authentication.getPrincipal();

        // Whether allow user repeat login
        Map<String, BsCommonConfig> configs = authenticationDaoService.getAllConfigMaps();
        // A config row overrides the property, and only the value "1" allows repeat login, so "0",
        // "true" or an empty value all force earlier sessions out.
        boolean allowUserRepeatLogin = configs.get("allow_user_repeat_login") == null ? csfSecurityProperties.isAllowUserRepeatLogin() :
                "1".equals(configs.get("allow_user_repeat_login").getConfValue());
        if (! allowUserRepeatLogin) {
            // Invalid session of current user.
            List<SessionInformation> sessionInfos = authenticationDaoService.getOnlineSessionInfoByUsername(user.getUsername());
            // Each earlier session of this username is handed to
            // CsfSessionListener.invalidSession; a null or empty list leaves nothing to do.
            if (sessionInfos != null && sessionInfos.size() > 0) {
                // 踢掉前面登录的session
                for (SessionInformation info : sessionInfos) {
                    CsfSessionListener.invalidSession(info.getSessionId());
                }
            }
        }

        // Set client ip
        String clientIp = IpAddressUtil.getIpAddress(request);
        // The IP is set on the principal object taken from the authentication.
        user.setIp(clientIp);

        // bsCommonUser、LastLoginTime、LoginFaliureTimes、Status
        BsCommonUser commonUser = user.getUser();
        // Passes the current time, 0 and status enable for this user's id, so a successful login
        // clears the failure count that LoginFailureHandler raises and checks before locking.
        bsCommonUserRepository.updateLoginTimeAndStatus(new Date(), 0, "enable", commonUser.getId());

        // Log login success
        log.debug("CSF User["+user.getUsername()+"], IP :"+ clientIp +" Login success !!!");

        /* register the session with the session registry */
        sessionRegistry.registerNewSession(
                request.getSession().getId(),
                user.getUsername() + "_" + IpAddressUtil.getIpAddress(request)
        );

        super.onAuthenticationSuccess(request, response, authentication);
    }

}
