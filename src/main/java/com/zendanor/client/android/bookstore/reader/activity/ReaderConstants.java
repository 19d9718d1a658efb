package com.zendanor.client.android.bookstore.reader.activity;

/**
 * @detail Constants Required for the EPUB Activity
 * 
 */
public class ReaderConstants {

    /**
     * Intent or bundle key for the book name. Keys are matched by exact string, so changing a
     * value makes data stored under the old key unreachable.
     */
    public static final String BOOK_NAME = "bookname";

    public static final String BOOK_ID = "bookid";

    /**
     * Defines the path of SD card
     */
    public static final String BOOK_PATH = "/sdcard/";

    /**
     * user defined key for storing the PDF path value in intent.
     */
    public static final String INTENT_BOOK_PATH = "com.zendanor.bowker.android.reader.bookpath";

    /**
     * user defined key for storing the file name value for msg display.
     */
    public static final String INTENT_BOOK_NAME = "com.zendanor.bowker.android.reader.bookname";

    /**
     * user defined key for storing the page number to open the PDF.
     */
    public static final String PAGENO = "com.zendanor.bowker.android.reader.pageno";

    /**
     * Defines the Number of pages in a book
     */
    public static final String BOOK_LASTPAGE = "Lastpage";

    /**
     * Defines the Last Page Viewed
     */
    public static final String BOOKMARK_PAGE_NUMBER = "PAGENO";

    /**
     * Defines the prefix for Bookmark Item
     */
    public static final String BOOKMARK_PREFIX = "Page No ";

    /**
     * Preference for Book Settings
     */
    public static final String EPUB_BOOK_SETTING = "EpubBookSettings";

    /**
     * Declare Preference for Reader Settings
     */
    public final static String READER_SETTING = "Reader_Setting";

    /**
     * Declare Preference key for Reader Style 0- White, 1- Sepia, 2- Black
     * 
     */
    public final static String READER_THEME = "reader_theme";

    /**
     * Declare Preference key for Font Styles
     */
    public final static String BOOK_FONT_STYLE = "fontstyle";

    /**
     * Declare Preference key for Font Size
     */
    public final static String BOOK_FONT_SIZE = "fontsize";

    /**
     * Declare Preference key for Overall Brightness of Application
     */
    public final static String APP_BRIGHTNESS = "app_brightness";

    /**
     * Declare Preference key for Book Brightness of Application
     */
    public final static String PREFS_BRIGHTNESS = "booknamebrightness";

    /**
     * The space inside the key is part of the stored key and must be kept as written.
     */
    public final static String PREFS_BRIGHTNESS_LEVEL = "booknamebrightness level";

    /**
     * Minimum Bright level
     */
    public final static float MIN_BRIGHTNESS = 0.2f;

    /**
     * List Item Font
     */
    public final static String LIST_ITEM_FONT = "fonts/luxisr.ttf";

    /**
     * Reader Style - White Color
     */
    public final static int READER_THEME_WHITE = 0;

    /**
     * Reader Style - Sepia Color
     */
    public final static int READER_THEME_SEPIA = 1;

    /**
     * Reader Style - Black Color
     */
    public final static int READER_THEME_BLACK = 2;

    /**
     * Current brightness value
     */
    public static float brightness;

    /**
     * Set Brightness
     * 
     * @param change_brightness
     *            - new brightness value
     */
    public static void setBrightness(float change_brightness) {
	brightness = change_brightness;
    }

    /**
     * Obtain Brightness
     * 
     * @return brightness - current brightness value
     */
    public static float getBrightness() {
	return brightness;
    }

    public final static int TOAST_SHOWTIME = 500;

    public static final String BUNDLE_CHAPTER_ID = "chapter_id";
    public static final String BUNDLE_CHAPTER_INDEX = "chapter_index";

    public static final String LAST_PERCENT = "last_percent";

    public final static int ERROR_TOAST_SHOWTIME = 1000;

    public static final String CONTENT_PROVIDER =
            "com.zendanor.artistnetwork.android.bookstore.reader.epub.provider";

    public static final String READER_MODE = "Reader_Mode";

    public static final String READER_BRIGHTNESS = "Reader_Brightness";

    /**
     * The reader mode values run from 1 to 3 and the navigation values from 4 to 5, so no two
     * constants share a value.
     */
    public static final int READER_MODE_VERTICAL = 1;

    public static final int READER_MODE_HORIZONTAL = 2;

    public static final int READER_MODE_TWOPAGE = 3;

    public static final int NVIGATION_VERTICAL = 4;

    public static final int NVIGATION_HORIZONTAL = 5;

    public static final String TITLE = "PDF Reader";
}
