/*
 * Sends HTTP and HTTPS GET and POST requests and returns the response body as a string, or null
 * when sending or reading fails. Each public send method only builds the request and its body,
 * then passes it to sendHttpAllINOne. That method applies the shared timeout config, builds a
 * fresh client for the call, executes the request, decodes the body and closes the response and
 * client. The timeout config is static and shared by all callers, so setTimeOut changes every
 * later request. Exceptions are printed rather than thrown.
 */
package com.brabenor.csf.activation.support;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.util.PublicSuffixMatcher;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * httpclient工具类
 * 
 * 
 */
public final class HttpClientUtils {
	/**
	 * Value is in milliseconds and applies to the socket, connect and connection-request timeouts
	 * alike, so 30000 allows up to 30 s for each phase.
	 */
	private static int timeOut = 30000;
	/**
	 * Used for string and map form bodies and as the fallback when decoding response bodies;
	 * sendPostWithParams uses UTF-8 instead.
	 */
	private static String defaultCharset = "GBK";

	private HttpClientUtils() {
	}

	/**
	 * Read at send time, so each request uses whatever config setTimeOut most recently built.
	 */
	private static RequestConfig config;
	private static HttpClientUtils utils;

	static {
		config = RequestConfig.custom().setSocketTimeout(timeOut)
				.setConnectTimeout(timeOut)
				.setConnectionRequestTimeout(timeOut).build();
		utils = new HttpClientUtils();
	}

	/**
	 * Builds a new shared config rather than editing the old one; rtimeOut is in milliseconds and
	 * applies to all three timeouts, while timeOut itself is left unchanged.
	 */
	public static void setTimeOut(int rtimeOut) {
		config = RequestConfig.custom().setSocketTimeout(rtimeOut)
				.setConnectTimeout(rtimeOut)
				.setConnectionRequestTimeout(rtimeOut).build();
	}

	/**
	 * Single shared instance; the send methods keep no per-instance state.
	 */
	public static HttpClientUtils getUtils() {
		return utils;
	}

	/**
	 * 发送GET请求
	 * 
	 * @param uri
	 */
	public String sendGet(String uri) {
		HttpGet get = new HttpGet(uri);
		return sendHttpAllINOne(get);
	}

	/**
	 * 发送POST数据
	 * 
	 * @param uri
	 */
	public String sendPost(String uri) {
		HttpPost post = new HttpPost(uri);
		return sendHttpAllINOne(post);
	}

	/**
	 * 发送POST数据
	 * 
	 * @param uri
	 * @param params
	 */
	public String sendPost(String uri, String params) {
		HttpPost post = new HttpPost(uri);
		// The params string is sent unchanged, so it must already be URL-encoded form text; it is
		// turned into bytes as GBK.
		StringEntity entity = new StringEntity(params, defaultCharset);
		entity.setContentType("application/x-www-form-urlencoded");

		post.setEntity(entity);
		return sendHttpAllINOne(post);
	}

	/**
	 * 以json格式发送POST数据
	 * 
	 * @param uri
	 * @param params
	 */
	public String sendPostWithJson(String uri, String params) {
		HttpPost post = new HttpPost(uri);
		StringEntity entity = new StringEntity(params, defaultCharset);
		entity.setContentType("application/json");

		post.setEntity(entity);
		return sendHttpAllINOne(post);
	}

