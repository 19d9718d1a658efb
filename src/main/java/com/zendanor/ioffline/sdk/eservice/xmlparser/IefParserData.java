/*
 * Parses an XML string into a flat map from tag name to text and exposes single entries. Some
 * entries are only decoded; others are decrypted with the transactiontime value as the first
 * argument to DecryptionTool. Most getters call toString on the map entry, so they expect that tag
 * to be present, and a tag whose text was empty holds the string "null". The map is built once in
 * the constructor, so later parses by the shared XMLParser leave it unchanged.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData {

	private XMLParser m_iefParserData = null;

	private Map<String, String> m_iefNodeValues ;

	public IefParserData(String ref_ParserData) {
		m_iefParserData = XMLParser.newInstance();
		m_iefParserData.ParseXmlString(ref_ParserData);
		m_iefNodeValues = m_iefParserData.ParseXmlNodes();
	}

	public String getItemDescription() {
		return DecryptionTool
				.DecodeIefNodeValues(m_iefNodeValues.get("itemDescription")
						.toString());

	}

	public String getItemName() {
		String tileName = DecryptionTool
				.DecodeIefNodeValues(m_iefNodeValues.get("itemName")
						.toString());
		
		// Only the lowercase entity is replaced: Say &quot;Hi&quot; becomes Say "Hi".
		if(tileName.toLowerCase().contains("&quot;"))
		{
			tileName = tileName.replace("&quot;", "\"");
		}
		return tileName;

	}

	public String getItemCoverArtURL() {
		return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues.get(
				"itemCoverArtURL").toString());

	}

	public String getItemSystemID() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemSystemID").toString().toString());
	}

	public String getItemContentPack() {
		String itemUrl = DecryptionTool.DecryptIefNodeValues(
				getTransactiontime(),
				m_iefNodeValues.get("itemContentPack"));
		// When padded decryption yields null, the unpadded variant is tried on the same value. The
		// result is kept only if it starts with "http" and ends with ".ief"; any other value, such
		// as one ending in ".pdf", becomes null.
		if (itemUrl == null) {
			itemUrl = DecryptionTool.DecryptWithOutPaddingIefNodeValues(
					getTransactiontime(),
					m_iefNodeValues.get("itemContentPack"));
		}
		if (itemUrl != null && itemUrl.startsWith("http")
				&& itemUrl.endsWith(".ief")) {
			System.out.println("Item Url is" + itemUrl);

		} else {
			itemUrl = null;
		}

		return itemUrl;

	}

	public String getItemIdentifier() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemIdentifier").toString());
	}

	public String getEt() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("et").toString());
	}

	public String getEv() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("ev").toString());
	}

	public String getExpires() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("expires").toString());
	}

	public String getBiv() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(
				getTransactiontime(), m_iefNodeValues.get("biv")
						.toString());
	}

	public String getBk() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(
				getTransactiontime(), m_iefNodeValues.get("bk")
						.toString());
	}

	public String getTransactiontime() {
		return m_iefNodeValues.get("transactiontime").toString();
	}

	/**
	 * Only a library book can count as opened. The decrypted itemStatus is parsed as an integer
	 * and 2 means opened, so a non-numeric status throws NumberFormatException.
	 */
	public Boolean isLibraryBookOpened() {
		Boolean status = false;

		if (isLibraryBook()) {
			String itemBookStatus = DecryptionTool.DecryptIefNodeValues(
					getTransactiontime(), m_iefNodeValues.get("itemStatus")
							.toString());
			System.out.println("LIBRARY BOOK STATUS"
					+ (Integer.parseInt(itemBookStatus) == 2));
			status = (Integer.parseInt(itemBookStatus) == 2) ? true : false;

		}

		return status;
	}

	public Boolean isLibraryBook() {
		Boolean status = false;

		// A missing itemType means the item is not a library book, and no decryption is attempted.
		if (m_iefNodeValues.get("itemType") != null) {
			String itemBookType = DecryptionTool.DecryptIefNodeValues(
					getTransactiontime(), m_iefNodeValues.get("itemType")
							.toString());
			System.out.println("LIBRARY BOOK"
					+ (itemBookType.equals("LIBRARY")));
			status = itemBookType.equals("LIBRARY");

		}

		return status;
	}

}
