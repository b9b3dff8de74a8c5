/*
 * Handles a failed login by choosing a reason from the exception type, the live session count and
 * the user's stored status. It writes a matching code into the failure URL and may raise the
 * user's failure count or lock the user. It then optionally saves a system log row and lets the
 * base handler send the client to that URL. The failure URL lives in the inherited default field
 * and is rewritten on each call, so the public method is synchronized and checkUserStatus must run
 * inside it.
 */
package com.brabenor.csf.core.security.handler;

import com.brabenor.csf.core.CsfBaseController;
import com.brabenor.csf.core.security.AuthenticationDaoService;
import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.security.verification.InvaidVerifyException;
import com.brabenor.csf.core.support.IpAddressUtil;
import com.brabenor.csf.data.entity.BsCommonConfig;
import com.brabenor.csf.data.entity.BsCommonLog;
import com.brabenor.csf.data.entity.BsCommonUser;
import com.brabenor.csf.data.repo.BsCommonLogRepository;
import com.brabenor.csf.data.repo.BsCommonUserRepository;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/**
 * <p>LoginFailureHandler class.</p>
 *
 */
public class LoginFailureHandler extends SimpleUrlAuthenticationFailureHandler implements AuthenticationFailureHandler {

    // Logger
    private static final Logger log = LoggerFactory.getLogger(LoginFailureHandler.class);

    /**
     * Prefix for the logged user code when no user matches the submitted name; for example, bob is
     * logged as i18n{log.user.invalid}[bob].
     */
    private static final String I18N_USER_INVALID = "i18n{log.user.invalid}";

    /**
     * Reason suffixes; each ends up inside a key such as
     * i18n{log.operate.system.loginFailure.userLock} in the log row.
     */
    private static final String OPERATE_MODULE_DEFAULT = "loginFailure";
    private static final String OPERATE_MODULE_ERR_PASSWORD = "loginFailure.errPassword";
    private static final String OPERATE_MODULE_ERR_VERIFICATION = "loginFailure.errVerification";
    private static final String OPERATE_MODULE_USER_DISABLE = "loginFailure.userDisable";
    private static final String OPERATE_MODULE_USER_LOCK = "loginFailure.userLock";
    private static final String OPERATE_MODULE_EXCEED_MAXIMUM_SESSIONS = "loginFailure.exceedMaximumSessions";

    @Autowired
    private BsCommonUserRepository bsCommonUserRepository;

    @Autowired
    private BsCommonLogRepository bsCommonLogRepository;

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;

    @Autowired
    private AuthenticationDaoService authenticationDaoService;


    /**
     * <p>Constructor for LoginFailureHandler.</p>
     *
     * @param forwardUrl a {@link java.lang.String} object.
     */
    public LoginFailureHandler(String forwardUrl) {
        // The URL given here is only a starting value, because each failure overwrites it with the
        // configured failure URL.
        super(forwardUrl);
    }

