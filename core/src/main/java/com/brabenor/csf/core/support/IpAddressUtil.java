package com.brabenor.csf.core.support;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端IP地址
 */
public class IpAddressUtil {

    /**
     * 取得客户端IP: 连接的远端地址(不采信可由客户端伪造的代理请求头, IP黑白名单以此判断);
     * IPv6本机地址记为127.0.0.1
     *
     * @param request 请求
     * @return IP地址
     */
    public static String getIpAddress(HttpServletRequest request) {
        String ip = request.getRemoteAddr();
        if ("0:0:0:0:0:0:0:1".equals(ip) || "::1".equals(ip)) {
            ip = "127.0.0.1";
        }
        return ip;
    }
}
