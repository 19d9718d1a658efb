/*
 * Classifies HTTP status codes by half-open ranges: 2xx success, 4xx client error, 5xx server
 * error. Codes outside these, such as 3xx, match none of the three.
 */
package com.zendanor.client.android.bookstore.webservice.download;

/**
 * HTTP status classes of a download response.
 */
public class Downloads {

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusClientError(int status) {
		return status >= 400 && status < 500;
	}

	public static boolean isStatusServerError(int status) {
		return status >= 500 && status < 600;
	}
}
