/*
 * Collects the app's shared constants: intent action names, keys for intent extras, bundles and
 * settings, sort-mode codes, account identifiers, UI labels and asset file names. Every field of
 * an interface is implicitly public, static and final, so callers read them as Constants.NAME or
 * by implementing the interface. These are compile-time constants, so the compiler copies each
 * value into the code that uses it, and changing one means rebuilding every user.
 */
package com.zendanor.client.android.bookstore.reader;

public interface Constants {

	String VERSION_NAME = "googleplay_versionname";
	String VERSION_CODE = "googleplay_versioncode";
	/**
	 * BookPageCount passes this value to SecurityProvider.getSecurityModule to choose the security
	 * module it decrypts with.
	 */
	int SWITCHCONSTANT=0;
	String VERSION_PREFERENCE = "googleplay_version";
	/**
	 * BookPageCount compares a book's account id with Integer.toString(CPBOOKACCNTID), the string
	 * "0", to choose key-and-IV decryption; INSTITUTIONAL below holds the same string "0".
	 */
	public static final int  CPBOOKACCNTID=0;
	/**
	 * This id is an int while SDCARD below is a String, so comparing either with an account id
	 * needs the matching type or a conversion.
	 */
	public static final int  DROPBOXBOOKACCNTID=-37;
	public static final String  INSTITUTIONAL="0";
	public static final String  SDCARD="-38";
	String NOW_READING="NOW READING";
	String ALL_BOOKS_STRING="ALL BOOKS";
	String DONE="Done";
	int SPLASH=3333;
	String DROPBOX="DropBox";
	String DROPBOX_SYNC="Dropbox Sync";
	/**
	 * Intent action names; a sender and its receiver or filter must use exactly the same string to
	 * match, and two different package-style prefixes are in use.
	 */
	String INTENT_REFRESH_VIEW = "com.zendanor.ioffline.REFRESH_UI";
	String INTENT_OPEN_BOOK = "com.zendanor.ioffline.reader";
	String INTENT_DELETE_BOOK = "com.zendanor.client.android.bookstore.deletebook";
	String INTENT_OPEN_EPUB = "com.zendanor.client.android.epub.reader";
	String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.client.android.bookstore.reader.catalog";
	String INTENT_OPEN_BOOK_SHELF = "com.zendanor.client.android.bookstore.reader.shelf";
	String INTENT_DOWNLOAD_BOOK = "com.zendanor.ioffline.downloadbook";
	/**
	 * Keys for intent extras; a value put under one key can only be read back with the same
	 * string.
	 */
	String KEY_BOOK_ID = "app.bookid";
	String DOWNLOAD_BOOK_ID = "download.book.id";
	String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
	String DOWNLOAD_IMAGE_URL = "catalog.image.url";
	String DOWNLOAD_ITEM_BOOK = "book.id";
	String FILE_PATH = "file.path";
	String CONNECTION_CHANG = "connection.change";
	String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";
	String INTENT_URL_NOT_FOUND = "com.zendanor.ioffline.refresh.urlnotfound";
	String INTENT_DOWNLOAD_IMAGE = "com.zendanor.ioffline.downloadimage";
	String READER_BOOK_PATH = "reader.book.path";
	String DELETE = "Delete";
	String REMOVE = "Remove";
	String CANCEL = "Cancel";
	String DONT_SHOW_AGAIN="dontshowagain";
	String LAUNCH_IPEF = "ipef";
	
	String LAUNCH="notipef";
	String TEMP_IPEF = "temp.ipef";
	String ADD = "Add";
	/**
	 * Holds the same "sort_type" string as SELECTED_SHELF, so wherever both are used as keys in
	 * one store they name a single entry.
	 */
	String SELECTED_SORT="sort_type";
	
	
	/**
	 * Sort-mode codes are plain ints compared by value and do not form one range: 0 to 14, then 20
	 * and 21, then 40 and 41. Unlike the title and name pairs, the author pair puts descending
	 * first: descending is 9 and ascending is 10.
	 */
	public static final int SORTBY_ALL = 0;
	public static final int SORTBY_YETTODOWNLOAD = 1;
	public static final int SORTBY_DOWNLOADED = 2;
	public static final int SORTBY_LIKE = 3;
	public static final int SORTBY_CATEGORY = 4;
	public static final int SORTBY_TITLE_ASC = 5;
	public static final int SORTBY_TITLE_DESC = 6;
	public static final int SORTBY_NAME_ASC = 7;
	public static final int SORTBY_NAME_DESC = 8;
	public static final int SORTBY_AUTHOR_ASC = 10;
	public static final int SORTBY_AUTHOR_DESC = 9;
	
