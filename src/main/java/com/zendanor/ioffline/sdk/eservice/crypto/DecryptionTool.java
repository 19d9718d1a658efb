package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption for entitlement files and book pages. Every method returns null on any failure
 * (including null input) and never throws. All ciphers are AES/CBC.
 * <ul>
 * <li>IPEF values: Base64 text, PKCS5 padding, key IPEF_KEY and IV IPEF_IV (shared with whoever
 * writes IPEF files).</li>
 * <li>IEF plain fields: Base64 of UTF-8 text. IEF protected fields: Base64 text, key = first 16
 * bytes of SHA-256(IEF_SECRET + transactiontime), IV IEF_IV; PKCS5 padding, or none for bk/biv.</li>
 * <li>CP book pages: raw file bytes, key bk and IV biv as ASCII bytes, PKCS5 padding (NoPadding
 * retried).</li>
 * <li>App-local: the master id (fixed key and IV), per-book keys wrapped with the master key, and
 * store-book pages encrypted with the per-book key; see EncryptionTool.</li>
 * </ul>
 */
public class DecryptionTool {

	public static final String IPEF_KEY = "ipefSharedKey-16";
	public static final String IPEF_IV = "ipefSharedIV--16";
	public static final String IEF_SECRET = "iefSharedSecret";
	public static final String IEF_IV = "iefSharedIV---16";

	static final String DEVICE_KEY = "deviceIdKey---16";
	static final String DEVICE_IV = "deviceIdIV----16";
	static final String PAGE_IV = "bookPageIV----16";

	static final String PADDED = "AES/CBC/PKCS5Padding";
	static final String UNPADDED = "AES/CBC/NoPadding";

	public static String DecryptIpefNodeValues(String value) {
		return decryptBase64(PADDED, bytes(IPEF_KEY), IPEF_IV, value);
	}

	public static String DecodeIefNodeValues(String value) {
		try {
			return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static String DecryptIefNodeValues(String transactiontime, String value) {
		return decryptBase64(PADDED, iefKey(transactiontime), IEF_IV, value);
	}

	public static String DecryptWithOutPaddingIefNodeValues(String transactiontime, String value) {
		return decryptBase64(UNPADDED, iefKey(transactiontime), IEF_IV, value);
	}

	public static String decryptUniqueIdentifierWithSharedKeyAndIV(String value) {
		return decryptBase64(PADDED, bytes(DEVICE_KEY), DEVICE_IV, value);
	}

	public static String decryptRandomKeyWithMasterKeyAndIV(String value, String masterKey) {
		return decryptBase64(PADDED, hexKey(masterKey), DEVICE_IV, value);
	}

	public static String decryptEpubBookPageWithRandomKeyAndSharedIV(String fileUrl, Context context,
			String key) {
		try {
			return text(cipher(Cipher.DECRYPT_MODE, PADDED, hexKey(key), PAGE_IV).doFinal(readPage(fileUrl)));
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptEpubBookPage(String fileUrl, String key, String iv, Context context) {
		try {
			return text(decryptCpData(readPage(fileUrl), key, iv));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * CP data (an EPUB page or a whole PDF): decrypted with PKCS5 padding, then without padding if
	 * the padding is bad. Throws on failure.
	 */
	public static byte[] decryptCpData(byte[] data, String key, String iv) throws Exception {
		try {
			return cipher(Cipher.DECRYPT_MODE, PADDED, bytes(key), iv).doFinal(data);
		} catch (BadPaddingException e) {
			return cipher(Cipher.DECRYPT_MODE, UNPADDED, bytes(key), iv).doFinal(data);
		}
	}

	private static String decryptBase64(String transformation, byte[] key, String iv, String value) {
		try {
			byte[] data = Base64.getDecoder().decode(value);
			return text(cipher(Cipher.DECRYPT_MODE, transformation, key, iv).doFinal(data));
		} catch (Exception e) {
			return null;
		}
	}

	static Cipher cipher(int mode, String transformation, byte[] key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes(iv)));
		return cipher;
	}

	static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	private static String text(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	static byte[] iefKey(String transactiontime) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return Arrays.copyOf(digest.digest(bytes(IEF_SECRET + transactiontime)), 16);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Master and per-book keys are 1 to 16 hex characters; they are left-padded with '0' to 16.
	 */
	static byte[] hexKey(String key) {
		if (key == null)
			return null;
		StringBuilder padded = new StringBuilder(key);
		while (padded.length() < 16)
			padded.insert(0, '0');
		return bytes(padded.toString());
	}

	/**
	 * Reads the page file named by a file URL (a #fragment is ignored) or a plain path.
	 */
	static byte[] readPage(String fileUrl) throws IOException {
		return read(new File(Uri.parse(fileUrl).getPath()));
	}

	public static byte[] read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0)
					break;
				read += count;
			}
		} finally {
			in.close();
		}
		return data;
	}
}
