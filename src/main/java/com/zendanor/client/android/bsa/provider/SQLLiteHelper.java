/*
 * Creates and migrates the app's SQLite database through the SQLiteOpenHelper callbacks. On a
 * fresh database, onCreate runs the CREATE statements built by the private get...Query helpers and
 * then calls insertTrigger, which adds triggers linking bookshelf, ebooks and epubSelections. On
 * upgrade from version 1, onUpgrade creates the tables that version 1 lacks, adds the columns with
 * ALTER TABLE and deletes two sync-anchor rows from settings. It records the migration in two
 * preference stores and finally adds a trigger that deletes a book's selections when its bookshelf
 * row is deleted.
 */
package com.zendanor.client.android.bsa.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendanor.android.commons.MigrationPreference;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/* This class is responsible to manage database version and etc.  */
public class SQLLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bsa.sqlite";
	/**
	 * Raising this makes the framework call onUpgrade with the stored version; onUpgrade only has
	 * steps for oldVersion == 1, so a new version needs its own branch there.
	 */
	private static final int DB_VERSION = 2;
	Context mContext;
	/**
	 * Written by the two anchor-reset methods during an upgrade to record that a sync anchor was
	 * cleared.
	 */
	private GoogleVersionPreferences mGooglePreferences;

	/**
	 * public constructor of sqlliteHelper
	 * 
	 * @param context
	 */
	public SQLLiteHelper(Context context) {
		// A null CursorFactory means default cursors; the file is opened lazily by
		// getWritableDatabase or getReadableDatabase, which then calls onCreate or onUpgrade.
		super(context, DATABASE_NAME, null, DB_VERSION);
		mContext = context;
		// Obtained up front because onUpgrade runs from inside the framework's open call and needs
		// the preferences ready by then.
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate db ");
		}

		// None of these tables declares a foreign key, so their creation order does not matter
		// among themselves.
		db.execSQL(getSettingsQuery());
		db.execSQL(getEbooksQuery());
		db.execSQL(getAdditionalInfo());
		db.execSQL(getBookshelfQuery());
		db.execSQL(getCategoriesQuery());
		db.execSQL(getBookmarksQuery());
		db.execSQL(getImageshelfQuery());
		db.execSQL(getEpubSelectionsTableCreateStatement());
		// Must come after the tables: SQLite requires the table named in a trigger's ON clause
		// (bookshelf, ebooks) to exist when the trigger is created.
		insertTrigger(db);

	}

	/**
	 * Uses IF NOT EXISTS, unlike the other tables, so the same statement works from both onCreate
	 * and onUpgrade. Column names must match the ImageShelf constants as spelled, including
	 * 'desecription'.
	 */
	private String getImageshelfQuery() {
		StringBuilder create_db = new StringBuilder();

		create_db.append("CREATE TABLE IF NOT EXISTS imageshelf (");
		// AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
		create_db.append("'_id'INTEGER PRIMARY KEY AUTOINCREMENT,");
		create_db.append("'book_id' VARCHAR ,");
		create_db.append("'chap_id' VARCHAR ,");
		create_db.append("'image_id' VARCHAR ,");
		create_db.append("'title' VARCHAR ,");
		create_db.append("'desecription' VARCHAR ,");
		create_db.append("'image_uri' VARCHAR ,");
		create_db.append("'last_updated' DATETIME ");

		create_db.append(")");

		return create_db.toString();

	}

	// PDF bookmarks table
	private String getBookmarksQuery() {
		// The text _id is supplied by the caller; plain CREATE TABLE fails if the table exists, so
		// this runs only from onCreate.
		StringBuilder create_db = new StringBuilder();

		create_db.append("CREATE TABLE pdf_bookmarks (");
		create_db.append("'_id' VARCHAR PRIMARY KEY  NOT NULL  UNIQUE ,");
		create_db.append("'book_id' VARCHAR ,");
		create_db.append("'page_number' INTEGER ");
		create_db.append(")");
		return create_db.toString();

	}

	private String getAdditionalInfo() {

		StringBuilder create_db = new StringBuilder();

		// No primary key or unique constraint, so the same book_id and key pair can be stored more
		// than once.
		create_db.append("CREATE TABLE catalogs_extras (");
		create_db.append("'book_id' VARCHAR NOT NULL,");
		create_db.append("'key' VARCHAR ,");
		create_db.append("'value' VARCHAR ");
		create_db.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"getAdditionalInfo() " + create_db.toString());
		}

		return create_db.toString();

	}

	/**
	 * called when db version changed.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The framework runs this inside a transaction: if any execSQL throws, the schema changes
		// roll back and the stored version stays 1, but preference writes made before the failure
		// remain.
		Logger.info(getClass(), "onUpgrade oldVersion=" + oldVersion
				+ ",newVersion=" + newVersion);

		// Each ALTER TABLE below fails if the column already exists, so this branch assumes the
		// version-1 schema lacks every column it adds.
		if (oldVersion == 1) {

			// Created without IF NOT EXISTS, so the table must not exist in a version-1 database.
			db.execSQL(getEpubSelectionsTableCreateStatement());
			MigrationPreference.setDb_version(newVersion);
			// Marks the bookmark migration as still pending for other code to pick up after the
			// database opens.
			MigrationPreference.setBookmarkMigration_successful(false);
			db.execSQL(getImageshelfQuery());
			updateEbooksQuery(db);
			updatePublishedDateQuery(db);
			updateCategoryQuery(db);
			updateCPSupportQuery(db);
			// Anchors are cleared after the schema changes, so the rows are gone only if the whole
			// upgrade succeeds.
			resetCatalogsAnchor(db);
			resetBookshelfsAnchor(db);

		}
		// Runs outside the branch; CREATE TRIGGER without IF NOT EXISTS fails if a trigger of this
		// name is already present.
		updateTriggers(db);

	}

	/**
	 * Adds to an older bookshelf the columns getBookshelfQuery already declares; ALTER TABLE
	 * appends them at the end, so their position differs from a fresh table and they must be read
	 * by name. Existing rows get NULL for account_Id, while a fresh table defaults it to '0'.
	 */
	private void updateCPSupportQuery(SQLiteDatabase db) {
		String updateTableQuery = null;
		System.out.println("Inside updateCPSupportQuery = " + updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN account_Id VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN fileSize VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN author VARCHAR ";
		db.execSQL(updateTableQuery);
		// DEFAULT 0 also fills this column with 0 in every row that already exists.
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN lastReadPercent FLOAT DEFAULT 0 ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN siteId VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN institutionID VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN uniqueKey VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN entitlementUrl VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN serverUrl VARCHAR ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN encKey VARCHAR DEFAULT NULL ";
		db.execSQL(updateTableQuery);
		updateTableQuery = "ALTER TABLE bookshelf ADD COLUMN bookType INTEGER DEFAULT 0 ";
		db.execSQL(updateTableQuery);

	}

	/**
	 * Deletes the settings row holding the bookshelf sync anchor. For example, if one row has that
	 * key, delete returns 1 and the flag is set; with no row, it returns 0 and the preference
	 * stays as it was. Exceptions are swallowed so the upgrade continues.
	 */
	private void resetBookshelfsAnchor(SQLiteDatabase db) {
		String whereClause = "key = 'app.bookshelf.syncanchor'";
		try {
			// settings.key has no unique constraint, so this removes every row with that key and
			// count can be above 1.
			int count = db.delete(Settings.TABLE_NAME, whereClause, null);
			if (count > 0) {
				// Remember that the bookshelf sync anchor was reset.
				mGooglePreferences.setBookshelfsMigration(true);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Same pattern as resetBookshelfsAnchor, for the catalogs anchor key and flag.
	 */
	private void resetCatalogsAnchor(SQLiteDatabase db) {
		String whereClause = "key = 'app.catlogs.syncanchor'";
		try {
			int count = db.delete(Settings.TABLE_NAME, whereClause, null);
			if (count > 0) {
				// Remember that the catalogs sync anchor was reset.
				mGooglePreferences.setCatalogsMigration(true);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * ebooks table creation
	 * 
	 * @return
	 */
	private String getEbooksQuery() {
		StringBuilder create_db = new StringBuilder();

		create_db.append("CREATE TABLE ebooks(");
		// ON CONFLICT IGNORE drops an INSERT with an existing _id without error, so the first row
		// wins and later data needs an UPDATE; an ignored insert fires no AFTER INSERT trigger.
		create_db.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		create_db.append("'name' VARCHAR ,");
		create_db.append("'description' VARCHAR ,");
		create_db.append("'short_title' VARCHAR ,");
		create_db.append("'format' INTEGER DEFAULT 0,");
		create_db.append("'rating' INTEGER DEFAULT 0  ,");
		create_db.append("'published_date' DATE , ");
		create_db.append("'categories' VARCHAR ,");
		create_db.append("'thumb_image_url' VARCHAR ,");
		create_db.append("'medium_image_url' VARCHAR ,");
		create_db.append("'product_url' VARCHAR ,");
		create_db.append("'thumb_image_uri' VARCHAR ,");
		create_db.append("'medium_image_uri' VARCHAR ,");
		create_db.append("'android_market_id' VARCHAR , ");
		create_db.append("'download_status' INTEGER DEFAULT 0 , ");
		create_db.append("'download_percentage' INTEGER DEFAULT 0 , ");
		create_db.append("'downloaded_file_location' VARCHAR ,");
		// Holds serialized objects, per the EbookBaseColumns._EXTRAS description.
		create_db.append("'extras' BLOB ");
		create_db.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "getEbooksQuery() " + create_db.toString());
		}

		return create_db.toString();

	}

	private void updateEbooksQuery(SQLiteDatabase db) {

		// Existing ebooks rows get NULL for product_url.
		String updateTableQuery = "ALTER TABLE ebooks ADD COLUMN product_url VARCHAR DEFAULT NULL";
		db.execSQL(updateTableQuery);

	}

	private void updatePublishedDateQuery(SQLiteDatabase db) {
		String updateTableQuery = "ALTER TABLE ebooks ADD COLUMN published_date DATE ";
		// published_date is added to both tables, because a fresh ebooks and bookshelf table each
		// declare it.
		String update_bookTable = "ALTER TABLE bookshelf ADD COLUMN published_date DATE ";
		System.out.println("Inside Updatepublishdate");
		db.execSQL(updateTableQuery);
		db.execSQL(update_bookTable);

	}

	private void updateCategoryQuery(SQLiteDatabase db) {

		// Matches Categories._PARENTID; existing categories rows get NULL.
		String updateTableQuery = "ALTER TABLE categories ADD COLUMN parent_id VARCHAR DEFAULT NULL";
		db.execSQL(updateTableQuery);

	}

	/**
	 * bookshelf creation
	 * 
	 * @return
	 */
	private String getBookshelfQuery() {

		StringBuilder create_db = new StringBuilder();

		create_db.append("CREATE TABLE bookshelf(");
		// _id shares its values with ebooks._id; the triggers match rows across the two tables by
		// this key.
		create_db.append("'_id' VARCHAR PRIMARY KEY   ON CONFLICT IGNORE ,");
		create_db.append("'account_Id' VARCHAR DEFAULT '0', ");
		create_db.append("'fileSize' VARCHAR ,");
		create_db.append("'author' VARCHAR ,");
		create_db.append("'lastReadPercent' FLOAT DEFAULT 0 , ");
		create_db.append("'siteId' VARCHAR , ");
		create_db.append("'institutionID' VARCHAR , ");
		create_db.append("'uniqueKey' VARCHAR , ");
		create_db.append("'entitlementUrl' VARCHAR , ");
		create_db.append("'serverUrl' VARCHAR ,  ");
		create_db.append("'encKey' VARCHAR DEFAULT NULL  ,");
		create_db.append("'bookType' INTEGER DEFAULT 0  ,");
		create_db.append("'name' VARCHAR ,");
		create_db.append("'description' VARCHAR ,");
		create_db.append("'short_title' VARCHAR ,");
		create_db.append("'format' INTEGER DEFAULT 0,");
		create_db.append("'rating' INTEGER DEFAULT 0  ,");
		create_db.append("'published_date' DATE , ");
		create_db.append("'categories' VARCHAR ,");
		create_db.append("'thumb_image_url' VARCHAR ,");
		create_db.append("'medium_image_url' VARCHAR ,");
		create_db.append("'thumb_image_uri' VARCHAR ,");
		create_db.append("'medium_image_uri' VARCHAR ,");
		create_db.append("'android_market_id' VARCHAR ,");
		create_db.append("'downloaded_file_location' VARCHAR ,");
		create_db.append("'download_status' INTEGER DEFAULT 0 , ");
		create_db.append("'download_percentage' INTEGER DEFAULT 0 , ");
		create_db.append("'extras' BLOB , ");
		create_db.append("'user_id' VARCHAR , ");
		create_db.append("'download_date' DATETIME , ");
		create_db.append("'subscription_start_date' DATETIME , ");
		create_db.append("'subscription_end_date' DATETIME , ");
		create_db.append("'read_count' INTEGER , ");
		create_db.append("'read_status' INTEGER , ");
		create_db.append("'last_read_page' INTEGER , ");
		create_db.append("'last_read_date' DATETIME , ");
		create_db.append("'user_rating' INTEGER DEFAULT 0 ,  ");
		create_db.append("'version' INTEGER DEFAULT 0  ");
		create_db.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"getBookshelfQuery() " + create_db.toString());
		}

		return create_db.toString();
	}

	/**
	 * categories table creation
	 * 
	 * @return
	 */
	private String getCategoriesQuery() {
		StringBuilder create_db = new StringBuilder();

		// No primary key, so _id is not unique and duplicate category rows are possible. Column
		// names follow the Categories constants as spelled.
		create_db.append("CREATE TABLE categories(");
		create_db.append("'_id' VARCHAR,");
		create_db.append("'catogery_name' VARCHAR, ");
		create_db.append("'catogery_level' INTEGER DEFAULT 0, ");
		create_db.append("'parent_id' VARCHAR ");
		create_db.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"getCategoriesQuery() " + create_db.toString());
		}

		return create_db.toString();
	}

	/**
	 * settings table creation
	 * 
	 * @return
	 */
	private String getSettingsQuery() {

		StringBuilder create_db = new StringBuilder();
		// Key/value store; the anchor-reset methods delete rows from it by key.
		create_db.append("CREATE TABLE settings(");
		create_db
				.append("'_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		create_db.append("'key' VARCHAR,");
		create_db.append("'value' VARCHAR ");
		create_db.append(")");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"getSettingsQuery() " + create_db.toString());
		}

		return create_db.toString();
	}

	private String getEpubSelectionsTableCreateStatement() {
		StringBuilder create_db = new StringBuilder();
		// Created both by onCreate and by the version-1 upgrade. book_Id refers to bookshelf._id
		// only through the delete triggers, not a foreign key.
		create_db.append("CREATE TABLE epubSelections(");
		create_db
				.append("'selectionId' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,");
		create_db.append("'book_Id' VARCHAR NOT NULL, ");
		create_db.append("'selectionRange' VARCHAR, ");
		create_db.append("'selectionDisplayText' VARCHAR, ");
		create_db.append("'selectionColor' VARCHAR, ");
		create_db.append("'selectionNotes' VARCHAR, ");
		create_db.append("'selectionMediaPath' VARCHAR, ");
		create_db.append("'selectionDisplayTitle' VARCHAR, ");
		create_db.append("'selectionCreationDate' VARCHAR, ");
		create_db.append("'selectionType' INTEGER, ");
		create_db.append("'selectionTagId' INTEGER, ");
		create_db.append("'opfId' VARCHAR, ");
		create_db.append("'spineIndex' INTEGER DEFAULT 0, ");
		create_db.append("'page' FLOAT DEFAULT 0, ");
		create_db.append("'pageTag' VARCHAR DEFAULT NULL, ");
		create_db.append("'status' INTEGER DEFAULT 0, ");
		create_db.append("'updated' INTEGER DEFAULT 0, ");
		create_db.append("'pageDisplayNo' VARCHAR DEFAULT NULL, ");
		create_db.append("'serverId' INTEGER DEFAULT 0 ");
		create_db.append(")");
		return create_db.toString();
	}

	/**
	 * When downloadstatus in bookshelf is inserted or changed, the same
	 * downloadstatus is copied to ebooks; thumbnail changes in ebooks are
	 * copied to bookshelf.
	 */

	public void insertTrigger(SQLiteDatabase db) {

		// Each statement is a plain CREATE TRIGGER, so a second call on the same database fails on
		// the first existing name. Within this class it is called only from onCreate.
		StringBuilder statusInsertTrigger = new StringBuilder();

		statusInsertTrigger
				.append("CREATE TRIGGER DOWNLOADSTATUS_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		// Copies the new bookshelf row's download_status to the ebooks row with the same _id; with
		// no matching ebooks row, the UPDATE changes nothing.
		statusInsertTrigger.append(" BEGIN UPDATE ebooks");
		statusInsertTrigger.append(" SET download_status=NEW.download_status");
		statusInsertTrigger.append(" WHERE _id= NEW._id");
		statusInsertTrigger.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status insert"
					+ statusInsertTrigger.toString());
		}

		db.execSQL(statusInsertTrigger.toString());

		StringBuilder statusUpdateTrigger = new StringBuilder();

		statusUpdateTrigger
				.append("CREATE TRIGGER DOWNLOADSTATUS_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		statusUpdateTrigger.append(" BEGIN UPDATE ebooks");
		statusUpdateTrigger.append(" SET download_status=NEW.download_status");
		statusUpdateTrigger.append(" WHERE _id= NEW._id");
		statusUpdateTrigger.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download status update"
					+ statusUpdateTrigger.toString());
		}

		db.execSQL(statusUpdateTrigger.toString());

		StringBuilder percentageInsertTrigger = new StringBuilder();

		percentageInsertTrigger
				.append("CREATE TRIGGER DOWNLOADPERCENTAGE_INSERT_TRIGGER AFTER INSERT ON bookshelf");
		percentageInsertTrigger.append(" BEGIN UPDATE ebooks");
		percentageInsertTrigger.append(" SET download_percentage=NEW.download_percentage");
		percentageInsertTrigger.append(" WHERE _id= NEW._id");
		percentageInsertTrigger.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage insert"
					+ percentageInsertTrigger.toString());
		}

		db.execSQL(percentageInsertTrigger.toString());

		StringBuilder percentageUpdateTrigger = new StringBuilder();

		percentageUpdateTrigger
				.append("CREATE TRIGGER DOWNLOADPERCENTAGE_UPDATE_TRIGGER AFTER UPDATE ON bookshelf");
		percentageUpdateTrigger.append(" BEGIN UPDATE ebooks");
		percentageUpdateTrigger.append(" SET download_percentage=NEW.download_percentage");
		percentageUpdateTrigger.append(" WHERE _id= NEW._id");
		percentageUpdateTrigger.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download percentage update"
					+ percentageUpdateTrigger.toString());
		}

		db.execSQL(percentageUpdateTrigger.toString());
		StringBuilder thumbInsertTrigger = new StringBuilder();
		// Runs in the opposite direction: thumbnails set on ebooks are copied into bookshelf.
		thumbInsertTrigger
				.append("CREATE TRIGGER THUMB_IMAGE_INSERT_TRIGGER AFTER INSERT ON ebooks");
		thumbInsertTrigger.append(" BEGIN UPDATE bookshelf");
		thumbInsertTrigger.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		thumbInsertTrigger.append(" WHERE _id= NEW._id");
		thumbInsertTrigger.append(" ; END ;");
		db.execSQL(thumbInsertTrigger.toString());

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image insert "
					+ thumbInsertTrigger.toString());
		}

		StringBuilder thumbUpdateTrigger = new StringBuilder();
		thumbUpdateTrigger
				.append("CREATE TRIGGER THUMB_IMAGE_UPDATE_TRIGGER AFTER UPDATE ON ebooks");
		thumbUpdateTrigger.append(" BEGIN UPDATE bookshelf");
		thumbUpdateTrigger.append(" SET thumb_image_uri=NEW.thumb_image_uri");
		thumbUpdateTrigger.append(" WHERE _id= NEW._id");
		thumbUpdateTrigger.append(" ; END ;");

		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "Download Image update "
					+ thumbUpdateTrigger.toString());
		}

		db.execSQL(thumbUpdateTrigger.toString());
		// Delete a book's selections before the book is deleted from 'bookshelf'.
		StringBuilder selectionsDeleteTrigger = new StringBuilder();
		// BEFORE DELETE with FOR EACH ROW: a delete of several books removes each book's
		// selections before its row goes.
		selectionsDeleteTrigger.append("CREATE TRIGGER fkdelete_epubSelections_books_bookId BEFORE DELETE ON bookshelf");
		selectionsDeleteTrigger.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections WHERE book_Id = OLD._id; END;");
		db.execSQL(selectionsDeleteTrigger.toString());

	}

	// Onupgrade of db version
	private void updateTriggers(SQLiteDatabase db) {
		StringBuilder selectionsDeleteTrigger = new StringBuilder();

		// Same action as the selections trigger in insertTrigger, under a different name, so both
		// can exist without a name clash.
		selectionsDeleteTrigger
				.append("CREATE TRIGGER DELETE_EPUBSELECTIONS_FOR_BOOKS_TRIGGER BEFORE DELETE ON bookshelf");
		selectionsDeleteTrigger.append(" FOR EACH ROW BEGIN DELETE FROM epubSelections" + " WHERE book_Id = OLD._id;"
				+ " END;");

		db.execSQL(selectionsDeleteTrigger.toString());
	}

}
