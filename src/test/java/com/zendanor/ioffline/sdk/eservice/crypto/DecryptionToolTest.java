/*
 * Tests page and key decryption in DecryptionTool. Pages are encrypted either by plain AES/CBC
 * with fixed bk and biv strings, or in place by EncryptionTool with a per-book key. Each encrypt
 * call is paired with the decrypt call that must reverse it, and each test also checks that a
 * missing key or file yields null.
 */
package com.zendanor.ioffline.sdk.eservice.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecryptionToolTest {

	/**
	 * Both are 16 ASCII characters, so they form a 16-byte AES key and a 16-byte CBC IV.
	 */
	private static final String BK = "0123456789abcdef";
	private static final String BIV = "fedcba9876543210";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A CP book page as the book producer writes it: raw AES/CBC with bk and biv. */
	private String cpPage(String html, String transformation) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(BK.getBytes(), "AES"),
				new IvParameterSpec(BIV.getBytes()));
		File page = tmp.newFile();
		Files.write(page.toPath(), cipher.doFinal(html.getBytes(StandardCharsets.UTF_8)));
		return "file://" + page.getPath() + "#part2";
	}

	@Test
	public void cpPageDecryptsWithAndWithoutPadding() throws Exception {
		String html = "<html><body>Page one</body></html>";
		// Decryption must succeed with PKCS5 padding here and with no padding below, through the
		// same call.
		assertEquals(html, DecryptionTool.decryptEpubBookPage(cpPage(html, "AES/CBC/PKCS5Padding"), BK, BIV, null));
		// This text is exactly 32 bytes, two AES blocks, which NoPadding requires.
		String block = "<p>exactly thirty-two bytes.</p>";
		assertEquals(block, DecryptionTool.decryptEpubBookPage(cpPage(block, "AES/CBC/NoPadding"), BK, BIV, null));
		// A page file that does not exist yields null rather than an exception.
		assertNull(DecryptionTool.decryptEpubBookPage("file:///no/such/page.xhtml", BK, BIV, null));
	}

	@Test
	public void storePageRoundTripNeedsItsKey() throws Exception {
		File page = tmp.newFile("ch1.xhtml");
		Files.write(page.toPath(), "<html>Store page</html>".getBytes(StandardCharsets.UTF_8));
		// Overwrites the file in place with the encrypted bytes.
		EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(page, null, "1a2b3c");

		assertNotEquals("<html>Store page</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		String url = "file://" + page.getPath();
		assertEquals("<html>Store page</html>", DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, null, "1a2b3c"));
		// the table view of a CP book passes no key
		assertNull(DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url, null, null));
	}

	@Test
	public void masterKeyWrapsBookKey() {
		String master = "9f3c2a1b";
		// The book key is wrapped with the master key; unwrapping with a null master gives null.
		String wrapped = EncryptionTool.encryptRandomKeyWithMasterKeyAndIV("1a2b3c", master);
		assertEquals("1a2b3c", DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(wrapped, master));
		assertNull(DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(wrapped, null));
		// The identifier is encrypted with a shared key and IV, so no key is passed in either
		// direction.
		String id = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(master);
		assertEquals(master, DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(id));
	}
}
