package com.zendanor.client.android.bsa.provider;

import android.net.Uri;

/**
 * Ebook json data is stored in this table. The columns are listed in
 * {@link EbookBaseColumns}.
 * 
 */
public class Catalogs implements EbookBaseColumns {

	/**
	 * The table name.
	 */
	public static final String TABLE_NAME = "ebooks";

	/**
	 * The content URI for the top-level.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/ebooks");

	/**
	 * Builds a URI that points to a ebook. Just append the {@code id} to the
	 * {@link Uri}.
	 */
	public static Uri getUri(String id) {

		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/ebooks/"
				+ id);
	}

	/**
	 * Gets Uri to get limited book
	 */
	public static Uri getLimitUri(String limit) {

		// Builds the same path shape as getUri, so the limit lands in the segment an ebook id
		// would use.
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY + "/ebooks/"
				+ limit);
	}
}
