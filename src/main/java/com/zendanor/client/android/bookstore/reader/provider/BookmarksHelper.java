/*
 * Opens and defines the SQLite database "epubbookmark.db" with three tables: book settings,
 * bookmarks and highlights. The constructor opens the database at once, so onCreate or onUpgrade
 * runs while it is being built. onUpgrade leaves the schema alone. Instead it reads each stored
 * bookmark, converts it to an EpubSelectionItem and passes it to the bookstore service client.
 */
package com.zendanor.client.android.bookstore.reader.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

public class BookmarksHelper extends SQLiteOpenHelper {

    public static final String TABLE_BOOKSETTINGS = "booksettings";
    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_HIGHLIGHT = "highlight";
    public static final String COLUMN_PAGE = "page_no";
    public static final String COLUMN_OPFID = "opf_id";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FONTTYPE = "fonttype";
    public static final String COLUMN_FONTSIZE = "fontsize";
    public static final String COLUMN_LASTPAGE = "lastpage";
    public static final String COLUMN_BOOK_ID = "book_id";
    /**
     * Both the column name and its string storage are used as they stand by BookmarksDAO.
     */
    public static final String COLUMN_BOOKMARK_PERCENT = "percentange";
    public static final String COLUMN_SERIALIZE_KEY = "serialize_key";

    private static final String DATABASE_NAME = "epubbookmark.db";
    /**
     * A database still at version 1 goes through onUpgrade when it is opened.
     */
    private static final int DATABASE_VERSION = 2;

    // Database creation sql statement
    private static final String CREATE_TABLE_BOOKSETTINGS = "create table "
            + TABLE_BOOKSETTINGS
            + "( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
            + COLUMN_LASTPAGE + " integer , "
            + COLUMN_FONTTYPE + " VARCHAR , "
            + COLUMN_FONTSIZE + " integer  "
            + ");";
    /**
     * Every bookmark column is NOT NULL, so an insert with any null value fails.
     */
    private static final String CREATE_TABLE_BOOKMARKS = "create table "
            + TABLE_BOOKMARKS
            + "( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
            + COLUMN_OPFID + " VARCHAR NOT NULL, "
            + COLUMN_BOOKMARK_PERCENT + " VARCHAR NOT NULL, "
            + COLUMN_PAGE + " VARCHAR NOT NULL "
            + ");";
    /**
     * Page and key are nullable here, unlike in the bookmarks table.
     */
    private static final String CREATE_TABLE_HIGHLIGHT = "create table "
            + TABLE_HIGHLIGHT
            + "( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_BOOK_ID + " VARCHAR NOT NULL, "
            + COLUMN_PAGE + " VARCHAR , "
            + COLUMN_SERIALIZE_KEY + " VARCHAR  "
            + ");";

    private Context context;

    public BookmarksHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The context is assigned before the database is opened on the next line, because
        // onUpgrade uses it during that call.
        this.context = context;
        // Opening here makes any create or upgrade happen at construction rather than on first
        // use.
        this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_BOOKSETTINGS);
        db.execSQL(CREATE_TABLE_BOOKMARKS);
        db.execSQL(CREATE_TABLE_HIGHLIGHT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BookmarksHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        ServiceClient serviceClient = BookstoreClient.getInstance(context);

        Cursor cursor = db.query(BookmarksHelper.TABLE_BOOKMARKS, null, null, null, null, null, null);

        if(cursor != null & cursor.getCount()>0){
            // The cursor starts before the first row, so moveToNext visits each row from the first
            // onward.
            while (cursor.moveToNext()) {

                EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
                epubSelectionItem.setBookId(cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOK_ID)));
                String percent = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_BOOKMARK_PERCENT));
                // Float division turns the stored percent into a fraction: "45" becomes "0.45" and
                // "12.5" becomes "0.125".
                epubSelectionItem.setSelectionRange(String.valueOf((Float.parseFloat(percent) / 100)));
                epubSelectionItem.setOpfId(cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_OPFID)));
                epubSelectionItem.setPageDisplayNo(cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE)));
                String pageNo = cursor.getString(cursor.getColumnIndex(BookmarksHelper.COLUMN_PAGE));
                // Only the display title is rewritten, so "Stran 12" becomes "Page 12";
                // setPageDisplayNo keeps the original text.
                if(pageNo.contains("Stran")){
                    pageNo = pageNo.replace("Stran", "Page");
                }
                epubSelectionItem.setSelectionDisplayTitle(pageNo);
                // Type 3 matches SELECTION_TYPE_BOOKMARK in BookmarksDAO.
                epubSelectionItem.setSelectionType(3);
                epubSelectionItem.setStatus(1);
                epubSelectionItem.setUpdated(false);

                //Adding bookmark
                serviceClient.addEpubSelection(epubSelectionItem);
            }
        }
    }
}