    /**
     * <p>onAuthenticationFailure.</p>
     *
     * @param request        a {@link javax.servlet.http.HttpServletRequest} object.
     * @param response       a {@link javax.servlet.http.HttpServletResponse} object.
     * @param exception      a {@link org.springframework.security.core.AuthenticationException} object.
     * @throws java.io.IOException      if any.
     * @throws javax.servlet.ServletException if any.
     */
    @Override
    public synchronized void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
                                        AuthenticationException exception) throws IOException, ServletException {
        // Get user name
        Map<String, Object> params = CsfBaseController.getClientMap(request);
        String userName = (String) params.get("username");
        String operateModule = OPERATE_MODULE_DEFAULT;

        // Get failure url
        String failureUrl = csfSecurityProperties.getFailureUrl();
        // A '?' is added only when missing, so codes can be appended with '&': /login becomes
        // /login? and then /login?&code=lock, while /login?x=1 becomes /login?x=1&code=lock.
        failureUrl = failureUrl.contains("?") ? failureUrl : failureUrl + "?";
        // The default failure URL is a field of this handler, so failures are handled one at a
        // time. It is reset at the start of every failure so a code from an earlier failure is not
        // reused.
        setDefaultFailureUrl(failureUrl);

        // Get login limits from config
        Map<String, BsCommonConfig> configs = authenticationDaoService.getAllConfigMaps();
        // A config row overrides the property value; a non-numeric conf value makes
        // Integer.parseInt throw NumberFormatException, and the handler stops before redirecting.
        int maximumSessions = configs.get("maximum_login_sessions") == null ? csfSecurityProperties.getMaximumSessions() :
                Integer.parseInt(configs.get("maximum_login_sessions").getConfValue());
        int maxLoginFailedNum = configs.get("max_login_failed_num") == null ? csfSecurityProperties.getMaxLoginFailedNum() :
                Integer.parseInt(configs.get("max_login_failed_num").getConfValue());

        // Set failed reason
        if (exception instanceof BadCredentialsException) {
            // Bad credentials are first checked against the session limit: with a limit of 100 and
            // 100 sessions online, the code is exceedMaximumSessions and the user record is left
            // untouched. A limit of 0 or below turns this check off.
            if (maximumSessions > 0 && maximumSessions <= authenticationDaoService.getOnlineSessionNum()) {
                setDefaultFailureUrl(failureUrl + "&code=" + "exceedMaximumSessions");
                operateModule = OPERATE_MODULE_EXCEED_MAXIMUM_SESSIONS;
            } else {
                // Below the limit, the user's stored status decides the code, and the name is
                // rewritten for unknown users.
                String[] userStatus = checkUserStatus(request, userName, failureUrl, maxLoginFailedNum);
                userName = userStatus[0];
                operateModule = userStatus[1];
            }
        } else if (exception instanceof InvaidVerifyException) {
            // Raised by SecurityUserPwdAuthenticationFilter when the check code fails; the user
            // record is not touched.
            setDefaultFailureUrl(failureUrl + "&code=checkCode");
            operateModule = OPERATE_MODULE_ERR_VERIFICATION;
        }

        // Other exception types reach here with the plain failure URL and the loginFailure reason.
        String ipAddress = IpAddressUtil.getIpAddress(request);

        log.debug("CSF " + userName + ", IP :" + ipAddress +" Login failure, Cause : [" + operateModule + "]!!!");

        // Record login failure log
        if (csfSecurityProperties.isRecordFailureLog()) {
            // Saved only when failure logging is enabled; the row always records /login and menu
            // @login.
            BsCommonLog failureLog = new BsCommonLog();
            failureLog.setUserCode(userName);
            failureLog.setClientIp(ipAddress);
            failureLog.setOperateModule("i18n{log.operate.system." + operateModule + "}");
            failureLog.setId(authenticationDaoService.getRandomId());
            failureLog.setLogTime(new Date());
            failureLog.setAccessUrl("/login");
            failureLog.setLogType("system");
            failureLog.setMenuCode("@login");
            bsCommonLogRepository.save(failureLog);
        }

        // The base handler sends the client to the default failure URL set above, so it must run
        // last.
        super.onAuthenticationFailure(request, response, exception);
    }

    /**
     * Check the userName of login fail, because of the disabled, locked or password error.
     *
     * @param request request
     * @param userName username
     * @param failureUrl failureUrl
     * @param maxLoginFailedNum max number of login failed
     * @return 0: the user status: userName,  1: operateModule
     */
    private String[] checkUserStatus(HttpServletRequest request, String userName, String failureUrl, int maxLoginFailedNum) {
        String operateModule = OPERATE_MODULE_DEFAULT;

        BsCommonUser userEntity = authenticationDaoService.findUserByLoginName(userName);
        if (userEntity != null) {
            // Disabled and locked users get their code with no change to the stored record.
            if ("disable".equals(userEntity.getStatus())) {
                setDefaultFailureUrl(failureUrl + "&code=disable");
                operateModule = OPERATE_MODULE_USER_DISABLE;
            } else if ("lock".equals(userEntity.getStatus())) {
                setDefaultFailureUrl(failureUrl + "&code=lock");
                operateModule = OPERATE_MODULE_USER_LOCK;
            } else if (userEntity.getLoginFaliureTimes() != null &&
                    userEntity.getLoginFaliureTimes() >= maxLoginFailedNum) {
                // The count is checked before it is raised: with a limit of 5, a user already at 5
                // is locked here with the count left at 5. A user at 4 takes the else branch and
                // is saved with 5, so the lock comes on the next failure.
                userEntity.setStatus("lock");
                userEntity.setLastLoginTime(new Date());
                bsCommonUserRepository.save(userEntity);

                setDefaultFailureUrl(failureUrl + "&code=lock");
                operateModule = OPERATE_MODULE_USER_LOCK;
            } else {
                userEntity.setLastLoginTime(new Date());
                // A null count is treated as 0, so the first failure stores 1.
                userEntity.setLoginFaliureTimes(Optional.ofNullable(userEntity.getLoginFaliureTimes()).orElse(0) + 1);
                bsCommonUserRepository.save(userEntity);

                operateModule = OPERATE_MODULE_ERR_PASSWORD;
            }
        } else {
            userName = I18N_USER_INVALID + "[" + userName + "]";
        }
        return new String[]{userName, operateModule};
    }

}
