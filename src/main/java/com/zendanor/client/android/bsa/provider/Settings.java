package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Application settings are saved in this table as key/value pairs.
 * 
 */
public class Settings implements BaseColumns {

	/**
	 * The table name.
	 */
	public static final String TABLE_NAME = "settings";

	/**
	 * The content URI for the top-level.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ EbookBaseColumns.AUTHORITY + "/settings");

	/**
	 * The columns.
	 */
	public static final String _USER_ID = "user_id";

	/**
	 * The key column is not unique, so one key may occupy several rows.
	 */
	public static final String _KEY = "key";
	public static final String _VALUE = "value";

	/**
	 * Builds a URI using the given setting ID.
	 */
	public static Uri getUri(String id) {
		return Uri.parse("content://" + EbookBaseColumns.AUTHORITY
				+ "/settings/" + id);
	}

}
