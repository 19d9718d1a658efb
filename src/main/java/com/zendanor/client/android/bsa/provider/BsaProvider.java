/*
 * Serves every table of the app database through one content provider. Each URI is turned into a
 * table plus an optional where clause and limit, which are then handed to SQLiteDatabase. target
 * parses the path into a Target, and each of the four data methods merges that Target with the
 * caller's selection and arguments. The URI's own conditions come first, so their ? placeholders
 * line up with the first arguments. The helper is built in onCreate and shared by all calls.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content provider of authority com.zendanor.artistnetwork.android.bsa, over SQLLiteHelper's
 * bsa.sqlite. The first path segment names the table; the rest narrows the rows:
 * <ul>
 * <li>settings/&lt;id&gt;, ebooks/&lt;id&gt;, bookshelf/&lt;id&gt;: _id</li>
 * <li>.../limit a, b: the rows a, b of the query (SQL LIMIT)</li>
 * <li>catalogs_extras/&lt;bookId&gt;: book_id</li>
 * <li>imageshelf/book&lt;bookId&gt;, imageshelf/image&lt;chapId&gt;/&lt;bookId&gt;,
 * imageshelf/description&lt;bookId&gt;/&lt;imageId&gt;</li>
 * <li>epubSelections/bookId/&lt;b&gt;[/selectionType/&lt;t&gt; | /opfId/&lt;o&gt;],
 * epubSelections/selectionId/&lt;id&gt;</li>
 * <li>shelfToBook/&lt;shelfId&gt;, shelfToBook/shelf_Id/&lt;s&gt;/book_Id/&lt;b&gt;</li>
 * </ul>
 * The caller's selection and sort order are added as given (they use ESCAPE and IS NULL).
 * Insert always answers the row's URI, -1 for a row the table ignored.
 */
public class BsaProvider extends ContentProvider {

	/**
	 * Only these first path segments are accepted; target throws IllegalArgumentException for any
	 * other.
	 */
	private static final List<String> TABLES = Arrays.asList(Settings.TABLE_NAME,
			Catalogs.TABLE_NAME, Bookshelfs.TABLE_NAME, AdditionalInfos.TABLE_NAME,
			Categories.TABLE_NAME, ImageShelf._TABLE_NAME, "epubSelections", "shelfToBook");

	private SQLLiteHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLLiteHelper(getContext());
		return true;
	}

	/**
	 * The rows a URI names: table, own where clause with its arguments, and limit.
	 */
	private static class Target {
		String table;
		/**
		 * Null when the URI names the whole table; otherwise equality tests joined with AND, one
		 * for each entry of args, in the same order.
		 */
		String where;
		List<String> args = new ArrayList<String>();
		/**
		 * The text after "limit ", used as the SQL LIMIT: bookshelf/limit 10, 20 gives "10, 20".
		 */
		String limit;

		void and(String column, String value) {
			where = where == null ? column + " = ?" : where + " AND " + column + " = ?";
			args.add(value);
		}

		/**
		 * When only one side has a condition, it is returned alone. Otherwise both are wrapped in
		 * parentheses, so an OR in the caller's text cannot escape the AND.
		 */
		String where(String selection) {
			if (where == null) {
				return selection;
			}
			return selection == null ? where : "(" + where + ") AND (" + selection + ")";
		}

		String[] args(String[] selectionArgs) {
			List<String> all = new ArrayList<String>(args);
			if (selectionArgs != null) {
				all.addAll(Arrays.asList(selectionArgs));
			}
			return all.isEmpty() ? selectionArgs : all.toArray(new String[all.size()]);
		}
	}

	private Target target(Uri uri) {
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Target target = new Target();
		target.table = segments.get(0);
		if (segments.size() == 1) {
			return target;
		}
		// The path after "/<table>/"; for /imageshelf/image7/42 this is "image7/42", with its
		// inner slashes kept.
		String rest = uri.getPath().substring(target.table.length() + 2);
		String last = segments.get(segments.size() - 1);
		// Only a two-segment path can be a limit.
		if (segments.size() == 2 && last.startsWith("limit ")) {
			target.limit = last.substring("limit ".length());
		} else if (target.table.equals(AdditionalInfos.TABLE_NAME)) {
			target.and(AdditionalInfos._BOOK_ID, rest);
		} else if (target.table.equals(ImageShelf._TABLE_NAME)) {
			if (rest.startsWith("book")) {
				target.and(ImageShelf._BOOK_ID, rest.substring("book".length()));
			} else if (rest.startsWith("image")) {
				// The split is at the last slash, so here the chapter id may contain slashes but
				// the book id may not; the description branch uses indexOf and so works the other
				// way round.
				int slash = rest.lastIndexOf('/');
				target.and(ImageShelf._CHAPTER_ID, rest.substring("image".length(), slash));
				target.and(ImageShelf._BOOK_ID, rest.substring(slash + 1));
			} else if (rest.startsWith("description")) {
				int slash = rest.indexOf('/');
				target.and(ImageShelf._BOOK_ID, rest.substring("description".length(), slash));
				target.and(ImageShelf._IMAGE_ID, rest.substring(slash + 1));
			} else {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} else if (target.table.equals("shelfToBook") && segments.size() == 2) {
			target.and("shelf_Id", last);
		} else if (target.table.equals("epubSelections") || target.table.equals("shelfToBook")) {
			// <column>/<value>[/<column>/<value>]; the last value keeps any '/' it holds
			target.and(column(segments.get(1)), segments.size() > 3 ? segments.get(2)
					: TextUtils.join("/", segments.subList(2, segments.size())));
			// For epubSelections/bookId/b1/opfId/a/b this gives book_Id = b1 AND opfId = a/b.
			if (segments.size() > 3) {
				target.and(column(segments.get(3)), TextUtils.join("/", segments.subList(4, segments.size())));
			}
		} else {
			// Each remaining table matches _id against the whole rest of the path.
			target.and("_id", rest);
		}
		return target;
	}

	private static String column(String segment) {
		// Only bookId is renamed, to book_Id; any other segment, such as opfId, is used as the
		// column name as written.
		return segment.equals("bookId") ? "book_Id" : segment;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Target target = target(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.query(target.table, projection, target.where(selection),
				target.args(selectionArgs), null, null, sortOrder, target.limit);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target target = target(uri);
		long rowId = helper.getWritableDatabase().insert(target.table, null, values);
		// Appends the row id to the URI as it was passed in, so a URI that already narrows rows
		// gets the id after its own segments.
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target target = target(uri);
		return helper.getWritableDatabase().update(target.table, values,
				target.where(selection), target.args(selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target target = target(uri);
		return helper.getWritableDatabase().delete(target.table, target.where(selection),
				target.args(selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared, so every URI gets null.
		return null;
	}
}
