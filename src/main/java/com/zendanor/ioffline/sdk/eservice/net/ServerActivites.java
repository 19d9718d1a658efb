/*
 * Sends a JSON body by HTTP POST to one server URL and reads back a JSON reply. Callers are
 * expected to call open_URLConnection, pass its result to open_HttpURLConnection, write the body
 * with set_Request, read the reply with get_Response, and finish with closeConnection. The only
 * state kept is the URL string given at construction.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * This class is used for network connection
 *
 */
public class ServerActivites implements IServerActivities{
	
	private static final String ALIVE_STATUS = "keep-Alive";
	private static final String CONTENTTYPE_JSON = "application/json";
	private String m_serverURL = "";
	
	public ServerActivites(String server_URL){		
		m_serverURL = server_URL;
	}
	public URLConnection open_URLConnection() throws IOException {

			URL server_URL = new URL(m_serverURL);
			URLConnection est_serverConnection = server_URL.openConnection();
			return est_serverConnection;
	 
	}

	public HttpURLConnection open_HttpURLConnection(URLConnection openURL) throws IOException {

			// The cast assumes an http or https URL. Every request property is set before
			// connect(), because HttpURLConnection throws IllegalStateException for such changes
			// once it is connected.
			HttpURLConnection http_Open = (HttpURLConnection) openURL;		
			http_Open.setDoInput(true);
			http_Open.setDoOutput(true);	
			http_Open.setUseCaches(false);
			http_Open.setRequestMethod("POST");
			http_Open.setRequestProperty("Connection", ALIVE_STATUS);
			http_Open.setRequestProperty("Content-Type", CONTENTTYPE_JSON);			
			http_Open.connect();
			return http_Open;
	}

	public void set_Request(HttpURLConnection http_Opened, JSONObject req_Param) throws IOException {
		
		DataOutputStream dataStream = new DataOutputStream(http_Opened.getOutputStream());
		dataStream.write(req_Param.toString().getBytes());
		dataStream.flush();
		dataStream.close();
	}

	public JSONObject get_Response(HttpURLConnection http_Opened) throws IOException , JSONException{

		int temp;
		InputStream inputStream = http_Opened.getInputStream();
		ByteArrayOutputStream bOut=new ByteArrayOutputStream();

		// Copies the stream one byte at a time until end of stream. The toString below decodes the
		// bytes with the platform default charset before they are parsed as a single JSON object.
		while((temp = inputStream.read()) != -1){
			bOut.write(temp);
		}
		bOut.close();
		String Json_Respose = bOut.toString();
		JSONObject JResponse =  new JSONObject(Json_Respose); 
		
		return JResponse;
	}
	public void closeConnection(HttpURLConnection openURL) {
		
		if(openURL != null)   openURL.disconnect(); 
		
	}
}
