package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens downloaded CP books. A CP PDF arrives encrypted like the pages of a CP EPUB (see
 * DecryptionTool): AES/CBC with the entitlement's bk as key and biv as IV (ASCII bytes), PKCS5
 * padding, no padding tried when the padding is bad.
 */
public class BookExtractionUtil {

	/**
	 * Decrypts the PDF in place; throws (unchecked) when it cannot, so the download fails.
	 */
	public static void decryptPDFBook(String file, String key, String iv, ShelfItem item) {
		try {
			byte[] data = new byte[(int) new File(file).length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			byte[] plain;
			try {
				plain = cipher("AES/CBC/PKCS5Padding", key, iv).doFinal(data);
			} catch (BadPaddingException e) {
				plain = cipher("AES/CBC/NoPadding", key, iv).doFinal(data);
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(plain);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to decrypt " + item.getId(), e);
		}
	}

	private static Cipher cipher(String transformation, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("US-ASCII"), "AES"),
				new IvParameterSpec(iv.getBytes("US-ASCII")));
		return cipher;
	}
}
