/*
 * Posts a device verification request to a URL kept in persistent storage and reports the outcome
 * as a string. doWebService reads the stored URL. VerificationWebService may refuse that URL when
 * it differs from the entitlement endpoint of an IpcPreEntitlement; otherwise it sends the JSON
 * built by createRequest and parses the reply. The parsed reply stays in m_Receive_Response, so
 * readServerResponse and getVerificationTimeStamp only have data after a doWebService call has
 * read a response line.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Verification implements IWebService {

	private Context m_context = null;

	private IpcPreEntitlement m_ipef = null;

	/**
	 * Last JSON reply parsed by VerificationWebService; null until a reply line is read, and kept
	 * across calls.
	 */
	private JSONObject m_Receive_Response = null;

	private PersistentStorage m_urlpersist = null;

	/**
	 * These are preference names passed to PersistentStorage.createPreference; the URL and the
	 * UUID are then read under the keys url_verify and UUID.
	 */
	public final String m_URL_PERSISTENCE = "urlpersist";

	public final String m_UUID_PERSISTENCE = "uuid";

	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * This constructor leaves m_ipef null, so the endpoint check is skipped.
	 */
	public Verification(Context ref_context) {

		this(ref_context, null);
	}

	/**
	 * Storage and version preferences are loaded once here, so every later createRequest and URL
	 * lookup can use them.
	 */
	public Verification(Context ref_context, IpcPreEntitlement ref_ipef) {

		m_context = ref_context;

		m_ipef = ref_ipef;

		m_urlpersist = PersistentStorage.newInstance(m_context);

		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(m_context);

	}

	private JSONObject createRequest() throws JSONException {

		boolean isUpgrade = false;

		// After an app update the old app id is sent until it matches the configured one
		if (mGooglePreferences.getCurrentAppVersion() < mGooglePreferences
				.getGoogleAppVersion())
		{
			if (mGooglePreferences.getOldAppId().equals(
					ipc_Constants.get("appId")))
			{
				isUpgrade = false;

			} else
			{
				isUpgrade = true;
			}
		}

		// The body holds apiKey and appDetails, an object with uuid and appId; appId is the old id
		// when isUpgrade is set.
		sub_GroupRequest.put("uuid", getUUID());

		sub_GroupRequest.put("appId",
				(isUpgrade) ? mGooglePreferences.getOldAppId()
						: (String) ipc_Constants.get("appId"));

		req_Param.put("apiKey", ipc_Constants.get("apiKey"));

		req_Param.put("appDetails", sub_GroupRequest);

		return req_Param;

	}

	@Override
	public String doWebService() {

		String m_VerfiyURL = getVerificationURL();

		return VerificationWebService(m_VerfiyURL);

	}

	private String VerificationWebService(String ref_entitlementURL) {

		String response_Attribute = "";

		// The check runs only when an IpcPreEntitlement with an entitlement endpoint was given.
		// For endpoint E, the stored URL must equal E plus "/api/1.0/device/verify" after
		// trimming; otherwise no request is sent.
		if (m_ipef != null) {
			if (m_ipef.getEntitlementEndPoint() != null) {
				String entitleEndPoint = (m_ipef.getEntitlementEndPoint())
						.concat("/api/1.0/device/verify");
				entitleEndPoint = entitleEndPoint.trim();

				if (!ref_entitlementURL.equals(entitleEndPoint)) {
					return "END_PORTEL_MISMATCH";
				}
			}
		}

		DefaultHttpClient httpClient = null;

		try {
			 httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(ref_entitlementURL);

			StringEntity input = new StringEntity(createRequest().toString());

			input.setContentType("application/json");

			postRequest.setEntity(input);

			HttpResponse response = httpClient.execute(postRequest);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					(response.getEntity().getContent())));

			String output;

			// Each line is parsed as a whole JSON object and only the last one is kept, so a reply
			// spread over several lines fails with a JSONException. An empty body leaves the
			// previous value in place, which is null on a first call.
			while ((output = br.readLine()) != null) {

				m_Receive_Response = new JSONObject(output);

			}

			// An errorCode of ES_1006 is returned as is, and any other code is replaced by the
			// timestamp as a decimal string: timestamp 1234 gives "1234". If a later step throws
			// after errorCode was read, that code is what gets returned.
			response_Attribute = m_Receive_Response.getString("errorCode");

			if (!response_Attribute.equals("ES_1006") || response_Attribute.equals("")) {
				response_Attribute = Long.toString(m_Receive_Response
					.getLong("timestamp"));
			}

			httpClient.getConnectionManager().shutdown();

		} catch (ClientProtocolException e) {
			System.out.println("Protocol Error in Verification " + e);
		} catch (UnsupportedEncodingException e) {
			System.out.println("UnsupportedEncodingException in Verification "
					+ e);
		} catch (JSONException e) {
			System.out.println("JSONException in Verification " + e);
		} catch (IOException e) {
			System.out.println("IOException in Verification " + e);
		} catch (Exception e) {
			System.out.println("IOException in Verification " + e);
		}

		return response_Attribute;
	}

	/**
	 * Reads the URL saved if it exists else returns null
	 * */
	private String getVerificationURL() {

		String URL = m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_URL_PERSISTENCE), "url_verify");

		return URL;
	}

	/**
	 * Reads the timestamp as a string, whereas VerificationWebService reads it as a long; a
	 * doWebService call must have stored a reply first.
	 */
	public String getVerificationTimeStamp() throws JSONException {

		String getTimeStamp = m_Receive_Response.getString("timestamp");

		return getTimeStamp;
	}

	private String getUUID() {

		return m_urlpersist.getPersistValue(
				m_urlpersist.createPreference(m_UUID_PERSISTENCE), "UUID");

	}

	@Override
	public JSONObject readServerResponse() {
		return m_Receive_Response;
	}
	


}
