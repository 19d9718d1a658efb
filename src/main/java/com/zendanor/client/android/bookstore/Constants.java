/*
 * Holds the bookstore client's shared constants: preference and settings keys, intent action names
 * and extra keys, analytics event and parameter names, user-facing message text and integer sort
 * codes. As interface fields they are implicitly public, static and final. Each value set from a
 * literal is a compile-time constant, which javac copies into every class that references it. A
 * changed value therefore reaches only the classes that are recompiled.
 */
package com.zendanor.client.android.bookstore;

/**
 * 
 * Constants
 * <p />
 * BookShelf App Constants 
 */
public interface Constants {
    int SPLASH=3333;
    // Application prefs
    int CPBOOKACCNTID = 0;
    String VERSION_CODE = "googleplay_versioncode";
    String VERSION_NAME = "googleplay_versionname";

    String VERSION_PREFERENCE = "googleplay_version";

    /**
     * BOOK_IV_STRING and BOOK_KEY_STRING hold only key names; the values stored under those keys
     * are not kept in this interface.
     */
    String BOOK_IV_STRING = "iv_string";

    String UPDATE_ALL_BOOK_SHELF = "all_book_update";

    String PREFS_ACCOUNT_NAME = "account";
    String BOOK_KEY_STRING = "key_string";
    String MAX_DEVICE_LIMIT = "Maximum device limit exceeded !";

    String INVALID_USER = "Invalid user credentials";
    String APP_ID = "appId";
    String PREFS_USER_NAME = "UserName";
    String CONNECTION_CHANG = "com.zendanor.artistnetwork.android.bookstore.activity.connection.change";

    String TEMP_IPEF = "temp.ipef";

    String BOOK_DOWNLOAD_URLS = "pending_download_url";
    String BOOK_SIZE = "book_size";
    // Intents
    String INTENT_DOWNLOAD_BOOK = "com.zendanor.artistnetwork.android.bookstore.downloadbook";
    /**
     * Android matches intent actions by exact string equality, so a sender and its receiver's
     * filter must use the same constant. The dotted prefix is plain text and does not have to
     * match the Java package of this interface.
     */
    String INTENT_DELETE_BOOK = "com.zendanor.artistnetwork.android.bookstore.deletebook";
    String INTENT_OPEN_BOOK_SHELF = "com.zendanor.artistnetwork.android.bookstore.reader.shelf";
    String INTENT_OPEN_BOOK_CATALOG = "com.zendanor.artistnetwork.android.bookstore.reader.catalog";
    String INTENT_OPEN_EPUB = "com.zendanor.artistnetwork.android.epub.reader";
    String INTENT_DOWNLOAD_IMAGESHELF = "com.zendanor.artistnetwork.android.bookstore.downloadimageshelf";
    String INTENT_LOAD_BOOKSHELF_VIEW = "com.zendanor.artistnetwork.android.bookstore.refresh.bookshelf";
    String INTENT_DOWNLOAD_IMAGE = "com.zendanor.artistnetwork.android.bookstore.downloadimage";
    String INTENT_URL_NOT_FOUND = "com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound";
    String INTENT_REFRESH_VIEW = "com.zendanor.artistnetwork.android.bookstore.refresh.ui";
    // Intent Extras
    String READER_BOOK_PATH = "reader.book.path";
    /**
     * DOWNLOAD_ITEM_BOOK and DOWNLOAD_BOOK_ID are different strings, so an extra put under one key
     * cannot be read back under the other.
     */
    String DOWNLOAD_ITEM_BOOK = "book.id";

    String DOWNLOAD_BOOK_ID = "download.book.id";
    String KEY_MYBOOKSHELF_ITEM = "app.mybookshelfitem";
    String KEY_BOOK_ID = "app.bookid";
    String MIGRATED_PDF_LIST = "migrated_pdf";
    String DOWNLOAD_IMAGE_URL = "catalog.image.url";
    String DOWNLOAD_IMAGE_TYPE = "catalog.image.type";
    String BUNDLE_CHAPTER_ID = "chapter_id";
    String SORT_TYPE_INTENT = "sort_order";
    String BUNDLE_CHAPTER_PERCENT = "percentage";
    String FILE_PATH = "file.path";
    String BUNDLE_CHAPTER_INDEX = "chapter_index";

