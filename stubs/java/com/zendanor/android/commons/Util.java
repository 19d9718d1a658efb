/*
 * Stub: replacement for the maker's shared utility class (com.zendanor.android.commons), written
 * from its callers.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Util {

	/**
	 * True when the app is built debuggable.
	 */
	public static boolean isDebugMode(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
