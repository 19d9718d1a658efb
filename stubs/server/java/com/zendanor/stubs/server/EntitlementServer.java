/*
 * Server stand-in: the entitlement (licence) server, on 127.0.0.1:18081. It always refuses: every call
 * (/api/1.0/device/register, /device/verify, /device/upgrade, /entitlement/getentitlementfile, any other)
 * answers HTTP 200 with one line of JSON, errorCode "ES_1006" and a message. Started by BookstoreServer.main.
 */
package com.zendanor.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EntitlementServer {

	public static final int PORT = 18081;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	static final String REFUSAL = "{\"errorCode\":\"ES_1006\",\"message\":\"This device is not entitled to books from this portal.\"}";

	private static HttpServer running;

	/** Starts the stand-in on port 18081 (once). */
	public static synchronized void start() {
		if (running != null)
			return;
		try {
			running = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("entitlement stand-in: " + e, e);
		}
		running.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] body = REFUSAL.getBytes(StandardCharsets.US_ASCII);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		});
		running.start();
	}

	public static synchronized void stop() {
		if (running != null) {
			running.stop(0);
			running = null;
		}
	}
}