    /**
     * DEFAULT_PARENT_ID is the String "0", while CPBOOKACCNTID is the int 0, so each comparison
     * must use the constant whose type matches the value it is compared with.
     */
    String DEFAULT_PARENT_ID = "0";
    // Application prefs
    String SETTINGS_KEY_APP_VERSION = "app.version";
    String LAUNCH ="notipef";

    // Settings
    String SETTINGS_KEY_LOCALE = "application.locale";
    String SETTINGS_KEY_CATLOGS_SYNC_ANCHOR = "app.catlogs.syncanchor";
    String SETTINGS_KEY_CATEGORIES_SYNC_ANCHOR = "app.ategories.syncanchor";
    String SETTINGS_KEY_PAGE_LIMIT = "app.device.catlogs.pagelimit";
    String SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR = "app.bookshelf.syncanchor";
    String SETTINGS_KEY_LOG_LEVEL = "app.log.level";
    String SETTINGS_KEY_SERVER_API_VERSION = "server.api.version";
    String SETTINGS_KEY_SERVER_URL = "server.url";

    String SETTINGS_KEY_LOGIN_URL = "login.url";
    String SETTINGS_KEY_PRODUCT_URL = "product.url";

    String SETTINGS_KEY_DEVICE_LOCALID = "app.device.localid";
    String SETTINGS_KEY_SHOW_BUY_BUTTON = "display.buy";
    String SETTINGS_KEY_CATELOGS_PAGELIMIT = "app.device.bookshelf.pagelimit";

    String ALL_BOOKS_STRING = "ALL BOOKS";
    String CP_BOOK_INFO6 = "CP";
    String CPUSER_BOOK_INFO6 = "CP-USER";

    // Settings
    String SETTINGS_KEY_PRIVATE_KEY = "privatekey";
    String FLURRY_BOOK_ID = "BOOK_ID";
    String FLURRY_USER_ID = "USER_ID";
    String FLURRY_NEW_USER_ID = "NEW_USER_ID";
    String FLURRY_NEW_ACCOUNT = "NEW_ACCOUNT_CLICKED";
    String FLURRY_LOGIN = "LOGIN";
    String FLURRY_BOOK_DOWNLOAD = "BOOK_DOWNLOAD";
    /**
     * Codes 00 through 07 are octal literals whose values equal 0 to 7. Codes 8 and 9 are written
     * in decimal because 08 and 09 are not valid Java literals, so new codes should also be
     * written in decimal. The codes fall into the groups 0–10, 20–21 and 40–41, and they stay
     * distinct only as long as no two share a value.
     */
    int SORTBY_ALL = 00;
    int SORTBY_YETTODOWNLOAD = 01;
    int SORTBY_DOWNLOADED = 02;
    int SORTBY_LIKE = 03;
    int SORTBY_CATEGORY = 04;
    int SORTBY_TITLE_ASC = 05;
    int SORTBY_TITLE_DESC = 06;
    int SORTBY_NAME_ASC = 07;
    int SORTBY_NAME_DESC = 8;
    int SORTBY_AUTHOR_DESC = 9;
    int SORTBY_AUTHOR_ASC = 10;
    int SORTBY_INSTITUTIONAL_BOOK = 20;
    int SORTBY_RECENT_DOWNLOAD_BOOK = 21;
    int SORTBY_PUBLISHED_DATE_ASC = 40;
    int SORTBY_PUBLISHED_DATE_DSC = 41;

    String MAIL_ATTACHMENT = "Attachment";
    String LAUNCH_IPEF = "ipef";
    String FLURY_API_KEY = "YOUR_FLURRY_API_KEY";

    String SERVER_ERROR = "Server Error";

}
