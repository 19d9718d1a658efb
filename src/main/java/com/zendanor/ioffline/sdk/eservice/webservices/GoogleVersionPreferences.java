/*
 * Stores app-wide and per-book settings for the reader and sync code in the private
 * SharedPreferences file "googleplay_version", reached through one lazily created shared instance
 * from getGoogleAppVersion(Context). Most methods are a setter/getter pair on a fixed key, or on a
 * fixed prefix joined to a book id or caller key, and every write uses commit(), so it is on disk
 * before the setter returns. Sync timestamps are stored as formatted dates under "date"+key and
 * compared against a cached current-date string that stays fixed until setCurrentDateToNull clears
 * it. A random master id is created once, stored encrypted, and mirrored in the static randomUUID
 * field once setMasterUUID runs.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GoogleVersionPreferences {

    private static final String opf_IdAutoPage_chapter = "auto_pageopenchapter_no";

    private static final String opf_IdAutoPage_Percent = "auto_pageopen_percent";

    private static final String bookAutoPageOpen = "auto_pageopen";

    private static final String TAG = "GoogleVersionPreferences";
    private static final String UNIQUE_IDENTIFIER ="androidId";
    int versionCode;
    String versionName;
    /**
     * Single shared instance, built with the Context of the first call and kept for every later
     * call whatever context that call passes.
     */
    private static GoogleVersionPreferences mGoogleAppVersion = null;
    private static final String UID ="UID";
    private static final String cpUID ="cpBooksUid";
    private static final String ATTACHMENT_COUNT = "mail_attachment_count";
    private static final String RANDOM_UUID = "randomUUID";
    private static final String READER_BRIGHTNESS = "reader_brightness";
    private static final String READER_ALIGN_TYPE = "reader_align_type";
    private static final String READER_FONT_TYPE = "reader_font_type";
    private static final String READER_FONT_SIZE  = "reader_font_size";
    private static final String READER_LAYOUT_SETTING = "reader_layout_setting";
    private static final String READER_NAVIGATION_SETTING = "reader_navigation_setting";
    private static final String READER_BRIGHTNESS_AUTO = "reader_brightness_auto";
    private static final String CATALOG_MIGRATION = "catalog_migration";
    private static final String BOOKSHELF_MIGRATION = "bookshelfs_migration";
    private static final String INFOSCREEN_ONFIRSTLAUNCH = "showInfoScreenBookshelfOnFirstLaunch";
    private static final String CPSTATUS = "cpstatus";
    /**
     * Plaintext master id; null until setMasterUUID has run in this process, so getRandomUUID
     * returns null before that.
     */
    public static String randomUUID = null;

    private Context mContext;
    private SharedPreferences mVersionPreferences;
    private SharedPreferences mMigratedPDFPreferences;
    private PackageManager mPackageManager;
    /**
     * Returned by getOldAppId when no "appId" has been stored.
     */
    private String DEFAULT_APP_ID = "YOUR_DEFAULT_APP_ID";

    private GoogleVersionPreferences(Context context) {
        super();
        mContext = context;
        mVersionPreferences = context.getSharedPreferences("googleplay_version", Context.MODE_PRIVATE);
        mMigratedPDFPreferences = context.getSharedPreferences("migrated_pdf", Context.MODE_PRIVATE);
        this.mPackageManager = context.getPackageManager();
    }

    /**
     * Creation is not synchronized, and only the first caller's context is used; later contexts
     * are ignored once the instance exists.
     */
    public static GoogleVersionPreferences getGoogleAppVersion(Context context) {
        if (mGoogleAppVersion == null) {
            Log.d(TAG, "Create Google app version preferences");
            mGoogleAppVersion = new GoogleVersionPreferences(context);
        }

        return mGoogleAppVersion;
    }

    /**
     * Returns the version code last saved with setCurrentAppVersion, or -1 when none has been
     * saved; getGoogleAppVersion() gives the installed code it can be compared with.
     */
    public int getCurrentAppVersion() {
        int version = -1;
        if (null != mVersionPreferences) {
            Log.d(TAG, "getCurrentAppVersion::");
            version = mVersionPreferences.getInt("googleplay_versioncode", -1);
        }
        return version;
    }

    public void setCurrentAppVersion(int latestVersion) {
        if (null != mVersionPreferences) {
            Log.d(TAG, "setCurrentAppVersion::");
            mVersionPreferences.edit().putInt("googleplay_versioncode", latestVersion).commit();
        }
    }

    /**
     * Reads versionCode of this app's own package from the PackageManager; returns -1 if the
     * package lookup fails.
     */
    public int getGoogleAppVersion() {
        if (null != mPackageManager) {
            PackageInfo packageInfo;
            try {
                packageInfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Cached formatted current time shared by setCurrentDate, getCurrentDate and
     * changetimeStampToDate; null means the next getCurrentDate computes it afresh.
     */
    private String dateCurrentDate ;
    
    /**
     * Stores sync_No as a raw string under the caller's key; setDateFromTimestamp uses the same
     * key with a "date" prefix, so the two values do not overwrite each other.
     */
    public void setLastTimeStamp(String updateString, String sync_No){
        this.mVersionPreferences.edit().putString(updateString, sync_No).commit();
    }
    
    public String getLastTimeStamp(String updateString){
        return this.mVersionPreferences.getString(updateString, null);
    }

    /**
     * updatedOn is the key that was passed to setDateFromTimestamp, not a date string.
     */
    public Date getDateFromLastUpdateTimeStamp(String updatedOn){
    	
    	return changetimeStampToDate(updatedOn);
    }
    
    /**
     * Stores the given timestamp (in seconds) as a formatted date for the given key.
     */
    public void setDateFromTimestamp(String updateString, String timeString){
    	if(null != mVersionPreferences) {
    		// Minute precision with a time-zone name; changetimeStampToDate parses with the same
    		// pattern, so the two must change together.
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");

            // timeString must be whole seconds as decimal text, otherwise Long.valueOf throws
            // NumberFormatException, which is not caught here. Example: "120" becomes 120000 ms
            // after the epoch, formatted in the device time zone.
            Long ts = Long.valueOf(timeString);
            Date defaultTime = new Date(ts*1000);
            String  someDateTime = sdf.format(defaultTime);
            mVersionPreferences.edit().putString("date"+updateString, someDateTime).commit();
        }
    }
    
    public String getDateFromTimeStamp(String updateString){
        return mVersionPreferences.getString("date"+updateString, null);
    }
    
    /**
     * Captures the present moment, caches the formatted string and returns it; later
     * getCurrentDate calls reuse this value until setCurrentDateToNull clears it.
     */
    public String setCurrentDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        Calendar downloadTime = Calendar.getInstance();
        Date currentDate = downloadTime.getTime();
        dateCurrentDate = sdf.format(currentDate);
		return dateCurrentDate;
    }
    public String getCurrentDate(){
    	if(dateCurrentDate==null){
    	setCurrentDate();
    	}
    	return dateCurrentDate;
    }
    // Returns the later of the current date and the stored date; falls back to the current date if the stored one can't be parsed
    private Date changetimeStampToDate(String timeS){
    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
    	Date largestDate = null;
        try {
			// Makes sure the cached current date exists; the comparison uses that cached moment,
			// not the time of this call.
			getCurrentDate();
				// Null when nothing was stored under "date"+timeS. Parsing null then throws
				// outside the ParseException handler, and the outer catch takes it, leaving
				// largestDate as d1, the current date.
				String someDateTimeClient = getDateFromTimeStamp(timeS);
		    	try {
					Date d1 = sdf.parse(dateCurrentDate);
					largestDate = d1;
					Date d2 = sdf.parse(someDateTimeClient);
					// The strictly later date wins; on equal minutes the stored d2 is returned,
					// which is the same instant.
					largestDate = (d1.compareTo(d2) > 0) ? d1 : d2;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			 
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return largestDate;
    }
    /**
     * Forces the next getCurrentDate or changetimeStampToDate to take a fresh current time.
     */
    public void setCurrentDateToNull(){
    	dateCurrentDate=null;
    }
    public void setUniqueDeviceIdentifier(String uniqueIdentifier) {
        mVersionPreferences.edit().putString(UNIQUE_IDENTIFIER, uniqueIdentifier).commit();
    }

    public String getUniqueDeviceIdentifier() {
        return mVersionPreferences.getString(UNIQUE_IDENTIFIER, null);
    }
    /**
     * Synchronized so that concurrent callers cannot each generate and store a different id. The
     * id is generated only when none is stored; randomUUID holds it either way.
     */
    public synchronized void setMasterUUID(){
    	if(getEncryptedRandomUUID()==null){
    		String uuid= generateRandomUUID();
    		String encryptedRandomId=EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(uuid);
    		Logger.debug(getClass(), "Master key generated");

            mVersionPreferences.edit().putString(RANDOM_UUID, encryptedRandomId).commit();
            randomUUID=uuid;
    	}else{
    		randomUUID=getDecryptedRandomUUID();
    	}
     }
    /**
     * Ciphertext as stored; null means no master id has been created yet, which is what
     * setMasterUUID tests.
     */
    private String getEncryptedRandomUUID(){
    	return mVersionPreferences.getString(RANDOM_UUID, null);
    }
    
    public String getDecryptedRandomUUID(){
    	return DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(mVersionPreferences.getString(RANDOM_UUID, null));
    	}
    public String getRandomUUID(){
    	return randomUUID;
    }
    
    /** Function for Generating the UUID from the 64 most significant bits of a random UUID **/
	private String generateRandomUUID(){
    	UUID uuid = UUID.randomUUID();
        long msb = uuid.getMostSignificantBits();
        return Long.toHexString(msb);
    }

    /**
     * The caller's book identifier is itself the key, so it shares one key space with the fixed
     * keys of this class.
     */
    public void setUniqueBookIdentifier(String bookidentifier,String uniqueIdentifier) {
        mVersionPreferences.edit().putString(bookidentifier, uniqueIdentifier).commit();;
    }
    public String getUniqueBookIdentifier(String bookidentifier) {
        if (null != mVersionPreferences) {
            return mVersionPreferences.getString(bookidentifier, null);
        }
        return null;
    }
    public void setcpUid(String uniqueIdentifier) {
        this.mVersionPreferences.edit().putString(cpUID, uniqueIdentifier).commit();;
    }
    public String getcpUid() {
        if (null != mVersionPreferences) {
            return this.mVersionPreferences.getString(cpUID, null);
        }
        return null;
    }
    public void setuId(String uniqueIdentifier) {
        this.mVersionPreferences.edit().putString(UID, uniqueIdentifier).commit();;
    }
    public String getuId() {
        if (null != mVersionPreferences) {
            return this.mVersionPreferences.getString(UID, null);
        }
        return null;
    }
    public void setReaderBrightness(int brightness) {
        this.mVersionPreferences.edit().putInt(READER_BRIGHTNESS, brightness).commit();;
    }
    /**
     * Returns 10 when never set.
     */
    public int getReaderBrightness() {
        return this.mVersionPreferences.getInt(READER_BRIGHTNESS, 10);
        
    }
    public void setReaderAutoPageOpen(String isAutopageopen) {
        this.mVersionPreferences.edit().putString(bookAutoPageOpen, isAutopageopen).commit();;
    }
    public String getReaderAutoPageOpen() {
        return this.mVersionPreferences.getString(bookAutoPageOpen, null);
        
    }
    public void setReaderAutoPageChapter(String opfid) {
    	Logger.debug(getClass(), "setReaderAutoPageChapter::"+opfid);
        this.mVersionPreferences.edit().putString(opf_IdAutoPage_chapter, opfid).commit();
    }
    public String getReaderAutoPageChapter() {
        return this.mVersionPreferences.getString(opf_IdAutoPage_chapter, null);
        
    }
    public void setReaderAutoPagePercent(String percent) {
    	Logger.debug(getClass(), "setReaderAutoPagePercent::"+percent);
        this.mVersionPreferences.edit().putString(opf_IdAutoPage_Percent, percent).commit();;
    }
    public String getReaderAutoPagePercent() {
        return this.mVersionPreferences.getString(opf_IdAutoPage_Percent, null);
        
    }
    /**
     * Defaults to the string "0" when nothing is stored under key; the bookmark getter below
     * behaves the same.
     */
    public String getOnlineHilitesTimestamp(String key) {
       return  this.mVersionPreferences.getString(key,"0");
    }
    public String getOnlineBookmarkTimestamp(String key) {
       return  this.mVersionPreferences.getString(key,"0");
    }
    public void setCatalogsMigration(boolean isMigrated) {
        this.mVersionPreferences.edit().putBoolean(CATALOG_MIGRATION, isMigrated).commit();
    }
    public boolean getCatalogMigration() {
       return  null != this.mVersionPreferences ? this.mVersionPreferences.getBoolean(CATALOG_MIGRATION, false) : false;
    }
    public void setBookshelfsMigration(boolean isMigrated) {
        this.mVersionPreferences.edit().putBoolean(BOOKSHELF_MIGRATION, isMigrated).commit();
    }
    public boolean getBookshelfsMigration() {
       return  null != this.mVersionPreferences ? this.mVersionPreferences.getBoolean(BOOKSHELF_MIGRATION, false) : false;
    }
    /**
     * A null timestamp is ignored, so any existing value is kept rather than removed; the
     * highlights setter below does the same.
     */
    public void setOnlineBookmarkTimestamp(String key, String timestamp) {
       if(null != timestamp){
        this.mVersionPreferences.edit().putString(key, timestamp).commit();
       }
    }
    public void setOnlineHilitesTimestamp(String key, String timestamp) {
        if(null != timestamp){
         this.mVersionPreferences.edit().putString(key, timestamp).commit();
        }
     }
    /**
     * Per-book keys join the prefix and the book id with no separator; for example, book "7" uses
     * "reader_layout_setting7".
     */
    public void setEpubLayoutSetting(String bookId,int layoutSetting) {
        this.mVersionPreferences.edit().putInt(READER_LAYOUT_SETTING+bookId, layoutSetting).commit();;
    }
    public void setEpubNavigationSetting(String bookId,int navigationSetting) {
        this.mVersionPreferences.edit().putInt(READER_NAVIGATION_SETTING+bookId, navigationSetting).commit();;
    }
    /**
     * Defaults when unset: layout 3, navigation 1, font size 22, and null for font type and text
     * alignment.
     */
    public int getEpubLayoutSetting(String bookId) {
        return this.mVersionPreferences.getInt(READER_LAYOUT_SETTING+bookId, 3);
    }
    public int getEpubNavigationSetting(String bookId) {
        return this.mVersionPreferences.getInt(READER_NAVIGATION_SETTING+bookId, 1);
    }
    public int getEpubFontSizeSetting(String bookId) {
        return this.mVersionPreferences.getInt(READER_FONT_SIZE+bookId, 22);
    }
    public void setEpubFontSizeSetting(String bookId,int fontSizeSetting) {
        this.mVersionPreferences.edit().putInt(READER_FONT_SIZE+bookId, fontSizeSetting).commit();;
    }
    public void setEpubFontStyleSetting(String bookId,String fontStyleSetting) {
        this.mVersionPreferences.edit().putString(READER_FONT_TYPE+bookId, fontStyleSetting).commit();
    }
    public String getEpubFontTypeSetting(String bookId) {
        return this.mVersionPreferences.getString(READER_FONT_TYPE+bookId,null);
    }
    public void setTextAlignSetting(String bookId,String textAlignStyle) {
        this.mVersionPreferences.edit().putString(READER_ALIGN_TYPE+bookId, textAlignStyle).commit();
    }
    public String getTextAlignSetting(String bookId) {
        return this.mVersionPreferences.getString(READER_ALIGN_TYPE+bookId,null);
    }
    
    public void setReaderBrightnessAutoCheck(boolean autoMode) {
        this.mVersionPreferences.edit().putBoolean(READER_BRIGHTNESS_AUTO, autoMode).commit();;
    }
    public boolean getReaderBrightnessAutoCheck() {
        return this.mVersionPreferences.getBoolean(READER_BRIGHTNESS_AUTO, false);
    }
    public String getOldAppId(){
        return null != mVersionPreferences ? mVersionPreferences.getString("appId", DEFAULT_APP_ID) : DEFAULT_APP_ID;
    }
    public void setOldAppId(String oldAppId){
        if(null != mVersionPreferences){
            mVersionPreferences.edit().putString("appId", oldAppId).commit();
        }
    }
    
    public boolean isAllBookShelfUpdated(){
       return this.mVersionPreferences.getBoolean("all_book_update", false); 
    }
    public void setAllBookShelfUpdate(boolean uploadAll){
        this.mVersionPreferences.edit().putBoolean("all_book_update", uploadAll).commit();
    }
    
    public void setInfoScreenBookshelfOnFirstLaunch(boolean isShown){
        this.mVersionPreferences.edit().putBoolean(INFOSCREEN_ONFIRSTLAUNCH, isShown).commit();
    }
    /**
     * Unset means true, so the info screen counts as still to be shown until it is set false;
     * returns false only when the preferences object is missing.
     */
    public boolean getInfoScreenBookshelfOnFirstLaunch(){
    	return  null != this.mVersionPreferences ? this.mVersionPreferences.getBoolean(INFOSCREEN_ONFIRSTLAUNCH, true) : false;
    }
    public void setCPStatus(boolean isCPStatus) {
        this.mVersionPreferences.edit().putBoolean(CPSTATUS, isCPStatus).commit();
    }
    public boolean getCPStatus() {
       return  null != this.mVersionPreferences ? this.mVersionPreferences.getBoolean(CPSTATUS, false) : false;
    }
    /**
     * Not a read-only getter: it increments the stored counter and returns the new value, so the
     * first call returns 1 and each later call returns the next number.
     */
    public int getAttachmentCount(){
    	int count=mVersionPreferences.getInt(ATTACHMENT_COUNT, 0);
    	mVersionPreferences.edit().putInt(ATTACHMENT_COUNT, ++count).commit();
    	return count;
    }
}
