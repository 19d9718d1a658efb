package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * The user's books are stored in this table; it has the {@link EbookBaseColumns} of the
 * catalogue plus the user, reading and entitlement columns.
 */
public class Bookshelfs implements EbookBaseColumns {

	/**
	 * The table name.
	 */
	public static final String TABLE_NAME = "bookshelf";

	/**
	 * The content URI for the top-level.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/bookshelf");

	/**
	 * Builds a URI that points to a book of the shelf.
	 */
	public static Uri getUri(String id) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/bookshelf/" + id);
	}

	/**
	 * Builds a URI for a page of the shelf; limit is "limit <offset>, <count>".
	 */
	public static Uri getLimitUri(String limit) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/bookshelf/" + limit);
	}
}
