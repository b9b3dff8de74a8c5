/*
 * Sets the JVM-wide default socket factory, used by every HttpsURLConnection created afterwards,
 * to one from a TLSv1.2 context.
 */
package com.brabenor.csf.common.util;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * HTTPS连接初始化
 */
public class ConnectHttpsUtil {

	/**
	 * HttpsURLConnection默认使用TLSv1.2，证书仍按JVM默认的信任库校验
	 */
	public static void initHttpsUrlConnection() throws Exception {
		SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		// Null key and trust managers make the context use the JVM's default ones.
		sslContext.init(null, null, new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
}
