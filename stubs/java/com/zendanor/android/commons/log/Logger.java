/*
 * Stub: replacement for the maker's shared logging class (com.zendanor.android.commons.log), written
 * from its callers. Logs through android.util.Log with the caller's simple class name as tag.
 */
package com.zendanor.android.commons.log;

import android.util.Log;

/**
 * Levels follow android.util.Log: 2 VERBOSE, 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR; a message is logged
 * when its level is at or above the set level. The level comes from the deviceconfig.properties
 * setting app.log.level (BookstoreClient calls setLogLevel); INFO until then.
 */
public class Logger {

	// volatile: callers spin on isDebugLevel() while waiting for flags set by other threads
	private static volatile int level = Log.INFO;

	public static void setLogLevel(int logLevel) {
		level = logLevel;
	}

	public static boolean isDebugLevel() {
		return level <= Log.DEBUG;
	}

	public static boolean isInfoLevel() {
		return level <= Log.INFO;
	}

	public static boolean isErrorLevel() {
		return level <= Log.ERROR;
	}

	public static void debug(Class<?> source, String message) {
		if (isDebugLevel())
			Log.d(source.getSimpleName(), String.valueOf(message));
	}

	public static void info(Class<?> source, String message) {
		if (isInfoLevel())
			Log.i(source.getSimpleName(), String.valueOf(message));
	}

	public static void error(Class<?> source, String message) {
		if (isErrorLevel())
			Log.e(source.getSimpleName(), String.valueOf(message));
	}
}
