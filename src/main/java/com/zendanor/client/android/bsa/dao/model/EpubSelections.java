/*
 * Holds the table name, column names and content URIs for stored EPUB selection rows, so callers
 * can name them by constant instead of by literal text. Each static builder starts from the same
 * base path as CONTENT_URI and appends one or two path segments. The lookups it covers are by
 * selection id, by book id, by book id with selection type, and by book id with opf id.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * 
 * EpubSelections model class
 * 
 */

public class EpubSelections {
	
	public static final String TABLE_NAME = "epubSelections";

	public static final String SERVER_ID = "serverId";
	public static final String STATUS = "status";

	// Selection table columns
	public static final String SELECTION_ID = "selectionId";
	public static final String SELECTION_COLOR = "selectionColor";
	public static final String SELECTION_RANGE = "selectionRange";
	public static final String SELECTION_TAG_ID = "selectionTagId";
	public static final String SELECTION_NOTES = "selectionNotes";
	public static final String SELECTION_CREATION_DATE = "selectionCreationDate";
	public static final String SELECTION_MEDIA_PATH = "selectionMediaPath";
	public static final String SELECTION_DISPLAY_TEXT = "selectionDisplayText";
	public static final String SELECTION_DISPLAY_TITLE = "selectionDisplayTitle";
	public static final String SELECTION_TYPE = "selectionType";
	public static final String PAGE = "page";
	public static final String SPINE_INDEX = "spineIndex";
	public static final String PAGE_DISPLAY_NO = "pageDisplayNo";
	public static final String PAGE_TAG = "pageTag";
	public static final String OPF_ID = "opfId";
	/**
	 * Its value is spelled "book_Id", the same spelling as ShelfToBook.BOOK_ID, unlike the
	 * camelCase values above it.
	 */
	public static final String BOOK_ID = "book_Id";
	public static final String UPDATED = "updated";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.artistnetwork.android.bsa/epubSelections");

	// Selection URIs

	public static Uri getEpubSelectionsIdUri(String selectionid) {
		// The id is appended as raw text and not encoded, so a "/" or "?" inside it changes the
		// path or starts a query; for example "s1" gives .../epubSelections/selectionId/s1.
		return Uri
				.parse("content://com.zendanor.artistnetwork.android.bsa/epubSelections/selectionId/"
						+ selectionid);
	}

	public static Uri getEpubBookIdUri(String epub_book_Id) {
		return Uri
				.parse("content://com.zendanor.artistnetwork.android.bsa/epubSelections/bookId/"
						+ epub_book_Id);
	}

	public static Uri getEpubBookIdSelectionTypeUri(String epub_book_Id,
			int selection_type) {
		// The int type is written in decimal, so book "b1" with type 2 gives
		// .../epubSelections/bookId/b1/selectionType/2.
		return Uri
				.parse("content://com.zendanor.artistnetwork.android.bsa/epubSelections/bookId/"
						+ epub_book_Id
						+ "/selectionType/"
						+ selection_type);
	}

	public static Uri getEpubBookIdOpfIdUri(String epub_book_Id, String opfId) {
		// Book "b1" with opf id "c3" gives .../epubSelections/bookId/b1/opfId/c3, and neither
		// value is encoded.
		return Uri
				.parse("content://com.zendanor.artistnetwork.android.bsa/epubSelections/bookId/"
						+ epub_book_Id + "/opfId/" + opfId);
	}
	
}
