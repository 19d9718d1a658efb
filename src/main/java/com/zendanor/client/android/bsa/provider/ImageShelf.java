package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Contract for the imageshelf table. The column constants below must match the names in
 * SQLLiteHelper's CREATE TABLE statement.
 */
public class ImageShelf {

    /**
     * The table name.
     */
    public static final String _TABLE_NAME = "imageshelf";

    /**
     * The content URI for the top-level.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/imageshelf");

    /*
     * Builds a URI that points to the images of a book. Just append the
     * {@code bookId} to the {@link Uri}.
     */

    public static Uri getBookUri(String bookId) {

        // The id follows "book" directly with no separator: book id 42 gives
        // ".../imageshelf/book42".
        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
                + "/imageshelf/book" + bookId);
    }

    public static Uri getImageUri(String bookId, String chapterId) {
        // The chapter id comes first in the path, the reverse of the parameter order: chapter 5 of
        // book 9 gives ".../imageshelf/image5/9".
        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
                + "/imageshelf/image" + chapterId + "/" + bookId);
    }

    public static Uri getImageDescriptionUri(String bookId, String imageId) {
        // Here the book id precedes the image id: book 7, image 3 gives
        // ".../imageshelf/description7/3".
        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
                + "/imageshelf/description" + bookId + "/" + imageId);
    }

    /**
     * Gets Uri to get limited book
     */
    public static Uri getLimitUri(String limit) {

        return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
                + "/imageshelf/" + limit);
    }

    /**
     * 
     * Columns are Listed
     * 
     */

    public static final String _BOOK_ID = "book_id";

    public static final String _CHAPTER_ID = "chap_id";
    public static final String _IMAGE_ID = "image_id";
    public static final String _TITLE = "title";
    /**
     * This spelling must match the column created in SQLLiteHelper; changing only one side breaks
     * queries on it.
     */
    public static final String _DESCRIPTION = "desecription";
    public static final String _IMAGE_URI = "image_uri";
    public static final String _ID = "_id";
    public static final String _LAST_UPDATED_DATE = "last_updated";

}
