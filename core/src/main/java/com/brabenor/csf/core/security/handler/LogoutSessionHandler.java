/*
 * Logs the authentication being logged out at debug level, then leaves all logout work to
 * SecurityContextLogoutHandler.
 */
package com.brabenor.csf.core.security.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

/**
 * 注销处理类
 *
 */
public class LogoutSessionHandler extends SecurityContextLogoutHandler {

    // Logger
    private static final Logger logger = LoggerFactory.getLogger(LogoutSessionHandler.class);

    /** {@inheritDoc} */
    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        // A null authentication is printed as null.
        logger.debug("CSF Invalidating session user: " + authentication);

        // By default the base handler invalidates the HTTP session and clears the security
        // context.
        super.logout(request, response, authentication);
    }
}
