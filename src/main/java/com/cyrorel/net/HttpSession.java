/*
 * Describes one HTTP request: its method, URL, headers, parameters, cookies and body, plus the
 * listener to notify and a random id. Callers set the URL and add parameters, then initMethod
 * picks POST when any parameter was added and GET otherwise, unless a method was already set. Two
 * sessions are equal only when their ids match.
 */
package com.cyrorel.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;

public class HttpSession {

	public static enum HttpMethod {
		GET, POST
	}

	private HttpMethod method;
	private String url;
	private Header[] headers;
	private List params;
	private List cookies;
	private Object body;
	private final String id = UUID.randomUUID().toString();

	private HttpListener listener;

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public void setListener(HttpListener listener) {
		this.listener = listener;
	}

	protected void setBody(Object body) {
		this.body = body;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public void addParam(String key, String value) {
		// Null keys or values are dropped without notice. The list is created only for the first
		// accepted pair, so getParams stays null until then, and that null is what makes
		// initMethod choose GET.
		if (key == null || value == null) {
			return;
		}
		if (params == null) {
			params = new ArrayList();
		}
		params.add(new NameValuePair(key, value));
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof HttpSession) {
			HttpSession session = (HttpSession) o;
			if (getId().equals(session.getId())) {
				return true;
			}
		}
		return false;
	}

	public List getCookies() {
		return cookies;
	}

	public List getParams() {
		return params;
	}

	public HttpMethod getMethod() {
		return method;
	}

	protected void initMethod() {
		if (getMethod() == null) {
			if (getParams() != null) {
				// have parameters
				setMethod(HttpMethod.POST);
			} else {
				setMethod(HttpMethod.GET);
			}
		}
	}

	public Object getBody() {
		return body;
	}

	public HttpListener getListener() {
		return listener;
	}

}
