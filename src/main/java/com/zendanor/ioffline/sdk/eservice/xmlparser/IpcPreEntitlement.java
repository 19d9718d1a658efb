/*
 * Loads an XML file into a map from tag to text and returns its entries. Most entries are
 * decrypted with DecryptionTool.DecryptIpefNodeValues, while the two endpoints and the cover art
 * URL are returned as stored. The info4, info5 and info6 getters return null for a missing tag;
 * the other decrypting getters pass the null on to the decryptor. Verification compares its stored
 * URL against getEntitlementEndPoint.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement {

	private XMLParser parseXML= null;

	private Map<String, String> m_ipefNodeValues;
	
	

	public IpcPreEntitlement(String ref_Filepath) {

		// The shared XMLParser is parsed and flattened in one step, so the resulting map belongs
		// to this object even when the parser is reused.
		parseXML = XMLParser.newInstance();
		parseXML.ParseXmlFile(ref_Filepath);
		m_ipefNodeValues = parseXML.ParseXmlNodes();
		
	}

	public String getItemSystemID() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemSystemID"));
	}

	public String getItemSiteID() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemSiteID"));
	}

	public String getItemFormat() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemFormat"));
	}

	public String getInfo1() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("info1"));
	}

	public String getInfo3() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("info3"));
	}

	public String getInfo4() {
		String info4Value = null;
		if (m_ipefNodeValues.get("info4") != null) {
			info4Value = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
					.get("info4"));
		}

		return info4Value;
	}

	public String getInfo5() {

		String info5Value = null;
		if (m_ipefNodeValues.get("info5") != null) {
			info5Value = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
					.get("info5"));
		}

		
		
		return info5Value;
	}

	public String getInfo6() {

		String info6Value = null;
		if (m_ipefNodeValues.get("info6") != null) {
			info6Value = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
					.get("info6"));
			
			Logger.debug(getClass(), "book is CP or CPUSER"+info6Value);
		}

		return info6Value;
	}

	public String getInfo2() {

		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("info2"));
	}
	
	public String getNonce(){
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("nonce"));
	}

	/**
	 * Returned without decryption; Verification appends "/api/1.0/device/verify" to it and trims
	 * the result before comparing URLs.
	 */
	public String getEntitlementEndPoint() {

		return m_ipefNodeValues.get("entitlementEndPoint");
	}

	public String getPortalEndPoint() {
		return m_ipefNodeValues.get("portalEndPoint");
	}
	
	public String getItemCoverArtURL()
	{
		String coverArtUrl = m_ipefNodeValues.get("itemCoverArtURL");
		
		return coverArtUrl;
	}

}
