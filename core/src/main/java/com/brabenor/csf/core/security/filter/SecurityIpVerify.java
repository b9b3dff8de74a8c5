package com.brabenor.csf.core.security.filter;

/**
 * Filter if or not access by ip
 *
 */
public interface SecurityIpVerify {
    /**
     * check if the ip is allowed
     *
     * @param ipAddress
     * @return
     */
    boolean checkIpIsAllowed(String ipAddress);
}
