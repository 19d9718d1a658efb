/*
 * Tests IefParserData on an entitlement reply built as the server would build it. Some fields are
 * only Base64, and others are AES-encrypted with a key derived from the reply's own
 * transactiontime. The reply's data object is turned into XML with XML.toString and wrapped in an
 * ipcPreEntitlement root before parsing.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class IefParserDataTest {

	/**
	 * Used both in the key derivation and as the reply's transactiontime, so the two must match
	 * for fields to decrypt.
	 */
	private static final String TIME = "1700000000";

	/** An IEF field as the entitlement server writes it (DecryptionTool's IEF scheme). */
	static String ief(String plain, boolean padded) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest((DecryptionTool.IEF_SECRET + TIME).getBytes(StandardCharsets.US_ASCII)), 16);
		Cipher cipher = Cipher.getInstance(padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(DecryptionTool.IEF_IV.getBytes()));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Plain Base64, with no encryption, for the name, description and cover URL.
	 */
	static String b64(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/** The entitlement reply's "data" passed through XML.toString, as BackgroundProcess does. */
	private static IefParserData parse(String contentPack) throws Exception {
		String reply = "{\"errorCode\":\"\",\"message\":\"ok\",\"data\":{"
				+ "\"transactiontime\":\"" + TIME + "\","
				+ "\"itemName\":\"" + b64("Say &quot;Hi&quot;") + "\","
				+ "\"itemDescription\":\"" + b64("A <short> book") + "\","
				+ "\"itemCoverArtURL\":\"" + b64("http://127.0.0.1:18080/c.png") + "\","
				+ "\"itemSystemID\":\"" + ief("b7", true) + "\","
				+ "\"itemContentPack\":\"" + ief(contentPack, true) + "\","
				+ "\"expires\":\"" + ief("31-12-30|23:59|GMT", true) + "\","
				+ "\"bk\":\"" + ief("0123456789abcdef", false) + "\","
				+ "\"biv\":\"" + ief("fedcba9876543210", false) + "\"}}";
		// Only the data object reaches the parser; errorCode and message are dropped.
		JSONObject data = (JSONObject) new JSONObject(reply).get("data");
		return new IefParserData("<ipcPreEntitlement>" + XML.toString(data) + "</ipcPreEntitlement>");
	}

	@Test
	public void readsEntitlementReply() throws Exception {
		IefParserData ief = parse("http://127.0.0.1:18080/books/b7.ief");

		assertEquals("Say \"Hi\"", ief.getItemName());
		assertEquals("A <short> book", ief.getItemDescription());
		assertEquals("b7", ief.getItemSystemID());
		assertEquals("http://127.0.0.1:18080/books/b7.ief", ief.getItemContentPack());
		assertEquals("31-12-30|23:59|GMT", ief.getExpires());
		assertEquals("0123456789abcdef", ief.getBk());
		assertEquals("fedcba9876543210", ief.getBiv());
	}

	@Test
	public void contentPackThatIsNoIefUrlIsRefused() throws Exception {
		// The same reply with a .pdf content pack gives null where the .ief URL passes.
		assertNull(parse("http://127.0.0.1:18080/books/b7.pdf").getItemContentPack());
	}
}
