package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One entitlement-server call. The constants are the app's credentials issued by the entitlement
 * service (placeholders here); req_Param and sub_GroupRequest are request objects shared by the
 * calls that do not keep their own.
 */
public interface IWebService {

	Map<String, String> ipc_Constants = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("appId", "YOUR_APP_ID");
			put("apiKey", "YOUR_API_KEY");
			put("androidPhoneId", "YOUR_PHONE_TYPE_ID");
			put("androidTabletId", "YOUR_TABLET_TYPE_ID");
		}
	};

	JSONObject req_Param = new JSONObject();

	JSONObject sub_GroupRequest = new JSONObject();

	String doWebService();

	JSONObject readServerResponse();
}
