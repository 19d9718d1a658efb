/*
 * Requests the entitlement file for one book from the server and keeps the parsed JSON reply.
 * doWebService looks up the endpoint stored under url_getentitlementfile in the urlpersist
 * preferences and builds a JSON body from the pre-entitlement fields and the UUID stored in the
 * uuid preferences. It then POSTs that body. readServerResponse hands the reply to the caller, and
 * BackgroundProcess reads its errorCode and data fields.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * This class describes about entitlement request  
 * 
 */

public class GetEntitlement implements IWebService{


	public static final String m_URL_PERSISTENCE = "urlpersist";
	public static final String m_UUID_PERSISTENCE = "uuid";

	private Context 	   m_context = null;
	private PersistentStorage m_urlpersist = null;
	private ServerActivites ServerAct = null;
	private URLConnection m_Opened_URL = null;
	private HttpURLConnection m_http_Opened = null;
	private IpcPreEntitlement m_ipef = null;
	private JSONObject req_Param = null;
	private JSONObject sub_GroupRequest = null;
	private JSONObject m_Receive_Response = null;


	public GetEntitlement(Context context, IpcPreEntitlement ref_ipef){
		this.m_context = context;
		this.m_ipef = ref_ipef;
		m_urlpersist = PersistentStorage.newInstance(m_context);

	}

	@Override
	public String doWebService() {
		return this.EntitlementWebService(this.getEntitlementURL());
	}
	
	private String getEntitlementURL(){
		SharedPreferences  m_PrefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);

		return m_urlpersist.getPersistValue(m_PrefName, "url_getentitlementfile");	
	}

	private String EntitlementWebService(String ref_entitlementURL){
		String isError = "";
		try{									
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(ref_entitlementURL);
			StringEntity input = new StringEntity(this.createRequest().toString());
			input.setContentType("application/json");
			postRequest.setEntity(input);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader br = new BufferedReader(
					new InputStreamReader((response.getEntity().getContent())));

			String output;
			// Each line of the body is parsed as a whole JSON object and replaces the previous
			// one, so only the last line is kept.
			while ((output = br.readLine()) != null) {
				m_Receive_Response = new JSONObject(output);
			}
			
			// The returned status is the reply's message field. On any exception the method
			// returns the empty string, and m_Receive_Response keeps whatever was parsed before,
			// possibly null.
			isError =  m_Receive_Response.getString("message");
			httpClient.getConnectionManager().shutdown();

			}
			catch(Exception ex){
				System.out.println("Get Entitlement process failure-1 "+ex);

			}
			return isError;
		} 

	
	/**
	 * Null until a reply line has been parsed; the same object is returned on every call until the
	 * next doWebService.
	 */
	public JSONObject readServerResponse() {
		return this.m_Receive_Response;

	}
	
	private String getUUID(){
		SharedPreferences  m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
		return m_urlpersist.getPersistValue(m_PrefName, "UUID");

	}

	/**
	 * The body nests the user fields under userDetails, next to the apiKey constant, the nonce and
	 * the UUID. getUUID yields null when no UUID has been stored yet.
	 */
	private JSONObject createRequest() throws JSONException{
		sub_GroupRequest = new JSONObject();

		sub_GroupRequest.put("userId",this.m_ipef.getInfo1());
		sub_GroupRequest.put("institutionId", this.m_ipef.getInfo2());
		sub_GroupRequest.put("bookId", this.m_ipef.getItemSystemID());
		sub_GroupRequest.put("FileFormat",m_ipef.getItemFormat());
		sub_GroupRequest.put("siteCode",m_ipef.getItemSiteID());

		req_Param = new JSONObject();
		req_Param.put("apiKey", IWebService.ipc_Constants.get("apiKey"));
		req_Param.put("nonceKey", m_ipef.getNonce());
		req_Param.put("UUID", this.getUUID());
		req_Param.put("userDetails", sub_GroupRequest);


		return req_Param;
	}

}
