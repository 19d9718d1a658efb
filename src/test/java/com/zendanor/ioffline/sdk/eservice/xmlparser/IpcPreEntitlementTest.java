/*
 * Tests that IpcPreEntitlement reads an IPEF XML file from a path. It decrypts each field written
 * with the IPEF key, returns the endpoint as written, and gives null for both a missing field and
 * a field that is not encrypted.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IpcPreEntitlementTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An IPEF value as an IPEF producer writes it (DecryptionTool's IPEF scheme). */
	static String ipef(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DecryptionTool.IPEF_KEY.getBytes(), "AES"),
				new IvParameterSpec(DecryptionTool.IPEF_IV.getBytes()));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsAndDecryptsIpefFile() throws Exception {
		File file = tmp.newFile("book.ipef");
		// Elements sit on separate indented lines, so surrounding whitespace must not disturb
		// parsing.
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<ipcPreEntitlement>\n"
				+ "  <itemSystemID>" + ipef("b7") + "</itemSystemID>\n"
				+ "  <itemFormat>" + ipef("epub") + "</itemFormat>\n"
				+ "  <info1>" + ipef("user1") + "</info1>\n"
				+ "  <info3>not-encrypted</info3>\n"
				+ "  <info6>" + ipef("CP-USER") + "</info6>\n"
				+ "  <nonce>" + ipef("n-1") + "</nonce>\n"
				+ "  <entitlementEndPoint>http://127.0.0.1:18081</entitlementEndPoint>\n"
				+ "</ipcPreEntitlement>\n").getBytes(StandardCharsets.UTF_8));

		// Reads and decrypts the file at construction, given only its path.
		IpcPreEntitlement ipef = new IpcPreEntitlement(file.getPath());

		assertEquals("b7", ipef.getItemSystemID());
		assertEquals("epub", ipef.getItemFormat());
		assertEquals("user1", ipef.getInfo1());
		assertEquals("CP-USER", ipef.getInfo6());
		assertEquals("n-1", ipef.getNonce());
		// The endpoint was written in plain text and comes back unchanged, unlike info3 below, so
		// fields are not all handled alike.
		assertEquals("http://127.0.0.1:18081", ipef.getEntitlementEndPoint());
		// absent optional field, and a value not encrypted with the IPEF key
		assertNull(ipef.getInfo4());
		assertNull(ipef.getInfo3());
	}
}