	public static final int SORTBY_TIME_OF_DOWNLOAD=11;
	public static final int SORTBY_EXPIRY = 12;
	public static final int SORTBY_MOSTREAD=13;
	public static final int SORTBY_LASTREAD=14;
	
	public static final int SORTBY_INSTITUTIONAL_BOOK = 20;
	public static final int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
	public static final int SORTBY_PUBLISHED_DATE_ASC = 40;
	public static final int SORTBY_PUBLISHED_DATE_DSC = 41;
	
	
	/**
	 * The key here is "sort_order", which is a different string from the "sort_type" that
	 * SELECTED_SORT holds.
	 */
	String SORT_TYPE_INTENT = "sort_order";

	
	String RETAILUSER = "RETAILUSER";
	String LAUNCH_COUNT="launch_count";
	/**
	 * The cover ids are the strings "1" to "5", not ints, so they compare with equals.
	 */
	String COVER_1 = "1";
	String COVER_2 = "2";
	String COVER_3 = "3";
	String COVER_4 = "4";
	String COVER_5 = "5";
	
	String DATE_LAUNCHED_APP_RATING = "date_firstlaunch";
	
	String NOTES_NAVIGATION = "NOTES";
    String BOOKMARK_NAVIGATION = "BOOKMARK";
    String HIGHLIGHT_NAVIGATION = "HIGHLIGHT";
	
    String APP_ID = "appId";
    String ACCOUNT_ID = "ACCOUNTID";
    String BOOK_KEY_STRING = "key_string";
    String BOOK_IV_STRING = "iv_string";
    String BOOK_SIZE = "book_size";
    
    /**
     * These hold the same strings as the literal "chapter_id" and "percentage" keys that
     * BookmarkList.goTo puts into its result intent.
     */
    String BUNDLE_CHAPTER_ID = "chapter_id";
    String BUNDLE_CHAPTER_INDEX = "chapter_index";
    String BUNDLE_CHAPTER_PERCENT = "percentage";

    String REGULAR_FONT = "fonts/ClearSans-Regular.ttf";  
    String RESTORE_UI_PREFERENCES = "app_preferences";
    
    /**
     * Dotted key names for the app's settings values.
     */
    String SETTINGS_KEY_PRIVATE_KEY = "application.privatekey";
    String SETTINGS_KEY_APPLICATION_VERSION = "application.version";
    
    String SETTINGS_KEY_SERVER_URL = "server.url";
    String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
    String SETTINGS_KEY_SERVER_PAGE_CODE = "server.page.code";
    String SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR = "app.bookshelf.syncanchor";
    String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";
    String SETTINGS_KEY_APP_VERSION = "app.version";
    String SETTINGS_KEY_LOCALE = "application.locale";
    String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
    String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
    String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
    String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
    String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
    String U_COVER_ART = "userguide_cover_art.png";
    String U_GUIDE_NAME = "U_GUIDE.pdf";
    String U_GUIDE_TITLE = "User Manual Ipublish Central";
    
    String U_GUIDE = "user@12345";
    
    String SERVER_ERROR = "Server Error";
 	
     String UPDATE_ALL_BOOK_SHELF = "all_book_update";
     
     String SHELF_DELETE_MESSAGE="Do you want to delete shelf?";
     String SHELF_DELETE_TITLE="Shelf Delete";
     
     String SET_COLOR="setcolor";
     String SET_LISTCOLOR="listcolor";
     
     /**
      * Ints that share names with the label strings above (ALL_BOOKS_STRING, NOW_READING) but are
      * separate constants of a different type.
      */
     int ALL_BOOKS=0;
     int NOW_READ=2;
     
     String SELECTED_SHELF="sort_type";
     String ADD_SHELF_STRING="+ ADD SHELF";
     
  
     int ADD_SHELF=2222;
     
     /**
      * SELECTED_COLOR is the key, and the five ints 1 to 5 are the values that can be stored under
      * it.
      */
     String SELECTED_COLOR="color";
     int SELECTED_COLOR1=1;
     int SELECTED_COLOR2=2;
     int SELECTED_COLOR3=3;
     
     int SELECTED_COLOR4=4;
     int SELECTED_COLOR5=5;
     
     public static final String MIGRATED_PDF_LIST = "migrated_pdf";
     
	
}
