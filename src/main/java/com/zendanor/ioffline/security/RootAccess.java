package com.zendanor.ioffline.security;

import java.io.File;

/**
 * Root check: the device counts as rooted when one of Android's su binaries or superuser apps is
 * present. The key operations are not offered here and give null.
 */
public class RootAccess implements Security {

	private static final String[] ROOT_MARKERS = { "/system/bin/su", "/system/xbin/su",
			"/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
			"/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
			"/system/app/Superuser.apk", "/system/app/SuperSU.apk" };

	public boolean isRootAccessGiven() {
		for (String marker : ROOT_MARKERS) {
			if (new File(marker).exists())
				return true;
		}
		return false;
	}

	public void createMasterKey() {
	}

	public String generateRandomUUIDForBookContent() {
		return null;
	}

	public String encryptRandomKey(String randomKey) {
		return null;
	}

	public String decryptRandomKey(String randomKey) {
		return null;
	}

	public String encryptUserId(String userId) {
		return null;
	}

	public String decryptUserId(String userId) {
		return null;
	}
}