	/**
	 * 以键值对的方式发送post数据
	 * 
	 * @param uri
	 * @param list
	 */
	public String sendPostWithParams(String uri, List<NameValuePair> list) {
		HttpPost post = new HttpPost(uri);
		try {
			// Encoded as UTF-8 here, unlike the GBK used by the map-based form method; if encoding
			// fails, the post is sent without a body.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sendHttpAllINOne(post);
	}

	/**
	 * 以键值对的方式发送post数据
	 * 
	 * @param uri
	 * @param params
	 */
	public String sendPost(String uri, Map<String, String> params) {
		HttpPost post = new HttpPost(uri);
		List<NameValuePair> nvlist = new ArrayList<>();
		// Each map entry becomes one form pair, in the map's iteration order.
		for (String key : params.keySet()) {
			nvlist.add(new BasicNameValuePair(key, params.get(key)));
		}
		try {
			post.setEntity(new UrlEncodedFormEntity(nvlist, defaultCharset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sendHttpAllINOne(post);
	}

	/**
	 * http或https的get和post方法执行入口
	 * 
	 * @param http
	 * @return 响应内容，uri为空时返回null
	 */
	private String sendHttpAllINOne(Object http) {
		HttpGet get = null;
		HttpPost post = null;
		CloseableHttpClient client = null;
		CloseableHttpResponse response = null;
		HttpEntity entity = null;
		String responseContent = null;
		// This is an exact class check, so anything that is not exactly HttpGet is cast to
		// HttpPost; only these two request types can be passed.
		if (HttpGet.class == http.getClass()) {
			get = (HttpGet) http;
			get.setConfig(config);
		} else {
			post = (HttpPost) http;
			post.setConfig(config);
		}
		String uri = get != null ? get.getURI().toString() : post.getURI()
				.toString();
		// An empty URI returns null before any client is created.
		if (uri == null || "".equals(uri)) {
			return null;
		}
		// The prefix test is case-sensitive, so a URI beginning with "HTTPS" takes the
		// default-client branch.
		if (uri.startsWith("https")) {
			try {
				// The first choice is a client whose hostname check uses the default public suffix
				// list. Only if building it throws does the code fall back to createSSLClient, and
				// if that also fails, client stays null.
				PublicSuffixMatcher publicSuffixMatcher = PublicSuffixMatcherLoader
						.getDefault();
				DefaultHostnameVerifier hostnameVerifier = new DefaultHostnameVerifier(
						publicSuffixMatcher);
				client = HttpClients.custom()
						.setSSLHostnameVerifier(hostnameVerifier).build();
			} catch (Exception e) {
				try {
					client = createSSLClient();
				} catch (KeyManagementException | NoSuchAlgorithmException
						| NoSuchProviderException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			client = HttpClients.createDefault();
		}

		try {
			// A null client makes execute throw a NullPointerException, which the generic catch
			// below handles, so the method returns null.
			response = client.execute(get != null ? get : post);
			if (response != null) {
				entity = response.getEntity();
			}
			if (entity != null) {
				// EntityUtils uses the charset from the response Content-Type when present and GBK
				// otherwise, and it consumes the entity.
				responseContent = EntityUtils
						.toString(entity, defaultCharset);
			}
		} catch (ParseException | IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The response is closed before the client; because each call creates its own client,
			// no connection is reused across calls.
			try {
				if (response != null) {
					response.close();
				}
				if (client != null) {
					client.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return responseContent;
	}

	/**
	 * 创建校验服务端证书链(系统信任库)和主机名的ssl客户端
	 * 
	 * @return CloseableHttpClient
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws KeyManagementException
	 */
	public static CloseableHttpClient createSSLClient()
			throws NoSuchAlgorithmException, NoSuchProviderException,
			KeyManagementException {
		// Requests TLSv1.2 from the SunJSSE provider specifically; a JVM without that provider
		// throws NoSuchProviderException.
		SSLContext sslctx = SSLContext.getInstance("TLSV1.2", "SunJSSE");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null KeyStore makes the factory use the JVM's default trust store.
			tmf.init((KeyStore) null);
		} catch (KeyStoreException e) {
			throw new KeyManagementException(e);
		}
		// Takes the first trust manager the factory returns and casts it to X509TrustManager.
		final X509TrustManager platformTm = (X509TrustManager) tmf.getTrustManagers()[0];

		X509TrustManager x509tm = new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() { return platformTm.getAcceptedIssuers(); }

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { }

			@Override
			public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
				for (X509Certificate x509Certificate : chain) {
					x509Certificate.checkValidity();
				}
				platformTm.checkServerTrusted(chain, authType);
			}

		};
		// This sets a JVM-wide system property, which affects other HTTPS code in the process as
		// well as this client.
		System.setProperty("https.protocols", "TLSV1.2");

		sslctx.init(null, new TrustManager[]{x509tm}, new SecureRandom());

		// Hostname checking here uses the default verifier without a public suffix matcher.
		HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();
		SSLConnectionSocketFactory sslcsf = new SSLConnectionSocketFactory(
				sslctx, hostnameVerifier);

		return HttpClients.custom().setSSLSocketFactory(sslcsf).build();
	}

}
