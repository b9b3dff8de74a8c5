/*
 * Each call sends one HTTP request to an Elasticsearch REST endpoint through Apache HttpClient and
 * wraps the status and the body in a JSON object. The public methods only build the request and
 * hand it, with an optional body, to execute. execute sets the timeouts, attaches the body as
 * application/json, opens and closes a default client, and passes the body text to parse.
 */
package com.brabenor.csf.core.data.elastic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Elasticsearch REST 调用工具。
 * <p>
 * 每个方法返回 {"status": HTTP状态码, "data": 响应体}, 响应体为JSON时解析为JSON, 否则为字符串;
 * 任何完成的请求(包括错误状态码)都有返回, 只有连接、读取失败抛出IOException。
 * 带 ByJson 的方法以 application/json 发送请求体。
 */
public class RestfulUtil {

    /**
     * In milliseconds: 5 s to connect or to get a pooled connection, and 60 s of silence while
     * reading.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int SOCKET_TIMEOUT = 60000;

    public static JSONObject doGet(String url) throws IOException {
        return execute(new HttpGet(url), null);
    }

    /**
     * @param param 查询字符串, 如 "q=user:csf&size=10"
     */
    public static JSONObject doGet(String url, String param) throws IOException {
        return execute(new HttpGet(param == null || param.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + param), null);
    }

    public static JSONObject doGetByJson(String url, String param) throws IOException {
        // HttpGet cannot carry a body, so GET goes through HttpMethodWithBody.
        return execute(new HttpMethodWithBody("GET", url), param);
    }

    public static JSONObject doPost(String url) throws IOException {
        return execute(new HttpPost(url), null);
    }

    public static JSONObject doPostByJson(String url, String param) throws IOException {
        return execute(new HttpPost(url), param);
    }

    public static JSONObject doPutByJson(String url, String param) throws IOException {
        return execute(new HttpMethodWithBody("PUT", url), param);
    }

    public static JSONObject doDelete(String url) throws IOException {
        return execute(new HttpDelete(url), null);
    }

    public static JSONObject doDeleteByJson(String url, String param) throws IOException {
        return execute(new HttpMethodWithBody("DELETE", url), param);
    }

    private static JSONObject execute(HttpRequestBase request, String jsonBody) throws IOException {
        request.setConfig(RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
                .setConnectionRequestTimeout(CONNECT_TIMEOUT).setSocketTimeout(SOCKET_TIMEOUT).build());
        // Only entity-enclosing requests can take a body; the public methods pass null for HttpGet
        // and HttpDelete.
        if (jsonBody != null && request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(jsonBody, ContentType.APPLICATION_JSON));
        }
        // A new client is made for every call and closed on exit, which also releases its
        // connection.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpResponse response = client.execute(request);
            // A response with no entity becomes "". parse returns "" as it is, because JSON.parse
            // gives null for it.
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            JSONObject result = new JSONObject();
            result.put("status", response.getStatusLine().getStatusCode());
            result.put("data", parse(body));
            return result;
        }
    }

    private static Object parse(String body) {
        try {
            // Text that is not JSON throws JSONException and comes back as the plain string.
            Object json = JSON.parse(body);
            return json == null ? body : json;
        } catch (JSONException e) {
            return body;
        }
    }

    /**
     * 可带请求体的任意方法(Elasticsearch 的 GET/DELETE 可带查询体)
     */
    private static class HttpMethodWithBody extends HttpEntityEnclosingRequestBase {
        /**
         * Returned by getMethod, which HttpClient writes as the verb on the request line.
         */
        private final String method;

        HttpMethodWithBody(String method, String url) {
            this.method = method;
            // URI.create throws IllegalArgumentException for a malformed URL before any request is
            // sent.
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return method;
        }
    }
}
