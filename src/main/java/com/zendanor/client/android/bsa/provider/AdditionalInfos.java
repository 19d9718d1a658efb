/*
 * Gives the table name, its book_id, key and value column names, and the content URIs. getUri
 * appends a book id to the CONTENT_URI path to address that book's rows.
 */
package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * A table that stores key/value paired extra info about catalogs.
 */
public class AdditionalInfos {

	public static final String TABLE_NAME = "catalogs_extras";

    // Columns
    public static final String _BOOK_ID = "book_id";
    public static final String _KEY = "key";
    public static final String _VALUE = "value";

    public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.artistnetwork.android.bsa/catalogs_extras");

    public static Uri getUri(String book_id) {
        // Book id "b9" gives .../catalogs_extras/b9, and the id is not encoded.
        return Uri.parse("content://com.zendanor.artistnetwork.android.bsa/catalogs_extras/" + book_id);
    }  
}
