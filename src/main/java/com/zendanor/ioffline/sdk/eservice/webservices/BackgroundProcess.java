/*
 * Runs the device and entitlement handshake for one pre-entitlement document and adds the entitled
 * book to the local bookshelf. doInBackground drives it: it registers the device when no UUID is
 * stored, verifies it, calls upgrade after an app version rise, reads the reply as a server
 * timestamp, and fetches the entitlement. It then converts the entitlement's JSON data into XML
 * and uses expiry dates to decide whether to update an existing shelf item or insert a new one and
 * queue its download URLs. The outcome string is kept in Revoked, which getWebServiceStatus
 * returns afterwards. Stored state lives in the uuid and pending_download_url preferences and in
 * the bookshelf database.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.android.commons.task.ThreadLock;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.security.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackgroundProcess {

	private static final String APPEND_STRING = "_";

	public static final String EXPIRED = "expired";

	public static final String EXPIRED_TODAY = "expired today";

	public static final String NOT_EXPIRED = "not expired";
	
	/**
	 * Name of the preferences file that is checked for the UUID key and that stores the last
	 * server date under the Date key.
	 */
	public static final String m_UUID_PERSISTENCE = "uuid";
	
	/**
	 * Outcome of the last step of doInBackground: a web service status code, an expiry status, or
	 * a result such as processed or Url_Not_Proper.
	 */
	private String Revoked;
	private SharedPreferences m_PrefName;

	private String seperator = "@";
	private SharedPreferences mDownloadUrlPreferences;
	private IpcPreEntitlement m_ipef = null;
	private IefParserData m_ief = null;

	private Context m_context;
	private GoogleVersionPreferences mAppVersionPreferences;
	public boolean isAlreadyAvailable = false;

	private PersistentStorage m_urlpersist;
	private IWebService m_Entitlement = null;
	ServiceClient client;

	public BackgroundProcess(Context ref_context) {
		mDownloadUrlPreferences = ref_context.getSharedPreferences(
				"pending_download_url", Context.MODE_PRIVATE);
		m_context = ref_context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mAppVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(m_context);
		client = BookstoreClient.getInstance(m_context);
	}

	public String doInBackground(String arg) {

		FlurryImpl.FlURRY_INFO("IpefFileProcessEvent",
				"IPEF File Event Init()");

		m_ipef = new IpcPreEntitlement(arg);
		m_Entitlement = new GetEntitlement(m_context, m_ipef);
		if (m_ipef != null) {
			System.out.println(" URL is :: " + m_ipef.getEntitlementEndPoint());
		}

		// A missing UUID means the device has not registered. After registering, the Google app
		// version and appId are recorded, so that a later version rise can trigger the upgrade
		// call below.
		if (!m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")) {
			Logger.debug(getClass(), "Register:: webservice");
			Revoked = new Register(m_context, m_ipef).doWebService();
			
			/**
			 * Set current app version code
			 */
			mAppVersionPreferences
					.setCurrentAppVersion(mAppVersionPreferences
							.getGoogleAppVersion());
			
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants
					.get("appId"));

		} 
		Logger.debug(getClass(), "Revoked status after registration is ::--> "
				+ Revoked);
		// ES_1006 from registration skips verification and every later step, and that code is
		// returned as is.
		if (Revoked == null || !Revoked.equals("ES_1006")) {
			Revoked = new Verification(m_context, m_ipef).doWebService();
			Logger.debug(getClass(),
					"Revoked status after verification is::--> " + Revoked);
			
			/**
			 * If version changes it makes upgrade web service call.
			 */
			
			if (m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")
					&& Revoked != null && Revoked.equals("ES_1006")) {
				// Upgrade runs only for a registered device whose verification returned ES_1006
				// and whose stored version is lower than the Google version, e.g. stored 5 and
				// current 6. The stored version is then raised, so the call happens once per
				// version.
				if (mAppVersionPreferences.getCurrentAppVersion() 
						< mAppVersionPreferences.getGoogleAppVersion()) {

					Logger.debug(getClass(),
								"onVersionChange:: upgrade app webservice call");
					Revoked = new Upgrade(m_context, m_ipef).doWebService();

					mAppVersionPreferences
								.setCurrentAppVersion(mAppVersionPreferences
										.getGoogleAppVersion());
					
					mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants
								.get("appId"));
				}
			
			}
			// ES_1006 and END_PORTEL_MISMATCH end the flow here. Any other value is carried on and
			// treated as a server timestamp.
			if (Revoked.equals("ES_1006")
					|| Revoked.equals("END_PORTEL_MISMATCH")) {
				if(Revoked.equals("END_PORTEL_MISMATCH")){
					Logger.debug(getClass(), "exit.. END_PORTEL_MISMATCH ");
					Revoked = "END_PORTEL_MISMATCH";
				}
				return Revoked;
			}
			try {
				// Revoked now holds the verification or upgrade reply. timeStampToDate reads it as
				// seconds since the epoch to give the date used for all expiry checks below.
				String serverDate = timeStampToDate(Revoked);
				m_Entitlement.doWebService();
				if (m_Entitlement.readServerResponse() != null) {
					
					//in case of end entitlement failure no need to process further
					if(m_Entitlement.readServerResponse().get("errorCode").equals("")){
						
					
						/*
						 * Convert the JSON data into entitlement XML
						 */
						JSONObject mJobj = (JSONObject) m_Entitlement
								.readServerResponse().get("data");
						// The data object is rendered as XML and wrapped in a single
						// ipcPreEntitlement root element before IefParserData parses it.
						String mJsString = XML.toString(mJobj);
						String mTempString = "<ipcPreEntitlement>" + mJsString
								+ "</ipcPreEntitlement>";
						m_ief = new IefParserData(mTempString);
						// Holds EXPIRED, EXPIRED_TODAY or NOT_EXPIRED.
						Revoked = findExpired(serverDate,
								parseDate(m_ief.getExpires()));
						Logger.debug(getClass(),
								"Revoked status after expiry check  ::--> "
										+ Revoked);
						String Url = null;
	
						if (m_ief != null) {
							Url = m_ief.getItemContentPack();

						}
	
						// The item is looked up by the same id that setShelfItems and
						// insertPendingBookUrls use, so an earlier insert for this book is found
						// here.
						ShelfItem item = client
								.getBookshelfItemFromBookshelfTable(getBookId(
										m_ipef.getItemSystemID(),
										m_ipef.getItemFormat()));
						Logger.debug(getClass(), "library book " + (item == null));
						// Existing items of type 13 or 16 are refreshed. A CP-USER pre-entitlement
						// turns the item into type 16 with the new user and expiry, and the item's
						// own end date then decides the result.
						if (m_ipef != null && item != null && item != null
								&& (item.getBookType() == 13 || item.getBookType() == 16)) {
							String cpBookType = m_ipef.getInfo6();
							if (cpBookType != null
									&& cpBookType.equals("CP-USER")) {
								Logger.debug(getClass(),"Book type is cp user");
								item.setBookType(16);
								item.setUserId(m_ipef.getInfo1());
								item.setSubscriptionEndDate(m_ief.getExpires());
								client.updateBooksTable(item);
							}
							String expiredStatus = findExpired(serverDate,
									parseDate(item.getSubscriptionEndDate()));
							// An expired item takes the new expiry from the entitlement unless it
							// is type 11, and the call reports processed. Only EXPIRED_TODAY is
							// passed back under its own name.
							if (expiredStatus.equals(EXPIRED)) {
								if (item.getBookType() != 11) {
									item.setSubscriptionEndDate(m_ief
											.getExpires());
									client.updateBooksTable(item);
								}
								Revoked = "processed";
								return Revoked;
							} else if (expiredStatus.equals(EXPIRED_TODAY)) {
								Revoked = EXPIRED_TODAY;
								return Revoked;
							} else {
								Revoked = "processed";
								return Revoked;
							}
						} else if (item == null && !Revoked.equals(EXPIRED)
								&& Url != null) {
							
							//Guard the database insert with the shared lock
							synchronized (ThreadLock.getLock()) {
								// A new item is inserted only when the entitlement is not expired
								// and names a content pack URL. The insert holds the shared
								// ThreadLock so it does not overlap other work guarded by that
								// lock, and the URLs are queued afterwards.
								this.insertDB();
							}
							this.insertPendingBookUrls(m_ief);
						} else if (item == null && Url == null) {
							// No stored item and no content pack URL leaves nothing to download.
							Revoked = "Url_Not_Proper";
							return Revoked;
						}
	
					}
				}
			} catch (ParseException pe) {
				// A parse or JSON failure leaves Revoked at its last value, which is then
				// returned.
				System.out.println("date parse exception   " + pe);
			} catch (JSONException e) {
				System.out.println("background process json error   " + e);
			}
		}
		return Revoked;
	}

	/**
	 * Stores under the book id a value of the form contentPack@bk@biv in pending_download_url; for
	 * example, pack P, bk K and biv V give P@K@V.
	 */
	private void insertPendingBookUrls(IefParserData m_ief) {
		if (mDownloadUrlPreferences != null) {
			SharedPreferences.Editor preferences = mDownloadUrlPreferences.edit();
			preferences.putString(getBookId(m_ief.getItemSystemID(), m_ipef
					.getItemFormat()), m_ief.getItemContentPack() + seperator
					+ m_ief.getBk() + seperator + m_ief.getBiv());
			preferences.commit();
		}
		
	}

	/**
	 * A server date after the expiry gives EXPIRED. A server date before the expiry gives
	 * EXPIRED_TODAY when DateUtility counts fewer than 2 days between them, and NOT_EXPIRED
	 * otherwise. Equal dates give EXPIRED_TODAY, and a null server date gives NOT_EXPIRED.
	 */
	private String findExpired(String preferenceDateString,
			Date bookExpireDate) throws ParseException {
		Logger.debug(getClass(), "server date is ::" + preferenceDateString
				+ " Expiry date is" + bookExpireDate.toLocaleString());
		if (preferenceDateString != null && bookExpireDate != null) {
			Date preferenceDate = parseDate(preferenceDateString);
			Calendar expireCal = Calendar.getInstance();
			expireCal.setTime(bookExpireDate);
			Calendar preferenceCal = Calendar.getInstance();
			preferenceCal.setTime(preferenceDate);
			Logger.debug(getClass(), "preferenceDateString date is  "
					+ preferenceDate + "expire date is " + bookExpireDate);
			
			if (preferenceCal.after(expireCal)) {
				return EXPIRED;
			} else if (preferenceCal.before(expireCal)) {
				if (daysBetweenDates(preferenceCal, expireCal) < 2) {
					return EXPIRED_TODAY;
				} else {
					return NOT_EXPIRED;
				}
			}
			return EXPIRED_TODAY;
		}
		return NOT_EXPIRED;
	}

	private Long daysBetweenDates(Calendar currentDate, Calendar expiryDate) {
		return DateUtility.daysBetweenDates(currentDate, expiryDate);
	}

	private Date parseDate(String ief_expiredDate) throws ParseException {
		System.out.println("parse date is " + ief_expiredDate);
		// Every date in this class is read and written in the dd-MM-yy|HH:mm|z pattern, so
		// comparisons are only exact to the minute.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		return sdf.parse(ief_expiredDate);
	}

	/**
	 * Converts the seconds timestamp to a formatted date; for example, 1000 becomes 1000000 ms.
	 * The date is saved under Date in the uuid preferences when none is stored or the stored one
	 * differs. A non-numeric argument is caught and nothing is saved, but getComparedCurrentDate
	 * is still returned.
	 */
	private String timeStampToDate(String str1) {
		try {
			Long cal = Long.valueOf(str1);
			Date date = new Date(cal * 1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
			if (!m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "Date")) {
				m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
				m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date",
						sdf.format(date));
			} else {
				if (isDateAreSameInPref(sdf.format(date))) {
					m_PrefName = m_urlpersist
							.createPreference(m_UUID_PERSISTENCE);
					m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date",
							sdf.format(date));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getComparedCurrentDate();
	}

	/**
	 * Returns the later of the device clock and the stored server date, both formatted, and the
	 * stored date wins on a tie. An unparsable stored date yields null, which findExpired treats
	 * as NOT_EXPIRED.
	 */
	private String getComparedCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		Calendar downloadTime = Calendar.getInstance();
		Date currentDate = downloadTime.getTime();
		String date = sdf.format(currentDate);
		String serverDate = m_urlpersist.createPreference(m_UUID_PERSISTENCE)
				.getString("Date", "");
		try {
			if (sdf.parse(date).compareTo(sdf.parse(serverDate)) <= 0) {
				date = serverDate;
			}

		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}

		return date;

	}

	/**
	 * Returns true when the formatted date differs from the stored Date value, which is the case
	 * where timeStampToDate overwrites it.
	 */
	public boolean isDateAreSameInPref(String ref_serverDate) {

		return !ref_serverDate.equals(this.m_urlpersist.getPersistValue(
				this.m_urlpersist.createPreference(m_UUID_PERSISTENCE), "Date"));
	}

	public String getWebServiceStatus() {
		return Revoked;
	}

	/*
	 * Update data base
	 */
	public void insertDB() {

		// setShelfItems sets download status 8, so items built here pass the status check below
		// whenever addBookshelfBook returns a positive value.
		ShelfItem item = setShelfItems();
		int i = client.addBookshelfBook(item);
		if (i > 0) {
			if (item.getDownloadStatus() == 7 || item.getDownloadStatus() == 8
					|| item.getDownloadStatus() == 6) {

				// Offline, the user is only shown an alert. Online, a broadcast carrying the item
				// asks for the download and the event is recorded for analytics. Settings are
				// updated in both cases.
				if (!isOnline()) {
					showAlert(m_context.getResources().getString(
							R.string.network_not_available), m_context
							.getResources().getString(R.string.network));
				} else {
					Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadbook");
					intent.putExtra("book.id", item);
					m_context.sendBroadcast(intent);
					
					Map<String, String> flurryMap = new HashMap<String, String>();
					flurryMap.put("BOOK_ID", item.getId());
					FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", flurryMap);
				}

			}
			updateSettingsDB();
		}
	}

	// Show alert
	public void showAlert(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	// Checking the network connectivity
	boolean isOnline() {
		// A missing active network or any failure while reading the network state is reported as
		// offline.
		boolean isOnline = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) m_context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
				isOnline = ni.isConnectedOrConnecting();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnline;
	}

	private void updateSettingsDB() {
		client.updateSettingsDB();
	}

	/*
	 * Set shelf item
	 */

	private ShelfItem setShelfItems() {

		// Fields come from both documents: ids, user, site, institution, nonce and endpoints from
		// the pre-entitlement, and name, description, cover art and expiry from the parsed
		// entitlement. m_ief must therefore be set before this is called.
		ShelfItem shelf = new ShelfItem();
		shelf.setId(getBookId(m_ipef.getItemSystemID(), m_ipef.getItemFormat()));
		shelf.setAccountId(Integer.toString(0));
		shelf.setName(m_ief.getItemName());
		shelf.setDescription(m_ief.getItemDescription());
		shelf.setFormat(m_ipef.getItemFormat().equals("pdf") ? 8 : 7);
		shelf.setDownloadStatus(8);
		shelf.setThumbImageDownloadURL(m_ief.getItemCoverArtURL());
		shelf.setMediumImageDownloadURL(m_ief.getItemCoverArtURL());
		shelf.setFileSize(Integer.toString((int) Math.random()));
		shelf.setAuthor("");
		shelf.setSubscriptionStartDate("NA");
		shelf.setSubscriptionEndDate(m_ief.getExpires());
		shelf.setReadCount(0);
		shelf.setLastReadPage(0);
		shelf.setLastReadPercent(0.0f);
		shelf.setLastViewedDate(shelf.getLastViewedDate());
		shelf.setUserRating(0);
		shelf.setRating(0);
		shelf.setUserId(m_ipef.getInfo1());
		shelf.setSiteId(m_ipef.getItemSiteID());
		shelf.setInstitutionID(m_ipef.getInfo2());
		shelf.setUniqueKey(m_ipef.getNonce());
		shelf.setEntitlementUrl(m_ipef.getEntitlementEndPoint());
		shelf.setServerUrl(m_ipef.getPortalEndPoint());
		shelf.setMediumImageURI(shelf.getThumbImageURI());
		shelf.setThumbImageURI(shelf.getThumbImageURI());
		shelf.setBookStorageUri(shelf.getBookStorageUri());
		// A null or CP info6 gives type 13 and CP-USER gives 16. Any other value leaves the book
		// type unset here.
		if (m_ipef.getInfo6() != null && !m_ipef.getInfo6().equals("CP")) {
			if (m_ipef.getInfo6().equals("CP-USER")) {
				Logger.debug(getClass(),"Book type is cp");
				shelf.setBookType(16);
			}
		} else {
			Logger.debug(getClass(),"Book type is cp user");
			shelf.setBookType(13);
		}

		return shelf;
	}

	/**
	 * The suffix comes from m_ipef's format, 8 for pdf and 7 otherwise; for example, system id 123
	 * in pdf gives 123_8. The same 8 or 7 is used as the shelf format.
	 */
	private String getBookId(String id, String format) {
		return id + APPEND_STRING
				+ (m_ipef.getItemFormat().equals("pdf") ? 8 : 7);
	}

}
