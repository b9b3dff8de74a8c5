package com.brabenor.csf.program;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A user's browser against the running program on 127.0.0.1: keeps its own cookies (so its own session), does not
 * follow redirects, and takes the CSRF token from the login page as a user's form would.
 */
public class Browser {

	private static final Pattern CSRF = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"");

	private final String base;
	private final CloseableHttpClient client;

	/** Status, Location header (or null) and body of the last answer. */
	public int status;
	public String location;
	public String body;

	public Browser(int port) {
		this.base = "http://127.0.0.1:" + port;
		this.client = HttpClients.custom().setDefaultCookieStore(new BasicCookieStore()).disableRedirectHandling()
				.build();
	}

	public Browser get(String path) throws IOException {
		return send(new HttpGet(base + path));
	}

	/** The login form: GET /login for the token, then POST it; returns the redirect target. */
	public String login(String userName, String password) throws IOException {
		get("/login");
		Matcher matcher = CSRF.matcher(body);
		if (!matcher.find()) {
			throw new IllegalStateException("no CSRF token on the login page: " + body);
		}
		HttpPost post = new HttpPost(base + "/login");
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("_csrf", matcher.group(1)));
		form.add(new BasicNameValuePair("username", userName));
		form.add(new BasicNameValuePair("password", password));
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		send(post);
		return location;
	}

	private Browser send(HttpUriRequest request) throws IOException {
		HttpResponse response = client.execute(request);
		status = response.getStatusLine().getStatusCode();
		Header header = response.getFirstHeader("Location");
		location = header == null ? null : header.getValue().replace(base, "");
		body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		return this;
	}
}
