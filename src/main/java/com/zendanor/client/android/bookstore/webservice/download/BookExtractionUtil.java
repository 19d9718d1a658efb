package com.zendanor.client.android.bookstore.webservice.download;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Opens downloaded CP books. A CP PDF arrives encrypted like the pages of a CP EPUB (see
 * DecryptionTool.decryptCpData): with the entitlement's bk as key and biv as IV.
 */
public class BookExtractionUtil {

	/**
	 * Decrypts the PDF in place; throws (unchecked) when it cannot, so the download fails.
	 */
	public static void decryptPDFBook(String file, String key, String iv, ShelfItem item) {
		try {
			byte[] plain = DecryptionTool.decryptCpData(DecryptionTool.read(new File(file)), key, iv);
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
}
