package com.zendanor.client.android.bookstore.activity;

import android.os.Build;

/**
 * The platform's API level.
 */
public class AndroidVersion {

	public static int getVersion() {
		return Build.VERSION.SDK_INT;
	}
}
