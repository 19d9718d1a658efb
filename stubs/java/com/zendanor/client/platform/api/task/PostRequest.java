/*
 * Stub: replacement for the maker's platform library request task (com.zendanor.client.platform.api.task),
 * written from its callers. POSTs one JSON object and gives back the response body.
 */
package com.zendanor.client.platform.api.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class PostRequest {

	private static final int TIMEOUT = 30000;

	private String url;
	private JSONObject body;
	private Map<String, String> headers;

	/**
	 * @param headers extra request headers, or null
	 */
	public PostRequest(String url, JSONObject body, Map<String, String> headers) {
		this.url = url;
		this.body = body;
		this.headers = headers;
	}

	/**
	 * Posts the JSON (Content-Type application/json, UTF-8) and returns the body of a 2xx response.
	 * Never returns null.
	 *
	 * @throws PlatformException when the request fails or the status is not 2xx
	 */
	public ByteArrayOutputStream execute() throws PlatformException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write((body != null ? body.toString() : "{}").getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new PlatformException("HTTP " + status + " from " + url, null);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				result.write(buffer, 0, count);
			}
			in.close();
			return result;
		} catch (PlatformException e) {
			throw e;
		} catch (Exception e) {
			throw new PlatformException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
