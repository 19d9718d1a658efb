/*
 * Asks the entitlement server to move this install from an old app id to the current one.
 * getUpgradeUrl reads "url_upgrade" from the "urlpersist" preferences, filling them from the
 * IpcPreEntitlement endpoint when absent. createRequest sends the current and old app ids, the API
 * key and the UUID that Register saved in the "uuid" preferences. UpgradeWebService posts this as
 * JSON and turns the reply into a result string, so Register needs to have stored a UUID first for
 * the request to carry one.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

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

public class Upgrade implements IWebService {

    public final  String  	                m_URL_PERSISTENCE = "urlpersist";
    public final  String                    m_UUID_PERSISTENCE = "uuid";
    
    private Context mContext;
    private PersistentStorage m_urlpersist;
    private SharedPreferences mUrlUpgradePreferences;
    private IpcPreEntitlement mIpef = null;
    private JSONObject               m_Receive_Response = null;
    private GoogleVersionPreferences mGoogleVersionPreferences;
    private JSONObject mReceivedJsonResponse = null;

    public Upgrade(Context context, IpcPreEntitlement m_ipef) {
        this.mContext = context;
        this.mIpef = m_ipef;
        this.m_urlpersist = PersistentStorage.newInstance(this.mContext);
        // Supplies the old app id that createRequest sends as "appIdOld".
        mGoogleVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
    }

    public String doWebService() {
        return UpgradeWebService(getUpgradeUrl());
    }
    public  JSONObject readServerResponse()
    {
          return m_Receive_Response;
    }
    
    private        String           UpgradeWebService(String upgradeUrl)
    {
        HttpResponse response = null;
        String response_Attribute = "";
        try {
             DefaultHttpClient httpclient = new DefaultHttpClient();
             HttpPost postRequest = new HttpPost(upgradeUrl);
             StringEntity input = new StringEntity(createRequest().toString());
             input.setContentType("application/json");
             postRequest.setEntity(input);
             response = httpclient.execute(postRequest);
             BufferedReader br = new BufferedReader(
                                 new InputStreamReader((response.getEntity().getContent())));
             String output;
             // Each line is parsed as a whole JSON object and replaces the one before it, so only
             // the last line of the body is kept.
             while ((output = br.readLine()) != null) {
                 this.m_Receive_Response = new JSONObject(output);
             }
             response_Attribute = this.m_Receive_Response.getString("errorCode");
             
             // Any errorCode other than "ES_1006", the empty one included, is replaced by the
             // reply's timestamp as decimal text, while "ES_1006" is returned unchanged. If
             // timestamp is missing, the JSONException is caught and the errorCode already read is
             // returned.
             if(!response_Attribute.equals("ES_1006")||response_Attribute.equals(""))
                 response_Attribute = Long.toString(this.m_Receive_Response.getLong("timestamp"));
             
             httpclient.getConnectionManager().shutdown();

           } catch (ClientProtocolException e) {
               System.out.println("Protocol Error in Verification "+e);
           } 
             catch (UnsupportedEncodingException e)
             {
                 System.out.println("UnsupportedEncodingException in Verification "+e);
             }
             catch (JSONException e)
             {
                 System.out.println("JSONException in Verification "+e);
             }
             catch (IOException e)
             {
                 System.out.println("IOException in Verification "+e);
             } catch (Exception e) {
                 System.out.println("IOException in Verification "+e);
             }
        // Empty if a failure occurred before errorCode was read.
        return response_Attribute;
    }
    private String getUpgradeUrl()
    {
        String upgrade_url = m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE),"url_upgrade");
        
        // A null result means the URLs were never saved; they are written from the entitlement
        // endpoint and then read again.
        if(upgrade_url == null)
        {
           mUrlUpgradePreferences = m_urlpersist.createPreference(m_URL_PERSISTENCE);
           m_urlpersist.insertURLPersist(this.mIpef.getEntitlementEndPoint(), mUrlUpgradePreferences.edit());
           upgrade_url = m_urlpersist.getPersistValue(mUrlUpgradePreferences,"url_upgrade");
        }
        return upgrade_url;
    }
    
    private JSONObject createRequest()throws JSONException
    {
        sub_GroupRequest.put("appId", ipc_Constants.get("appId"));
        sub_GroupRequest.put("appIdOld", mGoogleVersionPreferences.getOldAppId());
        sub_GroupRequest.put("uuid",getUUID());
       req_Param.put("apiKey", ipc_Constants.get("apiKey"));
       req_Param.put("appDetails", sub_GroupRequest);
       
       return req_Param;
    }
    
    /**
     * Reads the UUID that a successful Register call stored under "UUID".
     */
    private        String           getUUID()
    {
        return m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_UUID_PERSISTENCE),"UUID");
    }
}
