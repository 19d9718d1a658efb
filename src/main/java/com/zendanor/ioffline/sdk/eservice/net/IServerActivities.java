/*
 * Splits one POST exchange into steps that each take the previous step's result: open a
 * URLConnection, turn it into an HttpURLConnection, write the request JSON with set_Request, read
 * the reply JSONObject with get_Response, then closeConnection.
 */
package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * A JSON POST exchange with the entitlement server over HttpURLConnection.
 */
public interface IServerActivities {

	URLConnection open_URLConnection() throws IOException;

	HttpURLConnection open_HttpURLConnection(URLConnection openURL) throws IOException;

	void set_Request(HttpURLConnection http_Opened, JSONObject req_Param) throws IOException;

	JSONObject get_Response(HttpURLConnection http_Opened) throws IOException, JSONException;

	void closeConnection(HttpURLConnection openURL);
}
