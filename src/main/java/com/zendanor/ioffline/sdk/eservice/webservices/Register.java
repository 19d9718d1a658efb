/*
 * Registers the app with the entitlement server. registrationWebService resolves the register URL,
 * posts a JSON request carrying the app id, device type and API key, and reads a JSON reply. The
 * URL comes from the "urlpersist" preferences under "url_register", written from the
 * IpcPreEntitlement endpoint on first use. When the reply's errorCode is empty, the returned
 * "uuid" is saved under "UUID" in the "uuid" preferences, where Upgrade later reads it for its own
 * request.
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public class Register implements IWebService
{
    public static final String m_URL_PERSISTENCE = "urlpersist";
    public static final String m_UUID_PERSISTENCE = "uuid";
       
    private PersistentStorage        m_urlpersist = null;
    
    private SharedPreferences m_PrefName= null;
    
    private Context                  m_context = null;
    private IpcPreEntitlement        m_Ipef = null;
    private ServerActivites          ServerAct = null;
    private URLConnection            m_Opened_URL    = null;
    private HttpURLConnection        m_http_Opened   = null;
    private JSONObject               m_Receive_Response = null;
    private GoogleVersionPreferences mAppVersion;
    
    /**** Constructor ****/
    public Register(Context context_in, IpcPreEntitlement ref_ipef)
	{
        this.m_context = context_in;
        this.m_Ipef    = ref_ipef;
        this.m_urlpersist = PersistentStorage.newInstance(m_context);
	}
    
	public String doWebService() {
		return registrationWebService();
	}
	
	/**
	 * Uses the saved register URL when present. Otherwise it saves the URL set built from the
	 * entitlement endpoint and then reads url_register from it. Either way, ServerAct is set for
	 * registrationWebService to use.
	 */
	private ServerActivites createURLPersistence()
    {
        if(m_urlpersist.isAvailable(m_URL_PERSISTENCE,"url_register"))
        {
            this.ServerAct = new ServerActivites(m_urlpersist.getPersistValue(m_urlpersist.createPreference(m_URL_PERSISTENCE),"url_register"));
        }
        else
        {
           updateURLPreferences();
        }
        
        return this.ServerAct;
    }
	
	private void updateURLPreferences()
	{
	      this.m_PrefName = m_urlpersist.createPreference(m_URL_PERSISTENCE);
	      m_urlpersist.insertURLPersist(this.m_Ipef.getEntitlementEndPoint(), this.m_PrefName.edit());
	      this.ServerAct = new ServerActivites(m_urlpersist.getPersistValue(this.m_PrefName,"url_register"));
	}
	
	/**
	 * FUNCTION - The below method will post a connection request to the server 
	 * and save the UUID obtained from the response to the preferences 
	 * 
	 * **/
	
	private     String        registrationWebService()
    {
	     // An empty string means success. If an IOException or JSONException occurs before
	     // errorCode is read, this empty value is what gets returned, and no UUID is saved.
	     String isError ="";
	     try
	     {
	         this.m_Opened_URL  = createURLPersistence().open_URLConnection();
	         this.m_http_Opened = this.ServerAct.open_HttpURLConnection(this.m_Opened_URL);
	         this.ServerAct.set_Request(this.m_http_Opened, createRequest());
	         this.m_Receive_Response = this.ServerAct.get_Response(this.m_http_Opened);
	         isError =  this.m_Receive_Response.getString("errorCode");
	         System.out.println(this.m_Receive_Response.getString("message"));
	         // Only an empty errorCode stores the UUID; any other code is returned to the caller
	         // unchanged.
	         if(isError.equals(""))
	            createUUIDPersistence();  
	     }catch(IOException io_error)
	     {
	          System.out.println("Registration process failure-1 "+io_error);
	     }catch(JSONException json_error)
	     {
	          System.out.println("Registration process failure-2 "+json_error); 
	     }
	     finally
	     {
	         // Runs on success and on both caught failures, so the HTTP connection is closed
	         // either way.
	         this.ServerAct.closeConnection(this.m_http_Opened);
	     } 
	     
	     return isError;
    }

	/**
	 * Last parsed reply, or null if no reply has been parsed yet.
	 */
	public JSONObject readServerResponse() {
	      return m_Receive_Response;
		}
	
	private void createUUIDPersistence()
    {
        try
        {
            this.m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
            m_urlpersist.insertSinglePersist(this.m_PrefName.edit(), "UUID", m_Receive_Response.getString("uuid"));
        }catch(JSONException json_error)
        {
            System.out.println("write UUID in Shared preference Error "+json_error);
        }
    }    
    
    /**
     * The device type is chosen by isTablet(): androidTabletId for tablets and androidPhoneId
     * otherwise.
     */
    private JSONObject createRequest()throws JSONException
    {
         sub_GroupRequest.put("appId", ipc_Constants.get("appId"));
         if(this.m_urlpersist.isTablet())
             sub_GroupRequest.put("deviceTypeId", ipc_Constants.get("androidTabletId"));
         else
             sub_GroupRequest.put("deviceTypeId", ipc_Constants.get("androidPhoneId"));
         
         req_Param.put("apiKey", ipc_Constants.get("apiKey"));
         req_Param.put("appDetails", sub_GroupRequest);
         
         return req_Param;
    }
	
}
