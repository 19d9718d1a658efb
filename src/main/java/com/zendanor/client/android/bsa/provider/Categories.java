package com.zendanor.client.android.bsa.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The ebook categories are stored in this table.
 * 
 */
public class Categories implements BaseColumns {

    /**
     * The table name.
     */
    public static final String TABLE_NAME = "categories";

    /**
     * The content URI for the top-level.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + EbookBaseColumns.AUTHORITY + "/categories");

    /**
     * The columns.
     */

    public static final String _NAME = "catogery_name";

    /**
     * Names here must match the categories CREATE TABLE in SQLLiteHelper letter for letter.
     */
    public static final String _LEVEL = "catogery_level";
    
    /**
     * Added with default NULL when upgrading from version 1.
     */
    public static final String _PARENTID="parent_id";
    
}
