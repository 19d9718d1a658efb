package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * App-local encryption, the counterpart of the matching DecryptionTool methods (see there for the
 * schemes). Every method returns null or false on any failure and never throws.
 */
public class EncryptionTool {

	public static String encryptUniqueIdentifierWithSharedKeyAndIV(String value) {
		return encryptBase64(DecryptionTool.bytes(DecryptionTool.DEVICE_KEY), value);
	}

	public static String encryptRandomKeyWithMasterKeyAndIV(String value, String masterKey) {
		return encryptBase64(DecryptionTool.hexKey(masterKey), value);
	}

	/**
	 * Replaces the page file with its ciphertext.
	 */
	public static boolean encryptEpubBookPageWithRandomKeyAndSharedIV(File page, Context context,
			String key) {
		try {
			byte[] data = DecryptionTool.read(page);
			byte[] encrypted = DecryptionTool.cipher(Cipher.ENCRYPT_MODE, DecryptionTool.PADDED,
					DecryptionTool.hexKey(key), DecryptionTool.PAGE_IV).doFinal(data);
			FileOutputStream out = new FileOutputStream(page);
			try {
				out.write(encrypted);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String encryptBase64(byte[] key, String value) {
		try {
			byte[] data = value.getBytes("UTF-8");
			return Base64.getEncoder().encodeToString(DecryptionTool.cipher(Cipher.ENCRYPT_MODE,
					DecryptionTool.PADDED, key, DecryptionTool.DEVICE_IV).doFinal(data));
		} catch (Exception e) {
			return null;
		}
	}
}
