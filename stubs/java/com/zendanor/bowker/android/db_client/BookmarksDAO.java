/*
 * Stub: plain stand-in for the maker's PDF reader bookmark store (com.zendanor.bowker.android.db_client,
 * another product of the maker); only the members the app calls, over the app's pdf_bookmarks table.
 */
package com.zendanor.bowker.android.db_client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendanor.client.android.bsa.provider.SQLLiteHelper;

/**
 * PDF bookmarks (table pdf_bookmarks: book_id, page_number). Call open() first.
 */
public class BookmarksDAO {

	private static final String TABLE = "pdf_bookmarks";

	private SQLLiteHelper dbHelper;
	private SQLiteDatabase database;

	public BookmarksDAO(Context context) {
		dbHelper = new SQLLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void deleteAllPdfBookmarks() {
		database.delete(TABLE, null, null);
	}

	public void deleteIndividualPdfBookmarks(String bookId) {
		database.delete(TABLE, "book_id = ?", new String[] { bookId });
	}
}
