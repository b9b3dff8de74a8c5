/*
 * Checks a verification code before the usual username and password login. Unless the configured
 * code mode is NONE or SLIP, the request's checkCode parameter must pass the VerificationCode
 * service. Otherwise an InvaidVerifyException ends the attempt before any credentials are read.
 * Requests that pass go on to the standard username and password authentication.
 */
package com.brabenor.csf.core.security.filter;

import com.brabenor.csf.core.security.CsfSecurityProperties;
import com.brabenor.csf.core.security.verification.InvaidVerifyException;
import com.brabenor.csf.core.security.verification.VerificationCode;
import com.brabenor.csf.core.security.verification.VerificationCodeModeEnum;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * inject authenticationManager and add the validate checkCode in request
 *
 */
public class SecurityUserPwdAuthenticationFilter extends UsernamePasswordAuthenticationFilter {

    /**
     * Name of the request parameter that carries the code the client typed.
     */
    private static final String CHECK_CODE = "checkCode";

    @Autowired
    private CsfSecurityProperties csfSecurityProperties;

    @Autowired
    VerificationCode checkCodeService;

    public SecurityUserPwdAuthenticationFilter() {
        setAuthenticationManager(getAuthenticationManager());
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        // check the checkCode equal clientCheckCode or not
        if (! (csfSecurityProperties.getCheckCodeMode() == VerificationCodeModeEnum.NONE ||
                csfSecurityProperties.getCheckCodeMode() == VerificationCodeModeEnum.SLIP)) {
            // The raw parameter goes to validate as it is, together with the request, so the
            // service can compare it with what it stored for this client.
            String clientCheckCode = request.getParameter(CHECK_CODE);
            if (! checkCodeService.validate(clientCheckCode, request)) {
                // LoginFailureHandler turns this exception into code=checkCode in the failure URL.
                throw new InvaidVerifyException("check code error");
            }
        }

        return super.attemptAuthentication(request, response);
    }

}
