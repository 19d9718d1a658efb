/*
 * Reads and writes the bookmarks table of the database that BookmarksHelper opens, and maps its
 * rows to BookmarksModel objects. open() must be called before any query, insert or delete,
 * because database stays null until then. close() closes the helper's database. Bookmarks are
 * found by book id and page string, and the page-based lookups use only the first matching row.
 * migrateBookmarkData copies every bookmark row into the EpubSelections content provider as one
 * batch of inserts.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDAO {

	// Database fields
	private SQLiteDatabase database;
	private BookmarksHelper dbHelper;
	/**
	 * This projection is used by every query here, and cursorToBookmark reads each of these five
	 * columns by name.
	 */
	private String[] allColumns = { BookmarksHelper.COLUMN_ID,
			BookmarksHelper.COLUMN_BOOK_ID, BookmarksHelper.COLUMN_OPFID,
			BookmarksHelper.COLUMN_BOOKMARK_PERCENT,
			BookmarksHelper.COLUMN_PAGE };
	Context context;
	/**
	 * The same selection type value 3 that BookmarksHelper.onUpgrade gives to its items.
	 */
	private static final int SELECTION_TYPE_BOOKMARK = 3;

	public BookmarksDAO(Context context) {
		dbHelper = new BookmarksHelper(context);
		this.context = context;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 from SQLiteDatabase.insert on failure; every bookmark column
	 * is NOT NULL, so a null argument gives -1.
	 */
	public Long createBookmark(String pageNo, String bookid, String opfid,
			String percent) {
		ContentValues values = new ContentValues();
		values.put(BookmarksHelper.COLUMN_PAGE, pageNo);
		values.put(BookmarksHelper.COLUMN_BOOK_ID, bookid);
		values.put(BookmarksHelper.COLUMN_OPFID, opfid);
		values.put(BookmarksHelper.COLUMN_BOOKMARK_PERCENT, percent);
		return database.insert(BookmarksHelper.TABLE_BOOKMARKS, null,
				values);
	}

	public void deleteBookmark(BookmarksModel bookmark) {
		long id = bookmark.getId();
		System.out.println("Bookmark deleted with id: " + id);
		database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = " + id, null);
	}

	/**
	 * The id is looked up twice. If no bookmark matches, the clause becomes "_id = null", which
	 * SQL never treats as true, so nothing is deleted and 0 is returned.
	 */
	public int deleteBookmark(String pageno, String bookid) {
		System.out.println("Bookmark deleted with id: "
				+ getBookmarkId(pageno, bookid));
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = "
						+ getBookmarkId(pageno, bookid), null);
	}

	public int deleteBookmark(long id) {
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_ID + " = " + id, null);
	}

	/**
	 * With no where clause, this removes every bookmark for every book and returns the count.
	 */
	public int deleteBookmark() {
		System.out.println("Alex : bookmark deleted");
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS, null, null);
	}

	public int deleteBookmark(String bookid) {
		return database.delete(BookmarksHelper.TABLE_BOOKMARKS,
				BookmarksHelper.COLUMN_BOOK_ID + " = ?",
				new String[] { String.valueOf(bookid) });
	}

	/**
	 * On an empty table moveToFirst fails and isAfterLast is already true, so the list comes back
	 * empty.
	 */
	public List<BookmarksModel> getAllBookmarks(String bookid) {
		List<BookmarksModel> bookmarksList = new ArrayList<BookmarksModel>();

		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmarkModel = cursorToBookmark(cursor);
			bookmarksList.add(bookmarkModel);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarksList;
	}

	/**
	 * Same loop as above, limited to rows whose book id matches.
	 */
	public List<BookmarksModel> getBookmarks(String bookid) {
		List<BookmarksModel> bookmarksList = new ArrayList<BookmarksModel>();
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(bookid) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookmarksModel bookmarkModel = cursorToBookmark(cursor);
			bookmarksList.add(bookmarkModel);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return bookmarksList;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllBookmarksCursor(String bookid) {
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(bookid) }, null, null, null);
	}

	private BookmarksModel cursorToBookmark(Cursor cursor) {
		BookmarksModel bookmarkModel = new BookmarksModel();
		bookmarkModel.setId(cursor.getLong(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_ID)));
		bookmarkModel.setBookId(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
		bookmarkModel.setOpfId(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
		bookmarkModel.setPageno(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
		bookmarkModel.setPercentage(cursor.getString(cursor
				.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT)));
		return bookmarkModel;
	}

	/**
	 * Returns the page string when a bookmark exists for this page and book, and null otherwise,
	 * so it serves as an existence check.
	 */
	public String getBookmark(String pageno, String bookid) {
		String page = null;
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
						+ BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(bookid) },
				null, null, null);
		if (cursor.moveToFirst()) {
			page = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
			cursor.close();
		} else {
			cursor.close();
		}
		return page;
	}

	public String getBookmark(String bookid, String opfId, String pageno) {
		String page = null;
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
						+ BookmarksHelper.COLUMN_BOOK_ID + "=? and "
						+ BookmarksHelper.COLUMN_OPFID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(bookid),
						String.valueOf(opfId) }, null, null, null);
		if (cursor.moveToFirst()) {
			page = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
			cursor.close();
		} else {
			cursor.close();
		}
		return page;
	}

	/**
	 * Returns the first match's _id as a string, or null when there is no match.
	 */
	public String getBookmarkId(String pageno, String bookid) {
		String id = null;
		Cursor cursor = database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, BookmarksHelper.COLUMN_PAGE + "=? and "
						+ BookmarksHelper.COLUMN_BOOK_ID + "=?",
				new String[] { String.valueOf(pageno), String.valueOf(bookid) },
				null, null, null);
		if (cursor.moveToFirst()) {
			id = cursor.getString(cursor
					.getColumnIndex(BookmarksHelper.COLUMN_ID));
			cursor.close();
		} else {
			cursor.close();
		}
		return id;
	}

	/**
	 * Opens the database itself and calls close() at the end, which also closes it for any other
	 * user of this DAO.
	 */
	public void migrateBookmarkData(){
		ContentResolver contentResolver = context.getContentResolver();		
		open();
		Cursor cursor = getAllBookmarks();		
		cursor.moveToFirst();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		while (!cursor.isAfterLast()) {			
			ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(EpubSelections.CONTENT_URI);
			ContentValues values = copyData(cursor);
			operation.withValues(values);
			operations.add(operation.build());
			cursor.moveToNext();
		}
		// An empty table builds no batch, so the migration flag stays unset.
		if(!operations.isEmpty() ){
			try {
				contentResolver.applyBatch("com.zendanor.artistnetwork.android.bsa", operations);
				// Reached only when the whole batch is applied without an exception; any failure
				// is printed and the flag is not set.
				MigrationPreference.setBookmarkMigration_successful(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		cursor.close();
		close();
	}
	
	/**
	 * The migration loop closes this cursor.
	 */
	private Cursor getAllBookmarks() {
		return database.query(BookmarksHelper.TABLE_BOOKMARKS,
				allColumns, null, null, null, null, null);
	}

	/**
	 * Turns one bookmark row into provider values for a bookmark-type selection. The creation date
	 * is the time of migration.
	 */
	private ContentValues copyData(Cursor cursor) {
		ContentValues values = new ContentValues();
		values.put("book_Id", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
		values.put("opfId", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
		values.put("page", cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
		// The percent is stored as a fraction, as onUpgrade does: "45" becomes "0.45".
		values.put("selectionRange", String.valueOf(Float.parseFloat(cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT))) / 100));
		values.put("selectionType", SELECTION_TYPE_BOOKMARK);
		values.put("selectionCreationDate", System.currentTimeMillis());
		return values;
	}
}
