package com.zendanor.client.android.bsa.provider;

import android.provider.BaseColumns;

/**
 * The referenced columns ({@link Catalogs}) or tables ({@link Bookshelf})
 * should implement this columns or table.
 * 
 */
public interface EbookBaseColumns extends BaseColumns {

    /**
     * The content provider authority.
     */
    String AUTHORITY = "com.zendanor.artistnetwork.android.bsa";

    /**
     * The name of the ebook.
     */
    String _NAME = "name";

    /**
     * Description about ebook.
     */
    String _DESCRIPTION = "description";

    /**
     * The short title.
     */
    String _SHORT_TITLE = "short_title";

    /**
     * The ISBN.
     */
    String _ISBN = "isbn";

    /**
     * The format of the ebook {@link EbookFormat}.
     */
    String _FORMAT = "format";

    /**
     * The rating of the ebook.
     */
    String _RATING = "rating";

    /**
     * The authors of the ebooks.
     */
    String _AUTHORS = "authors";

    /**
     * Both ebooks and bookshelf store this as DATE. Databases created at version 1 gain it through
     * ALTER TABLE during the upgrade, so rows written before the upgrade hold NULL here.
     */
    String _PUBLISHED_DATE = "published_date";

    /**
     * The categories that were used for the ebook.
     */
    String _CATEGORIES = "categories";

    /**
     * The small image url.
     */
    String _THUMB_IMAGE_URL = "thumb_image_url";

    /**
     * The large image url.
     */
    String _MEDIUM_IMAGE_URL = "medium_image_url";

    /**
     * The product URL
     */
    String _PRODUCT_URL = "product_url";

    /**
     * The small thumnail image saved locally.
     */
    String _THUMB_IMAGE_URI = "thumb_image_uri";

    /**
     * The large thumnail image saved locally.
     */
    String _MEDIUM_IMAGE_URI = "medium_image_uri";

    /**
     * The Android market id.
     */
    String _ANDROID_MARKET_ID = "android_market_id";

    /**
     * The download status. {@link DownloadStatus}.
     */
    String _DOWNLOAD_STATUS = "download_status";

    /**
     * The download percentage value.
     */
    String _DOWNLOAD_PERCENTAGE = "download_percentage";

    /**
     * The file location of e-book downloaded.
     */
    String _DOWNLOADED_FILE_LOCATION = "downloaded_file_location";
    
    
    /**
     * To store extra parameters (as BLOB) as java object.
     */
    String _EXTRAS = "extras";

}
