package com.zendanor.ioffline.security;

/**
 * A device security module: root check, the device master key, and keys and ids wrapped with it.
 */
public interface Security {

	boolean isRootAccessGiven();

	void createMasterKey();

	String generateRandomUUIDForBookContent();

	String encryptRandomKey(String randomKey);

	String decryptRandomKey(String randomKey);

	String encryptUserId(String userId);

	String decryptUserId(String userId);
}
