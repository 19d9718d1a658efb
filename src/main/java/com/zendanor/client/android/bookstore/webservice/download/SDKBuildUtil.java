/*
 * Reports whether the running platform is API level 19 (KitKat) or newer.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.os.Build;

/**
 * Platform version checks.
 */
public class SDKBuildUtil {

	public static boolean hasKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
