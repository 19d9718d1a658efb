/*
 * Stub: replacement for the maker's platform library exception (com.zendanor.client.platform.api.task),
 * written from its callers. Thrown by PostRequest.execute() on any failure.
 */
package com.zendanor.client.platform.api.task;

public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException(String message, Throwable cause) {
		super(message, cause);
	}
}
