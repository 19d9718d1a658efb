/*
 * Stub: plain analytics stand-in for the maker's FlurryImpl (com.zendanor.android.commons). There is
 * no analytics service here; every event is only logged.
 */
package com.zendanor.android.commons;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;

import java.util.Map;

public class FlurryImpl {

	public static void FlURRY_INFO(String event, String message) {
		Logger.info(FlurryImpl.class, event + ": " + message);
	}

	public static void recordAnalytics(String event, Map<String, String> params) {
		Logger.info(FlurryImpl.class, event + ": " + params);
	}

	public static void startFlurry(Context context) {
		Logger.debug(FlurryImpl.class, "session start");
	}

	public static void endFlurry(Context context) {
		Logger.debug(FlurryImpl.class, "session end");
	}

	public static void setUser(String user) {
		Logger.debug(FlurryImpl.class, "user " + user);
	}
}
