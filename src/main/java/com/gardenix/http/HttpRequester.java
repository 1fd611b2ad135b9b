/*
 * Sends HTTP requests through HttpURLConnection and returns the whole response body as a string.
 * sendGet adds URL-encoded parameters to the query string, sendPost sends them as a form body, and
 * sendJson posts a ready-made JSON string. All three go through send, which applies fixed timeouts
 * and the optional headers. The same encoding is used for the parameters, the body and the
 * decoding of the response.
 */
package com.gardenix.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求：GET/POST表单字段，或JSON正文；propertys为请求头
 */
public class HttpRequester {
	/**
	 * Used for URLEncoder, for the request body bytes and for the Content-Type charset, and also
	 * to decode the response.
	 */
	private String defaultContentEncoding = "utf-8";

	public void setDefaultContentEncoding(String defaultContentEncoding) {
		this.defaultContentEncoding = defaultContentEncoding;
	}

	public HttpRespons sendGet(String urlString, Map<String, String> params,
			Map<String, String> propertys) throws IOException {
		String query = encodeParams(params);
		// An empty or null map leaves the URL unchanged.
		if (query.length() > 0) {
			urlString += (urlString.contains("?") ? "&" : "?") + query;
		}
		return send(urlString, "GET", null, null, propertys);
	}

	public HttpRespons sendPost(String urlString, Map<String, String> params,
			Map<String, String> propertys) throws IOException {
		return send(urlString, "POST", encodeParams(params),
				"application/x-www-form-urlencoded", propertys);
	}

	public HttpRespons sendJson(String urlString, String json,
			Map<String, String> propertys) throws IOException {
		return send(urlString, "POST", json, "application/json", propertys);
	}

	/**
	 * Returns "" for a null or empty map; pairs follow the map's iteration order.
	 */
	private String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as "key=" rather than dropped.
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), defaultContentEncoding)).append('=')
						.append(URLEncoder.encode(value, defaultContentEncoding));
			}
		}
		return sb.toString();
	}

	private HttpRespons send(String urlString, String method, String body,
			String contentType, Map<String, String> propertys) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			if (propertys != null) {
				for (Map.Entry<String, String> e : propertys.entrySet()) {
					// addRequestProperty appends, so a name given twice is sent twice.
					conn.addRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type they passed in;
				// GET sends no body and so gets none.
				conn.setRequestProperty("Content-Type", contentType + "; charset=" + defaultContentEncoding);
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes(defaultContentEncoding));
				os.close();
			}
			// 状态码>=400时getInputStream抛出FileNotFoundException等
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			is.close();
			// Decoded with defaultContentEncoding whatever charset the server declares.
			return new HttpRespons(new String(out.toByteArray(), defaultContentEncoding));
		} finally {
			// Runs on success and on any exception.
			conn.disconnect();
		}
	}
}
