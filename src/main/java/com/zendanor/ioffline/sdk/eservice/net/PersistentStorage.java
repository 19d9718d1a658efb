package com.zendanor.ioffline.sdk.eservice.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Entitlement Persistence Module, which is store the Urls, UUID and Device Details 	
 * 
 */

public class PersistentStorage {

	//Preference file
	private SharedPreferences  m_urlpersit;

	/**
	 * Same value as Context.MODE_PRIVATE, so the preference files are readable only by this app.
	 */
	private static final int  MODE_PRIVATE = 0;
	
	//Application context 
	private Context m_context ;
	
	private static PersistentStorage persist = null; 
	
	/**
	 * Process-wide singleton. The context passed by the first caller is kept, and the arguments of
	 * later calls are ignored.
	 */
	public static synchronized PersistentStorage newInstance(Context ref_Context){
		if(persist == null) persist = new PersistentStorage(ref_Context);
		return persist;
	 }
	
	private PersistentStorage(Context ref_Context){
		
		 	m_context = ref_Context;
		}
	
	//Create Map of Urls to save the persistence
	 private Map<String,String> urlKeyStringPair(){
		 
		 Map<String, String> url_List = new HashMap<String, String>();
		 url_List.put("url_getentitlementfile","/api/1.0/entitlement/getentitlementfile"); 
		 url_List.put("url_register","/api/1.0/device/register"); 
		 url_List.put("url_verify","/api/1.0/device/verify"); 
		 url_List.put("url_SyncBoodData","/api/1.0/product/syncBookData");
		 url_List.put("url_upgrade","/api/1.0/device/upgrade");

		 return url_List;
		 
	}
	 
	 //Insert List of Url value against a list of Urls Key into Preference file
	 public void insertURLPersist(String ref_Portal, SharedPreferences.Editor ref_Urlpersit){
		 
		 // Each value is the portal prefix followed by the path. For example, portal "P" gives
		 // url_register = "P/api/1.0/device/register". One commit at the end writes all five keys
		 // together.
		 for ( String key : urlKeyStringPair().keySet() ) {
			 ref_Urlpersit.putString(key, ref_Portal+urlKeyStringPair().get(key));
			}
			ref_Urlpersit.commit();
	 	}
	//Insert Single Key-Value pair into Preference File
	 public void insertSinglePersist(SharedPreferences.Editor ref_Urlpersit, String ref_Key, String ref_Value){
		 
		 ref_Urlpersit.putString(ref_Key, ref_Value);
		 ref_Urlpersit.commit();
		 
	 }
	
	//Create Preference File
	public SharedPreferences createPreference(String ref_PrefName){
		 
		// Also replaces m_urlpersist with the file just opened, so it always holds the last file
		// requested.
		m_urlpersit = m_context.getSharedPreferences(ref_PrefName, MODE_PRIVATE);
		return m_urlpersit;
		 
	}
	
	//To get Value against the key
	public String getPersistValue(SharedPreferences ref_PrefName, String ref_Key){
		String temp = ref_PrefName.getString(ref_Key, null);
		return temp;
		
	}
	
	//check the availability of a key in the preference file
	public boolean isAvailable(String ref_prefName, String ref_Key){	
		// A key counts as available only when a non-null string is stored under it. An empty
		// string still counts as available.
		String value = m_context.getSharedPreferences(ref_prefName, MODE_PRIVATE).getString(ref_Key, null);
		
		return value!=null;
	}
	
	//to check device type
	public  boolean isTablet(){

			// The masked size class is compared with >=, so both large and xlarge screens count as
			// tablets.
			return (m_context.getResources().getConfiguration().screenLayout
		            & Configuration.SCREENLAYOUT_SIZE_MASK)
		            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
