/*
 * Stub: replacement for the maker's shared password encryption (com.zendanor.android.commons),
 * written from its callers. Scheme (shared with the bookstore server stand-in): AES/ECB/PKCS5Padding,
 * key = the UTF-8 bytes of the deviceconfig "privatekey" (16, 24 or 32 bytes), output Base64 without
 * line breaks.
 */
package com.zendanor.android.commons;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

	public static String encrypt(String plain, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
	}
}
