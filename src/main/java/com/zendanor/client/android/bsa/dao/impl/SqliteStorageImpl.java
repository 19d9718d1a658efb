/*
 * Maps the app's model objects to and from rows served through an Android ContentResolver. It
 * covers settings, catalog books with their extra key/value rows, bookshelf books, categories,
 * chapter images and EPUB selections such as notes, highlights, bookmarks and type-4 last-read
 * rows. Each table has a pair of helpers: one turns a model into ContentValues, the other reads
 * the current Cursor row back into a model. The public methods wrap single inserts, updates,
 * deletes and queries around these helpers, while most bulk writes collect
 * ContentProviderOperations and send them in one applyBatch call to the same provider authority.
 * Catalog and bookshelf rows share _id values, so several methods write both tables for one id,
 * and a family of filters splits bookshelf rows by whether _id contains an underscore. Reading a
 * catalog or bookshelf row always triggers a second query for that book's extra info rows.
 */
package com.zendanor.client.android.bsa.dao.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelections;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBook;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.android.bsa.provider.AdditionalInfos;
import com.zendanor.client.android.bsa.provider.Bookshelfs;
import com.zendanor.client.android.bsa.provider.Catalogs;
import com.zendanor.client.android.bsa.provider.Categories;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.Settings;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SqliteStorageImpl implements Storage {

	private static final String TAG = null;

	/**
	 * Every read and write in this class goes through this resolver; the constructor sets it and
	 * nothing later replaces it.
	 */
	private ContentResolver resolver;

	private int offset = 0;

	public SqliteStorageImpl(final ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Builds one insert per map entry and sends them all as a single batch. A null map skips
	 * everything, and an empty map builds no operations, so applyBatch is not called. Nothing
	 * checks whether a key is already stored; every entry becomes an insert. RemoteException and
	 * OperationApplicationException are printed, not rethrown, and the method returns 0 in every
	 * case, so callers cannot tell a stored batch from a failed one.
	 */
	public int addSettings(final Map<String, String> settingsMap) {
		if (settingsMap != null) {
			final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
			final Iterator<String> iterator = settingsMap.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				final ContentValues values = new ContentValues();
				values.put("key", key);
				values.put("value", settingsMap.get(key));
				final ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(Settings.CONTENT_URI);
				builder.withValues(values);
				operationsList.add(builder.build());
			}
			if (!operationsList.isEmpty()) {
				try {
					resolver.applyBatch("com.zendanor.artistnetwork.android.bsa",
							operationsList);

				} catch (final RemoteException e) {
					e.printStackTrace();
				} catch (final OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns the new row id taken from the URI the provider hands back. ContentUris.parseId reads
	 * its last path segment, and the long is narrowed to int here.
	 */
	public int addSetting(final String _key, final String _value) {
		final ContentValues values = new ContentValues();
		values.put("key", _key);
		values.put("value", _value);
		final Uri uri = resolver.insert(Settings.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Changes only the value column of rows whose key equals _key and returns the provider's count
	 * of changed rows. A result of 0 means the key was not stored, and nothing is inserted in its
	 * place.
	 */
	public int updateSetting(final String _key, final String _value) {
		final ContentValues values = new ContentValues();
		values.put("value", _value);
		final String where = "key=?";
		return resolver.update(Settings.CONTENT_URI, values,
				where, new String[] { _key });
	}

	/**
	 * Returns a map even though it holds only rows whose key equals _key; if several rows share
	 * that key, the last one read wins. When no row matches, or the provider returns no cursor,
	 * the result is null, never an empty map, so callers must test for null rather than isEmpty.
	 */
	public Map<String, String> getSettings(final String _key) {
		final String where = "key=?";
		final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, where,
				new String[] { _key }, null);
		if (cursor != null) {
			final Map<String, String> map = new HashMap<String, String>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final String keyitem = cursor.getString(cursor
							.getColumnIndex("key"));
					final String value = cursor.getString(cursor
							.getColumnIndex("value"));
					map.put(keyitem, value);
				}
			}
			cursor.close();
			return !map.isEmpty() ? map : null;
		}
		return null;
	}

	/**
	 * Deletes every row with this key and returns how many went; an unknown key gives 0.
	 */
	public int deleteSetting(final String _key) {
		final String where = "key = ?";
		return resolver.delete(Settings.CONTENT_URI, where,
				new String[] { _key });
	}

	/**
	 * Reads the whole Settings table into a key-to-value map, with a later row overwriting an
	 * earlier one that has the same key. As with getSettings, an empty table yields null, not an
	 * empty map.
	 */
	public Map<String, String> getAllSettings() {
		final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			final Map<String, String> map = new HashMap<String, String>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final String key = cursor.getString(cursor
							.getColumnIndex("key"));
					final String value = cursor.getString(cursor
							.getColumnIndex("value"));
					map.put(key, value);
				}
			}
			cursor.close();
			return !map.isEmpty() ? map : null;
		}
		return null;
	}

	/**
	 * Inserts or updates catalog books in one batch. Each item is first looked up by id (one query
	 * per item, plus one for its extras on a hit). A new id queues a full insert followed by one
	 * AdditionalInfos insert per extra entry. A stored id queues an update of product_url and
	 * published_date only, so download state and image URIs stay as stored. All lookups run before
	 * the batch, so two list entries with the same new id both become inserts. The list must not
	 * be null, and the method returns 0 whatever the batch outcome.
	 */
	public int addCatlogBooks(List<CatalogItem> catlogItems) {
		final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		for (CatalogItem bookItem : catlogItems) {
			CatalogItem olderItem = getCatalogItemFromCatalogTable(bookItem
					.getId());
			ContentProviderOperation.Builder builder = null;
			if (olderItem == null) {
				builder = ContentProviderOperation
						.newInsert(Catalogs.CONTENT_URI);
				builder.withValues(getEBook(bookItem));
				operationsList.add(builder.build());
				insertExtras(bookItem, operationsList);

			} else {
				builder = ContentProviderOperation
						.newUpdate(Catalogs.CONTENT_URI);
				// The stored item takes the two new field values, but only its id is used after
				// this, as the selection argument.
				olderItem = updateContentValuesCatalogItem(olderItem, bookItem);
				String where = "_id" + "=?";
				builder.withSelection(where,
						new String[] { olderItem.getId() });
				// The values come from the incoming item, so this update writes exactly
				// product_url and published_date.
				builder.withValues(getEBookUpdatedValues(bookItem));
				operationsList.add(builder.build());
			}
		}
		if (!operationsList.isEmpty()) {
			try {
				resolver.applyBatch("com.zendanor.artistnetwork.android.bsa",
						operationsList);

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	/**
	 * Queries the id-specific catalog URI and maps each row with getEBook, which also loads
	 * extras. If several rows come back, the last one is returned. No rows, or a null cursor, give
	 * null.
	 */
	public CatalogItem getCatalogItemFromCatalogTable(String catalogItemID) {
		final Cursor cursor = resolver.query(
				Catalogs.getUri(catalogItemID), null, null,
				null, null);

		if (cursor != null) {
			CatalogItem catalogItem = null;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					catalogItem = getEBook(cursor);
				}
			}
			cursor.close();
			return catalogItem;

		}
		return null;
	}
	
	private CatalogItem updateContentValuesCatalogItem(CatalogItem olderItem,
			CatalogItem bookItem) {
		olderItem.setProductURL(bookItem.getProductURL());
		olderItem.setPublishedDate(bookItem.getPublishedDate());
		return olderItem;

	}
	
	private ContentValues getEBookUpdatedValues(final CatalogItem book) {
		final ContentValues values = new ContentValues();
		values.put("product_url", book.getProductURL());
		values.put("published_date", book.getPublishedDate());
		return values;
	}

	/**
	 * Appends one AdditionalInfos insert per extra entry to the caller's list, without applying
	 * anything. Each row carries the book's id in book_id, and these are the rows getExtras reads
	 * back. A null or empty map adds nothing. Only the insert path of addCatlogBooks calls this,
	 * so the extras of an already stored book are not rewritten there.
	 */
	private void insertExtras(final CatalogItem item,
			final ArrayList<ContentProviderOperation> operationsList) {
		Map<String, String> map = item.getExtraInfos();
		ContentProviderOperation.Builder builder;
		if (map != null && !map.isEmpty()) {
			final Iterator<String> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				builder = ContentProviderOperation
						.newInsert(AdditionalInfos.CONTENT_URI);
				builder.withValue("key", key);
				builder.withValue("value", map.get(key));
				builder.withValue("book_id", item.getId());
				operationsList.add(builder.build());

			}

		}
	}

	/**
	 * Returns every catalog row as a CatalogItem. The result is an empty list when the table is
	 * empty and null only when the provider gives no cursor. Each row costs one more query for its
	 * extras, so n books take n+1 queries.
	 */
	public List<CatalogItem> getCatalogBooks() {
		final Cursor cursor = resolver.query(Catalogs.CONTENT_URI, null, null,
				null, null);
		if (cursor != null) {
			final List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final CatalogItem book = getEBook(cursor);
					catalogItems.add(book);
				}
			}
			cursor.close();
			return catalogItems;
		}
		return null;
	}

	/**
	 * Single-row insert with the full catalog column set from getEBook. Unlike the batch path, it
	 * writes no AdditionalInfos rows.
	 */
	public int addCatlogBook(final CatalogItem _book) {
		final ContentValues values = getEBook(_book);
		final Uri uri = resolver.insert(Catalogs.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Overwrites every column getEBook produces, download status and image URIs included, for the
	 * row whose _id matches, and returns the provider's count.
	 */
	public int updateCatlogBook(final CatalogItem _book) {
		final ContentValues values = getEBook(_book);
		final String where = "_id" + "= ?";
		return resolver.update(Catalogs.CONTENT_URI, values,
				where, new String[] { _book.getId() });
	}

	/**
	 * Writes thumb_image_uri. With updateFromShelf equal to 0, the bookshelf row is updated first
	 * and then the catalog row; any other value touches only the catalog. The returned count comes
	 * from the catalog update in both branches, so a book that exists only on the bookshelf
	 * returns 0 even though its row changed.
	 */
	public int updateBookThumbImage(final String _bookId,
			final String _imageUrl, final int updateFromShelf) {
		final ContentValues values = new ContentValues();
		values.put("thumb_image_uri", _imageUrl);
		final String where = "_id" + "= ?";
		final String[] whereArgs = new String[] { _bookId };
		int updatedCount = 0;
		if (updateFromShelf == 0) {
			resolver.update(Bookshelfs.CONTENT_URI, values, where, whereArgs);
			updatedCount = resolver.update(Catalogs.CONTENT_URI, values, where,
					whereArgs);
		} else {
			updatedCount = resolver.update(Catalogs.CONTENT_URI, values, where,
					whereArgs);
		}
		return updatedCount;
	}

	/**
	 * Targets only the Catalogs URI and returns its count; the bookshelf table is not touched
	 * here.
	 */
	public int deleteCatlogBook(final String _bookId) {
		final String where = "_id = ?";
		return resolver.delete(Catalogs.CONTENT_URI, where,
				new String[] { _bookId });
	}

	/**
	 * Bookshelf counterpart of addCatlogBooks. New ids get the full getBookshelf column set;
	 * stored ids get only published_date rewritten. No extras rows are written. One lookup query
	 * runs per item before the batch, and 0 is returned whether or not the batch succeeds.
	 */
	public int addBookshelfBooks(List<ShelfItem> bookShelfItemList) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "addBookshelfBooks() ------ ");
		}
		final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		for (ShelfItem bookItem : bookShelfItemList) {
			ShelfItem olderItem = getBookshelfItemFromBookshelfTable(bookItem
					.getId());
			ContentProviderOperation.Builder builder = null;
			if (olderItem == null) {
				builder = ContentProviderOperation
						.newInsert(Bookshelfs.CONTENT_URI);
				builder.withValues(getBookshelf(bookItem));

			} else {
				builder = ContentProviderOperation
						.newUpdate(Bookshelfs.CONTENT_URI);
				olderItem = updateContentValuesShelfItem(olderItem, bookItem);
				String where = "_id" + "=?";
				builder.withSelection(where,
						new String[] { olderItem.getId() });
				builder.withValues(getBookshelfUpdatedValues(bookItem));

			}
			// Both branches leave a configured builder, so exactly one operation is queued per
			// list item.
			operationsList.add(builder.build());

		}

		if (!operationsList.isEmpty()) {
			try {
				resolver.applyBatch("com.zendanor.artistnetwork.android.bsa",
						operationsList);

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	private ShelfItem updateContentValuesShelfItem(ShelfItem olderItem,
			ShelfItem bookItem) {
		olderItem.setPublishedDate(bookItem.getPublishedDate());
		return olderItem;
	}

	private ContentValues getBookshelfUpdatedValues(final ShelfItem book) {
		final ContentValues values = new ContentValues();
		values.put("published_date", book.getPublishedDate());
		return values;
	}

	/**
	 * Reads the id-specific bookshelf URI. If more than one row comes back, the last mapped row is
	 * returned; no rows or no cursor give null.
	 */
	public ShelfItem getBookshelfItemFromBookshelfTable(String _bookId) {
		final Cursor cursor = resolver.query(Bookshelfs.getUri(_bookId), null,
				null, null, null);
		if (cursor != null) {

			ShelfItem shelfItem = null;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					shelfItem = getBookshelf(cursor);

				}
			}
			cursor.close();
			return shelfItem;

		}

		return null;

	}

	public int deleteMyBookshelf(int userId) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "deleteMyBookshelf() - id="
					+ userId);
		}
		// removes every book whose id has no underscore
		final String where = "_id NOT LIKE '%\\_%' escape '\\'";

		// In the LIKE pattern, \_ together with escape '\' is a literal underscore rather than the
		// one-character wildcard, so '%\_%' means "contains an underscore" (the Java source
		// doubles each backslash). For example, an _id of 1042 matches NOT LIKE and is deleted,
		// while 1042_7 stays.
		final int deleteCount = resolver.delete(Bookshelfs.CONTENT_URI, where,
				null);
		if (Logger.isInfoLevel()) {
			Logger.info(getClass(), deleteCount + " Book deleted from MyBookshelf");
		}
		return deleteCount;
	}

	/**
	 * Inserts the full bookshelf column set and returns the id parsed from the result URI.
	 */
	public int addBookshelfBook(final ShelfItem shelfBook) {
		final ContentValues values = getBookshelf(shelfBook);
		final Uri uri = resolver.insert(Bookshelfs.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Writes every column from getBookshelf, read progress included, over the row whose _id
	 * matches, and returns the count.
	 */
	public int updateBookshelfBook(final ShelfItem shelfBook) {
		final ContentValues values = getBookshelf(shelfBook);
		final String where = "_id =?";
		return resolver.update(Bookshelfs.CONTENT_URI,
				values, where, new String[] { shelfBook.getId() });
	}

	/**
	 * Queues all bookshelf updates first, then one catalog update per book setting download_status
	 * to 7. The batch therefore holds two operations per book, in that order. Bookshelf rows
	 * receive getUpdateBookshelf values, so their download, read-progress and image-URI columns
	 * keep what is stored. Ids with no matching row simply update nothing. Failures are printed,
	 * and 0 is returned.
	 */
	public int updateBookshelf(final List<ShelfItem> books) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "updateBookshelfBooks() - " + books.size());
		}
		final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builderBookshelf;
		ContentProviderOperation.Builder builderCatalog;
		for (final ShelfItem book : books) {
			builderBookshelf = ContentProviderOperation
					.newUpdate(Bookshelfs.CONTENT_URI);
			builderBookshelf.withValues(getUpdateBookshelf(book));
			builderBookshelf.withSelection("_id" + "=?",
					new String[] { book.getId() });
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "updateBookshelf():bookshelf bookid:- "
						+ book.getId());
			}
			operationsList.add(builderBookshelf.build());
		}
		for (final ShelfItem book : books) {
			builderCatalog = ContentProviderOperation
					.newUpdate(Catalogs.CONTENT_URI);
			builderCatalog.withValue("download_status", 7);
			builderCatalog.withSelection("_id" + "=?",
					new String[] { book.getId() });
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "updateBookshelf() catalog bookid:- "
						+ book.getId());
			}
			operationsList.add(builderCatalog.build());
		}

		if (!operationsList.isEmpty()) {
			try {
				final ContentProviderResult[] contentProviderResult = resolver
						.applyBatch("com.zendanor.artistnetwork.android.bsa",
								operationsList);
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(),
							"updateBookshelf() applying batch- "
									+ contentProviderResult.length);
				}
			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Column set for refreshing book metadata. It omits both image URIs, download_status,
	 * download_percentage, download_date, downloaded_file_location, read_count, read_status,
	 * last_read_page, last_read_date, and the account, file, server, key and bookType columns, so
	 * an update with these values leaves all of those as stored.
	 */
	private ContentValues getUpdateBookshelf(final ShelfItem book) {
		final ContentValues values = new ContentValues();
		values.put("_id", book.getId());
		values.put("name", book.getName());
		values.put("short_title", book.getShortTitle());
		values.put("description", book.getDescription());
		values.put("android_market_id", book.getAndroidMarketId());
		values.put("categories", book.getCategories());
		values.put("rating", book.getRating());
		values.put("published_date", book.getPublishedDate());
		values.put("thumb_image_url", book.getThumbImageDownloadURL());
		values.put("medium_image_url",
				book.getMediumImageDownloadURL());
		values.put("format", book.getFormat());
		values.put("user_id", book.getUserId());
		values.put("subscription_start_date",
				book.getSubscriptionStartDate());
		values.put("subscription_end_date",
				book.getSubscriptionEndDate());
		values.put("user_rating", book.getUserRating());
		values.put("extras", book.getExtraInfosSearch());
		Log.d(TAG, "getUpdateBookshelf:-" + book.getId());
		return values;
	}

	/**
	 * Deletes the bookshelf row with this _id and returns the count.
	 */
	public int deleteBookshelfBook(final String bookShelfId) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "deleteBookshelfBook() - id="
					+ bookShelfId);
		}
		final String where = "_id" + "= ?";
		return resolver.delete(Bookshelfs.CONTENT_URI, where,
				new String[] { bookShelfId });
	}

	/**
	 * Returns all bookshelf rows, or null when the table is empty or no cursor comes back, never
	 * an empty list.
	 */
	public List<ShelfItem> getBookshelfItems() {
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null,
				null, null, null);
		if (cursor != null) {
			final List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final ShelfItem book = getBookshelf(cursor);
					shelfItems.add(book);
				}
			}
			cursor.close();
			return !shelfItems.isEmpty() ? shelfItems : null;
		}
		return null;
	}

	/**
	 * Maps the current cursor row onto a CatalogItem, looking up each column index by name. Every
	 * listed column must be in the projection, and the callers here pass a null projection, which
	 * returns all columns. After the columns are read, getExtras runs a separate query, so each
	 * mapped row costs one extra round trip.
	 */
	private CatalogItem getEBook(final Cursor _cursor) {
		final CatalogItem book = new CatalogItem();
		final int id = _cursor.getColumnIndex("_id");
		book.setId(_cursor.getString(id));

		final int name = _cursor.getColumnIndex("name");
		book.setName(_cursor.getString(name));

		final int shortTitle = _cursor.getColumnIndex("short_title");
		book.setShortTitle(_cursor.getString(shortTitle));

		final int description = _cursor.getColumnIndex("description");
		book.setDescription(_cursor.getString(description));

		final int androidId = _cursor
				.getColumnIndex("android_market_id");
		book.setAndroidMarketId(_cursor.getString(androidId));

		final int categories = _cursor.getColumnIndex("categories");
		book.setCategories(_cursor.getString(categories));

		final int rating = _cursor.getColumnIndex("rating");
		book.setRating(_cursor.getInt(rating));

		final int publishedDate = _cursor
				.getColumnIndex("published_date");
		book.setPublishedDate(_cursor.getString(publishedDate));

		final int thumbImageUrl = _cursor
				.getColumnIndex("thumb_image_url");
		book.setThumbImageDownloadURL(_cursor.getString(thumbImageUrl));

		final int thumbImageUri = _cursor
				.getColumnIndex("thumb_image_uri");
		book.setThumbImageURI(_cursor.getString(thumbImageUri));

		final int mediumimageUrl = _cursor
				.getColumnIndex("medium_image_url");
		book.setMediumImageDownloadURL(_cursor.getString(mediumimageUrl));

		final int productURL = _cursor.getColumnIndex("product_url");
		book.setProductURL(_cursor.getString(productURL));

		final int mediumimageUri = _cursor
				.getColumnIndex("medium_image_uri");
		book.setMediumImageURI(_cursor.getString(mediumimageUri));

		final int downloadStatus = _cursor
				.getColumnIndex("download_status");
		book.setDownloadStatus(_cursor.getInt(downloadStatus));

		final int downloadPercentage = _cursor
				.getColumnIndex("download_percentage");
		book.setDownloadPercentage(_cursor.getInt(downloadPercentage));

		final int format = _cursor.getColumnIndex("format");
		book.setFormat(_cursor.getInt(format));

		final int downloadedFileLocation = _cursor
				.getColumnIndex("downloaded_file_location");
		book.setDownloadedFileLocation(_cursor.getString(downloadedFileLocation));

		// Extras are read from AdditionalInfos rows keyed by this id, not from the extras column.
		// That column holds the getExtraInfosSearch text, which the search filters match with
		// LIKE.
		getExtras(book);

		return book;
	}

	/**
	 * Adds every key/value row under the book's AdditionalInfos URI to the item through
	 * addAdditionalInfo. A null cursor or no rows leave the item unchanged. getEBook and
	 * getBookshelf each call this once per mapped row.
	 */
	private void getExtras(final CatalogItem book) {
		final Cursor cursor = resolver.query(
				AdditionalInfos.getUri(book.getId()), null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final String key = cursor.getString(cursor
							.getColumnIndex("key"));
					final String value = cursor.getString(cursor
							.getColumnIndex("value"));
					book.addAdditionalInfo(key, value);
				}
			}
			cursor.close();

		}

	}

	/**
	 * Full catalog column set, used for inserts and by updateCatlogBook. It includes download
	 * status, percentage and file location, so a full update replaces those with whatever the item
	 * carries.
	 */
	private ContentValues getEBook(final CatalogItem book) {
		final ContentValues values = new ContentValues();
		values.put("_id", book.getId());
		values.put("name", book.getName());
		values.put("short_title", book.getShortTitle());
		values.put("description", book.getDescription());
		values.put("android_market_id", book.getAndroidMarketId());
		values.put("categories", book.getCategories());
		values.put("rating", book.getRating());
		values.put("published_date", book.getPublishedDate());
		System.out.println("PUBLISHED_DATE : Impl : " + book.getPublishedDate());
		values.put("thumb_image_url", book.getThumbImageDownloadURL());
		values.put("thumb_image_uri", book.getThumbImageURI());
		values.put("medium_image_url", book.getMediumImageDownloadURL());
		values.put("medium_image_uri", book.getMediumImageURI());
		values.put("product_url", book.getProductURL());
		values.put("download_status", book.getDownloadStatus());
		values.put("download_percentage", book.getDownloadPercentage());
		values.put("format", book.getFormat());
		values.put("downloaded_file_location",
				book.getDownloadedFileLocation());
		values.put("extras", book.getExtraInfosSearch());
		return values;
	}

	/**
	 * Reads the catalog columns plus the bookshelf-only columns for user, subscription, reading
	 * progress, account, server and key. getExtras takes a CatalogItem and accepts this ShelfItem,
	 * so ShelfItem is a CatalogItem subtype; getCatalogBook relies on that when it returns a
	 * bookshelf row.
	 */
	private ShelfItem getBookshelf(final Cursor _cursor) {
		final ShelfItem book = new ShelfItem();
		final int id = _cursor.getColumnIndex("_id");
		book.setId(_cursor.getString(id));

		final int name = _cursor.getColumnIndex("name");
		book.setName(_cursor.getString(name));

		final int shortTitle = _cursor.getColumnIndex("short_title");
		book.setShortTitle(_cursor.getString(shortTitle));

		final int description = _cursor.getColumnIndex("description");
		book.setDescription(_cursor.getString(description));

		final int androidId = _cursor
				.getColumnIndex("android_market_id");
		book.setAndroidMarketId(_cursor.getString(androidId));

		final int categories = _cursor.getColumnIndex("categories");
		book.setCategories(_cursor.getString(categories));

		final int rating = _cursor.getColumnIndex("rating");
		book.setRating(_cursor.getInt(rating));

		final int publishedDate = _cursor
				.getColumnIndex("published_date");
		book.setPublishedDate(_cursor.getString(publishedDate));

		final int thumbImageUrl = _cursor
				.getColumnIndex("thumb_image_url");
		book.setThumbImageDownloadURL(_cursor.getString(thumbImageUrl));

		final int thumbImageUri = _cursor
				.getColumnIndex("thumb_image_uri");
		book.setThumbImageURI(_cursor.getString(thumbImageUri));

		final int mediumimageUrl = _cursor
				.getColumnIndex("medium_image_url");
		book.setMediumImageDownloadURL(_cursor.getString(mediumimageUrl));

		final int mediumimageUri = _cursor
				.getColumnIndex("medium_image_uri");
		book.setMediumImageURI(_cursor.getString(mediumimageUri));

		final int downloadStatus = _cursor.getColumnIndex("download_status");
		book.setDownloadStatus(_cursor.getInt(downloadStatus));

		final int downloadPercentage = _cursor
				.getColumnIndex("download_percentage");
		book.setDownloadPercentage(_cursor.getInt(downloadPercentage));

		final int downloadFileLoction = _cursor
				.getColumnIndex("downloaded_file_location");
		book.setDownloadedFileLocation(_cursor.getString(downloadFileLoction));

		final int format = _cursor.getColumnIndex("format");
		book.setFormat(_cursor.getInt(format));

		getExtras(book);

		final int userId = _cursor.getColumnIndex("user_id");
		book.setUserId(_cursor.getString(userId));

		final int downloadDate = _cursor
				.getColumnIndex("download_date");
		book.setDownloadDate(_cursor.getString(downloadDate));

		final int subscriptionStartDate = _cursor
				.getColumnIndex("subscription_start_date");
		book.setSubscriptionStartDate(_cursor.getString(subscriptionStartDate));

		final int subscriptionEndDate = _cursor
				.getColumnIndex("subscription_end_date");
		book.setSubscriptionEndDate(_cursor.getString(subscriptionEndDate));

		final int readCount = _cursor.getColumnIndex("read_count");
		book.setReadCount(_cursor.getInt(readCount));

		final int readStatus = _cursor.getColumnIndex("read_status");
		book.setReadStatus(_cursor.getInt(readStatus));

		final int lastReadPage = _cursor
				.getColumnIndex("last_read_page");
		book.setLastReadpage(_cursor.getInt(lastReadPage));

		final int lastReadDate = _cursor
				.getColumnIndex("last_read_date");
		book.setLastReadDate(_cursor.getString(lastReadDate));

		final int userRating = _cursor.getColumnIndex("user_rating");
		book.setUserRating(_cursor.getInt(userRating));

		final int accountId = _cursor.getColumnIndex("account_Id");
		book.setAccountId(_cursor.getString(accountId));

		final int fileSizes = _cursor.getColumnIndex("fileSize");
		book.setFileSize(_cursor.getString(fileSizes));

		final int authorName = _cursor.getColumnIndex("author");
		book.setAuthor(_cursor.getString(authorName));

		final int lastReadPercent = _cursor
				.getColumnIndex("lastReadPercent");
		book.setLastReadPercent(_cursor.getFloat(lastReadPercent));

		final int siteIdColumn = _cursor.getColumnIndex("siteId");
		book.setSiteId(_cursor.getString(siteIdColumn));

		final int institutionIdColumn = _cursor
				.getColumnIndex("institutionID");
		book.setInstitutionID(_cursor.getString(institutionIdColumn));

		final int uniqueKey = _cursor.getColumnIndex("uniqueKey");
		book.setUniqueKey(_cursor.getString(uniqueKey));

		final int entitlementUrl = _cursor
				.getColumnIndex("entitlementUrl");
		book.setEntitlementUrl(_cursor.getString(entitlementUrl));

		final int serverUrl = _cursor.getColumnIndex("serverUrl");
		book.setServerUrl(_cursor.getString(serverUrl));

		final int encKey = _cursor.getColumnIndex("encKey");
		book.setEncKey(_cursor.getString(encKey));

		final int bookTypeIndex = _cursor.getColumnIndex("bookType");
		book.setBookType(_cursor.getInt(bookTypeIndex));

		return book;
	}

	/**
	 * Maps an image row. image_uri becomes the VO's path and last_updated its downloaded date.
	 * Column names are used exactly as the table spells them, including desecription, which
	 * getImageDescription also reads.
	 */
	private ImageShelfVO getImageshelf(final Cursor _cursor) {
		final ImageShelfVO image = new ImageShelfVO();
		final int id = _cursor.getColumnIndex("image_id");
		image.setImageId(_cursor.getString(id));

		final int title = _cursor.getColumnIndex("title");
		image.setTitle(_cursor.getString(title));

		final int bookId = _cursor.getColumnIndex("book_id");
		image.setBookId(_cursor.getString(bookId));

		final int description = _cursor.getColumnIndex("desecription");
		image.setDescription(_cursor.getString(description));

		final int chapterId = _cursor.getColumnIndex("chap_id");
		image.setChapterId(_cursor.getString(chapterId));

		final int downloadedDate = _cursor.getColumnIndex("last_updated");
		image.setDownloadedDate(_cursor.getString(downloadedDate));

		final int imageUri = _cursor.getColumnIndex("image_uri");
		image.setPath(_cursor.getString(imageUri));

		return image;
	}
	/**
	 * Complete bookshelf column set, mirroring what getBookshelf(Cursor) reads, plus the extras
	 * search text. It is used by the inserts in addBookshelfBooks and addBookshelfBook and by
	 * updateBookshelfBook, which therefore overwrites every stored column.
	 */
	private ContentValues getBookshelf(final ShelfItem book) {
		final ContentValues values = new ContentValues();
		values.put("_id", book.getId());
		values.put("name", book.getName());
		values.put("short_title", book.getShortTitle());
		values.put("description", book.getDescription());
		values.put("android_market_id", book.getAndroidMarketId());
		values.put("categories", book.getCategories());
		values.put("rating", book.getRating());
		System.out.println("Published_date : " + book.getPublishedDate());
		values.put("published_date", book.getPublishedDate());
		values.put("thumb_image_url", book.getThumbImageDownloadURL());
		values.put("thumb_image_uri", book.getThumbImageURI());
		values.put("medium_image_url",
				book.getMediumImageDownloadURL());
		values.put("medium_image_uri", book.getMediumImageURI());
		values.put("format", book.getFormat());
		values.put("user_id", book.getUserId());
		values.put("download_status", book.getDownloadStatus());
		values.put("download_percentage", book.getDownloadPercentage());
		values.put("download_date", book.getDownloadDate());
		values.put("downloaded_file_location",
				book.getDownloadedFileLocation());
		values.put("subscription_start_date",
				book.getSubscriptionStartDate());
		values.put("subscription_end_date",
				book.getSubscriptionEndDate());
		values.put("read_count", book.getReadCount());
		values.put("read_status", book.getReadStatus());
		values.put("last_read_page", book.getLastReadpage());
		values.put("last_read_date", book.getLastReadDate());
		values.put("user_rating", book.getUserRating());
		values.put("extras", book.getExtraInfosSearch());
		values.put("account_Id", book.getAccountId());
		values.put("fileSize", book.getFileSize());
		values.put("author", book.getAuthor());
		values.put("lastReadPercent", book.getLastReadPercent());
		values.put("siteId", book.getSiteId());
		values.put("institutionID", book.getInstitutionID());
		values.put("uniqueKey", book.getUniqueKey());
		values.put("entitlementUrl", book.getEntitlementUrl());
		values.put("serverUrl", book.getServerUrl());
		values.put("encKey", book.getEncKey());
		values.put("bookType", book.getBookType());
		return values;
	}

	/**
	 * Inserts one category and returns the id parsed from the result URI.
	 */
	public int addCategory(final Category category) {
		final ContentValues values = getCategory(category);
		final Uri uri = resolver.insert(Categories.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	/**
	 * Inserts every category in one batch without looking up existing ids. Unlike the catalog and
	 * bookshelf batches, there is no update branch. Returns 0 whatever the outcome.
	 */
	public int addCategories(final List<Category> list) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "addCategories() - ");
		}
		final ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		for (final Category category : list) {
			final ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(Categories.CONTENT_URI);
			builder.withValues(getCategory(category));
			operationsList.add(builder.build());
		}

		if (!operationsList.isEmpty()) {
			try {
				resolver.applyBatch("com.zendanor.artistnetwork.android.bsa",
						operationsList);

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public int updateCategory(String name, String newName) {
		return 0;
	}

	public int deleteCategory(String name) {
		resolver.delete(Categories.CONTENT_URI, null, null);
		return 0;
	}

	/**
	 * Returns all categories, an empty list for an empty table, and null only without a cursor.
	 */
	public List<Category> getCategories() {
		final Cursor cursor = resolver.query(Categories.CONTENT_URI, null,
				null, null, null);
		if (cursor != null) {
			final List<Category> categories = new ArrayList<Category>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final Category category = getCategory(cursor);
					categories.add(category);
				}
			}
			cursor.close();
			return categories;
		}
		return null;
	}

	/**
	 * Filters on parent_id, the column getCategory(Category) fills from getParentCategoryId. Same
	 * empty-list versus null rule as getCategories.
	 */
	public List<Category> getSubCategories(String parentCategoryId) {
		String where = "parent_id" + "=?";
		final Cursor cursor = resolver.query(Categories.CONTENT_URI, null,
				where, new String[] { parentCategoryId }, null);
		if (cursor != null) {
			final List<Category> categories = new ArrayList<Category>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final Category category = getCategory(cursor);
					categories.add(category);
				}
			}
			cursor.close();
			return categories;
		}
		return null;
	}

	/**
	 * Reads id, name and level from the current row, using the table's catogery_ column names as
	 * spelled.
	 */
	private Category getCategory(final Cursor _cursor) {
		final Category category = new Category();
		final int id = _cursor.getColumnIndex("_id");
		category.setId(_cursor.getString(id));

		final int name = _cursor.getColumnIndex("catogery_name");
		category.setName(_cursor.getString(name));

		final int level = _cursor.getColumnIndex("catogery_level");
		category.setLevel(_cursor.getInt(level));

		return category;
	}

	private ContentValues getCategory(final Category category) {
		final ContentValues values = new ContentValues();
		values.put("_id", category.getId());
		values.put("catogery_name", category.getName());
		values.put("catogery_level", category.getLevel());
		values.put("parent_id", category.getParentCategoryId());
		return values;
	}

	/**
	 * Writes the same status, percentage and file location to the catalog row and then to the
	 * bookshelf row with this id. Only the bookshelf count is returned, so 0 can come back for a
	 * book that exists only in the catalog even though that row changed.
	 */
	public int updateDownloadStatus(final String bookId,
			final int _downloadStatus, final int _downloadPercentage,
			final String downloadLoc) {
		final ContentValues values = new ContentValues();
		values.put("download_status", _downloadStatus);
		values.put("download_percentage", _downloadPercentage);
		values.put("downloaded_file_location", downloadLoc);
		final String where = "_id =?";
		final String[] whereArgs = new String[] { bookId };
		resolver.update(Catalogs.CONTENT_URI, values, where, whereArgs);
		return resolver.update(Bookshelfs.CONTENT_URI,
				values, where, whereArgs);
	}

	/**
	 * Resets status and percentage to 0 on every catalog row whose _id has no underscore, using
	 * the escaped LIKE test explained at deleteMyBookshelf. Returns the number of catalog rows
	 * changed; the bookshelf table is not touched.
	 */
	public int updateDownloadStatus() {

		final String where = "_id NOT LIKE '%\\_%' escape '\\'";
		final ContentValues values = new ContentValues();
		values.put("download_status", 0);
		values.put("download_percentage", 0);
		return resolver.update(Catalogs.CONTENT_URI, values,
				where, null);
	}

	/**
	 * Projects only _id, since nothing but the cursor's row count is used.
	 */
	public int getCatalogsCount() {

		final String[] columns = { "_id" };
		final Cursor cursor = resolver.query(Catalogs.CONTENT_URI, columns,
				null, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts catalog rows under the same filter rules as the paged getCatalogBooks, so a page
	 * count derived from it lines up with that listing. In search mode (3), one pattern is bound
	 * three times. searchText war gives %war% and matches a name like War Stories, since SQLite's
	 * LIKE ignores ASCII case. A null searchText becomes the literal pattern %null%.
	 */
	public int getCategoryCount(int sortBy, String searchText,
			String type) {
		String where_clause = null;
		String[] where_args = null;
		int count = 0;

		if (sortBy == 3) {
			final String pattern = "%" + searchText + "%";
			where_clause = "name" + " like ? OR extras like ?"
					+ " OR description like ?";
			where_args = new String[] { pattern, pattern, pattern };
		} else if (sortBy == 1) {
			where_clause = "download_status = 7";
		} else if (sortBy == 2) {
			where_clause = "download_status = 2";
		} else if (sortBy == 0) {
			where_clause = null;
		}

		// The type filter applies only when sortBy set no filter of its own. That covers 0,
		// 20, 21 and every sort code (5-8, 40, 41). Search (3) and status filters (1, 2) ignore
		// type. The checks below run in order, so "one"/"two" replace the category match.
		if (where_clause == null) {
			if (type != null) {
				where_clause = "categories" + " like ?";
				// The type is wrapped in double quotes inside the pattern. Type Art becomes
				// %"Art"%, which matches a categories value containing "Art" but not one
				// containing only "Artist".
				where_args = new String[] { "%\"" + type + "\"%" };
				if (type.equalsIgnoreCase("one")) {
					where_clause = "download_status = 7";
					where_args = null;
				}
				if (type.equalsIgnoreCase("two")) {
					where_clause = "download_status = 2";
					where_args = null;
				}
			}
		}

		String sortType = null;
		if (sortBy == 5) {
			sortType = "short_title" + " asc";
		} else if (sortBy == 6) {
			sortType = "short_title" + " desc";
		} else if (sortBy == 8) {
			sortType = "name" + " desc";
		} else if (sortBy == 7) {
			sortType = "name" + " asc";
		} else if (sortBy == 40) {
			// IS NULL evaluates to 0 for dated rows and 1 for undated ones. In both 40 and 41,
			// books without a published_date therefore sort last, and name breaks ties among equal
			// dates.
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " asc" + ", "
					+ "name" + " asc";

		} else if (sortBy == 41) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " desc" + ", "
					+ "name" + " desc";
		}

		// The full rows are fetched, but only getCount is used; no match leaves count at 0.
		Cursor cursor = resolver.query(Catalogs.CONTENT_URI, null, where_clause, where_args, sortType);

		if (cursor.getCount() > 0)
			count = cursor.getCount();
		cursor.close();
		cursor = null;
		return count;
	}

	/**
	 * Bookshelf counterpart of getCategoryCount, with the same filter logic as getBookselfItems so
	 * the count matches that paged list. sortBy 20 and 21 behave like 0: they set no filter and
	 * leave the choice to type.
	 */
	public int getShelfCategoryCount(int sortBy, String searchText,
			String type) {
		String where_clause = null;
		String[] where_args = null;
		int count = 0;

		if (sortBy == 3) {
			final String pattern = "%" + searchText + "%";
			where_clause = "name" + " like ? OR extras like ?"
					+ " OR description like ?";
			where_args = new String[] { pattern, pattern, pattern };
		} else if (sortBy == 1) {
			where_clause = "download_status = 7";

		} else if (sortBy == 2) {
			where_clause = "download_status = 2";

		} else if (sortBy == 20) {
			where_clause = null;
		} else if (sortBy == 21) {
			where_clause = null;
		} else if (sortBy == 0) {
			where_clause = null;
		}

		// The type filter applies only when sortBy set no filter. "three" and "four" exist
		// only for the bookshelf and replace the category match.
		if (where_clause == null) {
			if (type != null) {
				where_clause = "categories" + " like ?";
				where_args = new String[] { "%\"" + type + "\"%" };
				if (type.equalsIgnoreCase("one")) {
					where_clause = "download_status = 7";
					where_args = null;
				}
				if (type.equalsIgnoreCase("two")) {
					where_clause = "download_status = 2";
					where_args = null;
				}
				// Here three keeps rows whose _id has no underscore and four keeps rows whose _id
				// contains one. getCPBooksCount and deleteMyBookshelf use the same split.
				if (type.equalsIgnoreCase("three")) {
					where_clause = "_id"
							+ " NOT LIKE '%\\_%' escape '\\'";
					where_args = null;
				}
				if (type.equalsIgnoreCase("four")) {
					where_clause = "_id" + " LIKE '%\\_%' escape '\\'";
					where_args = null;
				}
			}
		}

		String sortType = null;
		if (sortBy == 5) {
			sortType = "short_title" + " asc";
		} else if (sortBy == 6) {
			sortType = "short_title" + " desc";
		} else if (sortBy == 8) {
			sortType = "name" + " desc";
		} else if (sortBy == 7) {
			sortType = "name" + " asc";
		} else if (sortBy == 40) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " asc" + ", "
					+ "name" + " asc";
		} else if (sortBy == 41) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " desc" + ", "
					+ "name" + " desc";
		}
		System.out.println("Where  " + where_clause);
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null,
				where_clause, where_args, sortType);
		if (cursor.getCount() > 0)
			count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts bookshelf rows with an _id-only projection; the query is identical to
	 * getBookselfItemsCount.
	 */
	public int getBookshelfsItemsCount() {
		final String[] columns = { "_id" };
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, columns,
				null, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Returns one page of catalog rows. The window reaches the provider through
	 * Catalogs.getLimitUri as text in SQLite's "limit offset, count" form. currentPage is used
	 * directly as that offset, so it counts rows, not pages. For example, currentPage 20 and
	 * ItemsPerPage 10 give "limit 20, 10", which skips 20 rows and takes 10. A negative
	 * currentPage is raised to 0.
	 */
	public List<CatalogItem> getCatalogBooks(int currentPage, int ItemsPerPage,
			int sortBy, String searchText, String type) {

		int offsetValue = currentPage;
		if (offsetValue < 0) {
			offsetValue = 0;
		}

		String data = "limit " + offsetValue + ", " + ItemsPerPage;
		String where_clause = null;
		String[] where_args = null;

		if (sortBy == 3) {
			final String pattern = "%" + searchText + "%";
			where_clause = "name" + " like ? OR extras like ?"
					+ " OR description like ?";
			where_args = new String[] { pattern, pattern, pattern };
		} else if (sortBy == 1) {
			where_clause = "download_status = 7";
		} else if (sortBy == 2) {
			where_clause = "download_status = 2";
		} else if (sortBy == 0) {
			where_clause = null;
		}

		// Same type rules as getCategoryCount: a category match, replaced by a download_status
		// filter for one or two. The filter is applied only when sortBy left none.
		if (where_clause == null) {

			if (type != null) {
				where_clause = "categories" + " like ?";
				where_args = new String[] { "%\"" + type + "\"%" };
				if (type.equalsIgnoreCase("one")) {
					where_clause = "download_status = 7";
					where_args = null;
				}
				if (type.equalsIgnoreCase("two")) {
					where_clause = "download_status = 2";
					where_args = null;
				}
			}
		}

		String sortType = null;
		// 5 and 6 sort short_title ascending and descending; 8 sorts name descending and 7
		// ascending. Any other code leaves the provider's default order.
		if (sortBy == 5) {
			sortType = "short_title" + " asc";
		} else if (sortBy == 6) {
			sortType = "short_title" + " desc";
		} else if (sortBy == 8) {
			sortType = "name" + " desc";
		} else if (sortBy == 7) {
			sortType = "name" + " asc";
		} else if (sortBy == 40) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " asc," + "name"
					+ " asc";
		} else if (sortBy == 41) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " desc, " + "name"
					+ " desc";
		}

		System.out.println("Sort order  " + sortType);

		final Cursor cursor = resolver.query(Catalogs.getLimitUri(data), null,
				where_clause, where_args, sortType);

		if (cursor != null) {
			final List<CatalogItem> catalogItems = new ArrayList<CatalogItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final CatalogItem book = getEBook(cursor);
					catalogItems.add(book);
				}
			}
			cursor.close();
			return catalogItems;
		}
		return null;
	}

	/**
	 * Paged bookshelf listing with the filter rules of getShelfCategoryCount. currentPage and
	 * selectedCount go into the limit text as given, again as row offset and row count.
	 */
	public List<ShelfItem> getBookselfItems(int currentPage, int selectedCount,
			int sortBy, String searchText, String type) {

		String data_count = "limit " + currentPage + ", " + selectedCount;

		String where_clause = null;
		String[] where_args = null;

		if (sortBy == 3) {
			final String pattern = "%" + searchText + "%";
			where_clause = "name" + " like ? OR extras like ?"
					+ " OR description like ?";
			where_args = new String[] { pattern, pattern, pattern };
		} else if (sortBy == 1) {
			where_clause = "download_status = 7";
		} else if (sortBy == 2) {
			where_clause = "download_status = 2";
		} else if (sortBy == 20) {
			where_clause = null;
		} else if (sortBy == 21) {
			where_clause = null;
		} else if (sortBy == 0) {
			where_clause = null;
		}

		if (where_clause == null) {

			if (type != null) {
				where_clause = "categories" + " like ?";
				where_args = new String[] { "%\"" + type + "\"%" };
				if (type.equalsIgnoreCase("one")) {
					where_clause = "download_status = 7";
					where_args = null;
				}
				if (type.equalsIgnoreCase("two")) {
					where_clause = "download_status = 2";
					where_args = null;
				}
				if (type.equalsIgnoreCase("three")) {
					where_clause = "_id"
							+ " NOT LIKE '%\\_%' escape '\\'";
					where_args = null;
				}
				if (type.equalsIgnoreCase("four")) {
					where_clause = "_id" + " LIKE '%\\_%' escape '\\'";
					where_args = null;
				}
			}
		}

		String sortType = null;
		if (sortBy == 5) {
			sortType = "short_title" + " asc";
		} else if (sortBy == 6) {
			sortType = "short_title" + " desc";
		} else if (sortBy == 7) {
			sortType = "name" + " desc";
		} else if (sortBy == 8) {
			sortType = "name" + " asc";
		} else if (sortBy == 40) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " asc, " + "name"
					+ " asc";
		} else if (sortBy == 41) {
			sortType = "published_date" + " IS NULL, "
					+ "published_date" + " desc, " + "name"
					+ " desc";
		}

		// download_status becomes the primary sort key, so rows are grouped by status and the
		// chosen order applies within each group. For example, sortBy 5 gives
		// "download_status,short_title asc".
		sortType = "download_status," + sortType;

		final Cursor cursor = resolver.query(Bookshelfs.getLimitUri(data_count),
				null, where_clause, where_args, sortType);

		if (cursor != null) {
			final List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final ShelfItem book = getBookshelf(cursor);
					shelfItems.add(book);
				}
			}
			cursor.close();
			return shelfItems;
		}

		return null;
	}

	/**
	 * Same _id-only count of the bookshelf table as getBookshelfsItemsCount.
	 */
	public int getBookselfItemsCount() {
		final String[] columns = { "_id" };
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, columns,
				null, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Chooses the table by the shape of the id. Ids without an underscore are read from the
	 * catalog; ids with one are read from the bookshelf, and that row is returned as its
	 * ShelfItem. In both branches the last matching row wins, and a missing row or cursor gives
	 * null. bookId must be non-null, since contains is called on it first.
	 */
	public CatalogItem getCatalogBook(final String bookId) {
		if (!bookId.contains("_")) {
			final Cursor cursor = resolver.query(Catalogs.getUri(bookId), null,
					null, null, null);
			if (cursor != null) {
				CatalogItem catalogItem = null;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						catalogItem = getEBook(cursor);
					}

				}
				cursor.close();
				return catalogItem;
			}
		} else {
			final Cursor cursor = resolver.query(
					Bookshelfs.getUri(bookId), null, null,
					null, null);
			if (cursor != null) {
				ShelfItem shelfItem = null;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						shelfItem = getBookshelf(cursor);
					}
				}
				cursor.close();
				return shelfItem;
			}
		}
		return null;
	}

	/**
	 * Same query and result rules as getBookshelfItemFromBookshelfTable; the row count is also
	 * printed to standard output.
	 */
	public ShelfItem getBookshelfItem(final String bookId) {
		final Cursor cursor = resolver.query(Bookshelfs.getUri(bookId), null,
				null, null, null);
		if (cursor != null) {
			ShelfItem shelfItem = null;
			System.out.println("CURSOR Count " + cursor.getCount());
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					shelfItem = getBookshelf(cursor);
				}
			}
			cursor.close();
			return shelfItem;
		}
		return null;

	}

	/**
	 * Returns true when the catalog row for bookId has a non-null thumb_image_uri. As a side
	 * effect, it copies that URI onto the bookshelf row with the same id, so even a pure check
	 * writes to the bookshelf table. An empty string counts as present, because only IS NOT NULL
	 * is tested.
	 */
	public boolean isHavingThumbImage(final String bookId) {
		final String[] columns = { "thumb_image_uri" };
		final String where = "_id" + " = ? and "
				+ "thumb_image_uri" + " IS NOT NULL ";

		final Cursor cursor = resolver.query(Catalogs.CONTENT_URI, columns,
				where, new String[] { bookId }, null);
		boolean result = false;
		if (cursor.getCount() >= 1) {
			cursor.moveToNext();
			final String url = cursor.getString(0);
			result = true;
			final ContentValues values = new ContentValues();
			values.put("thumb_image_uri", url);
			final String where_bookshelf = "_id" + "= ?";
			resolver.update(Bookshelfs.CONTENT_URI, values, where_bookshelf,
					new String[] { bookId });
		}
		cursor.close();
		return result;
	}

	public boolean isHavingMediumImage(final String bookId) {
		return false;
	}

	/**
	 * Writes the URI to the catalog row and then to the bookshelf row. The two updates are
	 * independent, so the second runs even when no catalog row matched, and both counts are
	 * discarded.
	 */
	public void updateThumbImage(final String bookId, final String urlInfo) {
		final ContentValues values = new ContentValues();
		values.put("thumb_image_uri", urlInfo);
		final String where = "_id" + "= ?";
		resolver.update(Catalogs.CONTENT_URI, values, where,
				new String[] { bookId });
		final ContentValues bookshelfValues = new ContentValues();
		bookshelfValues.put("thumb_image_uri", urlInfo);
		final String where_bookshelf = "_id" + "= ?";
		resolver.update(Bookshelfs.CONTENT_URI, bookshelfValues,
				where_bookshelf, new String[] { bookId });
	}

	/**
	 * Same two-table write as updateThumbImage, for medium_image_uri.
	 */
	public void updateMediumImage(final String bookId, final String urlInfo) {
		final ContentValues values = new ContentValues();
		values.put("medium_image_uri", urlInfo);
		final String where = "_id" + "= ?";
		resolver.update(Catalogs.CONTENT_URI, values, where,
				new String[] { bookId });
		final ContentValues bookshelfValues = new ContentValues();
		bookshelfValues.put("medium_image_uri", urlInfo);
		final String where_bookshelf = "_id" + "= ?";
		resolver.update(Bookshelfs.CONTENT_URI, bookshelfValues,
				where_bookshelf, new String[] { bookId });
	}

	/**
	 * Returns bookshelf rows whose download_status is 3 or 5. The ascending sort puts every
	 * status-3 row before every status-5 row. Returns null when none match.
	 */
	public List<ShelfItem> getBackup() {

		final String where = "download_status" + " IN (3,5)";
		final String sortType = "download_status" + " asc";
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null,
				where, null, sortType);
		if (cursor != null) {
			final List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final ShelfItem book = getBookshelf(cursor);
					shelfItems.add(book);
				}
			}
			cursor.close();
			return !shelfItems.isEmpty() ? shelfItems : null;
		}
		return null;
	}

	/**
	 * Reads last_updated as a long from the first row under the book's image URI, so which row is
	 * read depends on the provider's order. There are three outcomes: the stored value when rows
	 * exist, 0 when the cursor is empty, and -1 when no cursor comes back.
	 */
	@Override
	public long getLastUpdatedDate(String bookId) {

		Cursor cursor = resolver.query(ImageShelf.getBookUri(bookId), null, null, null, null);
		long lastUpdatedTimeinMilis = 0;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				final int lastUpdated = cursor
						.getColumnIndex("last_updated");
				lastUpdatedTimeinMilis = cursor.getLong(lastUpdated);
				Log.i("Config File Download", "from lastUpdatedTimeStamp"
						+ lastUpdatedTimeinMilis );
				Log.i("Config File Download", "from lastUpdatedTimeStamp bookId" + bookId);
				Log.i("Config File Download", "from lastUpdatedTimeStamp count" + cursor.getCount());
			}
			cursor.close();
		} else {
			Log.i("Config File Download", "from getLastUpdatedDate getColumnNames"
					+ lastUpdatedTimeinMilis);
			lastUpdatedTimeinMilis = -1;
		}

		return lastUpdatedTimeinMilis;
	}

	/**
	 * Hands back the provider's cursor open and unread. The caller owns it and must close it; a
	 * null cursor is passed through as null.
	 */
	@Override
	public Cursor getAllImagesOfChapter(String bookId, String chapterId) {
		Log.i("Config File Download", "from getAllImagesOfChapter bookId" + bookId);
		Log.i("Config File Download", "from getAllImagesOfChapter count" + chapterId);
		Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId,chapterId), null, null, null, null);
		if (cursor != null) {
			Log.i("Config File Download", "from getAllImagesOfChapter cursor size"  + cursor.getCount());
			
		} else {
			Log.i("Config File Download", "from getAllImagesOfChapter cursor is null" );
			cursor = null;
		}
		
		return cursor;
	}

	@Override
	public int setUpdatedDate(String bookId, String _uri) {
		return 0;

	}

	/**
	 * The argument is compared with book_id, so one call deletes every image row of that book;
	 * returns the count.
	 */
	@Override
	public int deleteImageShelf(String imageShelfId) {
		String where = "book_id" + " = ?";
		return resolver.delete(ImageShelf.CONTENT_URI, where,
				new String[] { imageShelfId });
	}

	/**
	 * Applies a list of operations the caller has built, as one batch. applyBatch returns one
	 * result per operation, so on success the return value equals the list size. An empty list or
	 * a failed batch gives 0.
	 */
	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> operationsList) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "addImageShelf() - ");
		}

		ContentProviderResult[] contentProviderResult = null;
		if (!operationsList.isEmpty()) {
			try {
				contentProviderResult = resolver.applyBatch(
						"com.zendanor.artistnetwork.android.bsa", operationsList);

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return contentProviderResult != null && contentProviderResult.length > 0 ? contentProviderResult.length
				: 0;
	}

	/**
	 * Collects chap_id from every row under the book's image URI, in cursor order. Duplicates are
	 * kept, so a chapter appears as often as the provider returns it. The result is an empty list,
	 * never null, when nothing is found.
	 */
	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		ArrayList<String> chapterIds = new ArrayList<String>();

		Cursor cursor = resolver.query(ImageShelf.getBookUri(bookId),
				null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int iCount = 0; iCount < cursor.getCount(); iCount++) {
				chapterIds.add(cursor.getString(cursor
						.getColumnIndex("chap_id")));
				cursor.moveToNext();

			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return chapterIds;
	}

	/**
	 * Collects image_uri strings for one chapter, in cursor order. Returns an empty list, not
	 * null, when the cursor is missing or empty.
	 */
	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId,
			String chapterId) {
		ArrayList<String> imageUris = new ArrayList<String>();
		Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId,
				chapterId), null, null, null, null);
		
		if (cursor != null) {
			Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor size"  + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Log.i("Config File Download", "from getImageListOfChapterForImageShelf cursor count is >0" );
				for (int iCount = 0; iCount < cursor.getCount(); iCount++) {
					imageUris.add(cursor.getString(cursor
							.getColumnIndex("image_uri")));
					Log.i("Config File Download", "from getImageListOfChapterForImageShelf inside for loop" + cursor.getString(cursor
							.getColumnIndex("image_uri")));
					cursor.moveToNext();

				}
			}
		}

		
			Log.i("Config File Download", "from getImageListOfChapterForImageShelf list size" + imageUris.size());
			if (cursor != null) {
				cursor.close();
			}
		
		return imageUris;
	}
	
	
	/**
	 * Like getImageListOfChapterForImageShelf, but maps each row to a full ImageShelfVO through
	 * getImageshelf.
	 */
	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId,
													  String chapterId) {
		ArrayList<ImageShelfVO> images = new ArrayList<ImageShelfVO>();
		Cursor cursor = resolver.query(ImageShelf.getImageUri(bookId,
				chapterId), null, null, null, null);
		if (cursor != null) {
			Log.i("Config File Download", "from getImageListOfChapter cursor size"  + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				Log.i("Config File Download", "from getImageListOfChapter cursor count is >0" );
				for (int iCount = 0; iCount < cursor.getCount(); iCount++) {
					ImageShelfVO imageShelfVO = getImageshelf(cursor);
					images.add(imageShelfVO);
					Log.i("Config File Download", "from getImageListOfChapter inside for loop"
							+cursor.getString(cursor
									.getColumnIndex("image_uri")));
					cursor.moveToNext();

				}
			}
		}

		Log.i("Config File Download", "from getImageListOfChapter list size" +  images.size());
		if (cursor != null) {
			cursor.close();
		}

		return images;
	}

	/**
	 * Returns the desecription value of the first row for this book and image, or null when there
	 * is no row or no cursor.
	 */
	public String getImageDescription(String bookId, String imageUri) {
		String description = null;
		Cursor cursor = resolver.query(ImageShelf.getImageDescriptionUri(bookId,
				imageUri), null, null, null, null);
		if (cursor != null) {
			Log.i("Config File Download", "from getImageDescription cursor size"  + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				final int desecription = cursor
						.getColumnIndex("desecription");
				description = cursor.getString(desecription);

			}
			cursor.close();
		}

		return description;
	}
	
	/**
	 * Rewrites every selection column of the row whose selectionId matches, selectionId itself
	 * included with the same value, and returns the count.
	 */
	public int updateEpubSelection(EpubSelectionItem epubSelectionItem) {
		
		ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
		String where = "selectionId" + " = ?";
		return resolver.update(
				EpubSelections.CONTENT_URI, values, where,
				new String[] { String.valueOf(epubSelectionItem.getSelectionId()) });
	}

	/**
	 * Complete column set for a selection row, shared by inserts, updateEpubSelection and the sync
	 * updates. selectionId is included, so an inserted row takes the item's own id value.
	 */
	private ContentValues getContentValuesFromEpubSelectionItems(
			EpubSelectionItem epubSelectionItem) {
		
		ContentValues values = new ContentValues();
		values.put("selectionId",
				epubSelectionItem.getSelectionId());

		values.put("book_Id", epubSelectionItem.getBookId());

		values.put("selectionRange",
				epubSelectionItem.getSelectionRange());

		values.put("selectionDisplayText",
				epubSelectionItem.getSelectionDisplayText());

		values.put("selectionColor",
				epubSelectionItem.getSelectionColor());

		values.put("selectionNotes",
				epubSelectionItem.getSelectionNotes());

		values.put("selectionMediaPath",
				epubSelectionItem.getSelectionMediaPath());

		values.put("selectionDisplayTitle",
				epubSelectionItem.getSelectionDisplayTitle());

		values.put("selectionCreationDate",
				epubSelectionItem.getSelectionCreationDate());

		values.put("selectionType",
				epubSelectionItem.getSelectionType());

		values.put("selectionTagId",
				epubSelectionItem.getSelectionTagId());

		values.put("opfId", epubSelectionItem.getOpfId());
		
		values.put("serverId", epubSelectionItem.getServerId());
		
		values.put("status", epubSelectionItem.getStatus());
		
		values.put("pageDisplayNo", epubSelectionItem.getPageDisplayNo());
		
		values.put("pageTag", epubSelectionItem.getPageTag());
		
		values.put("spineIndex", epubSelectionItem.getSpineIndex());
		
		values.put("updated", epubSelectionItem.getUpdated());
		
		values.put("page", epubSelectionItem.getPage());

		return values;
	}
	
	/**
	 * Deletes the selection with this selectionId and returns the provider's count.
	 */
	public int deleteEpubSelection(Integer selectionId) {
		getEpubSelectionItemfromTable(selectionId);
		String where = "selectionId" + "= ?";

		return resolver.delete(EpubSelections.CONTENT_URI, where,
				new String[] { String.valueOf(selectionId) });
	}

	/**
	 * Returns the last row whose selectionId matches, or null. A null selectionID is bound as the
	 * text null by String.valueOf.
	 */
	public EpubSelectionItem getEpubSelectionItemfromTable(
			Integer selectionID) {
		
		EpubSelectionItem epubSelectionItem = null;
		String where = "selectionId" + "=?";
		final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,where,
				new String[] { String.valueOf(selectionID) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);

				}
			}
			cursor.close();
			return epubSelectionItem;
		}
		return epubSelectionItem;
	}

	private EpubSelectionItem getEpubSelectionItemFromCursor(
			Cursor _cursor) {

		// The first twelve columns, selectionId through opfId, are read without a presence check,
		// so every cursor passed here must contain them.
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();

		final int selectionId = _cursor
				.getColumnIndex("selectionId");
		epubSelectionItem.setSelectionId(_cursor.getInt(selectionId));

		final int bookId = _cursor.getColumnIndex("book_Id");
		epubSelectionItem.setBookId(_cursor.getString(bookId));

		final int sRange = _cursor.getColumnIndex("selectionRange");
		epubSelectionItem.setSelectionRange(_cursor.getString(sRange));

		final int sDisplayText = _cursor
				.getColumnIndex("selectionDisplayText");
		epubSelectionItem.setSelectionDisplayText(_cursor
				.getString(sDisplayText));

		final int sColor = _cursor
				.getColumnIndex("selectionColor");
		epubSelectionItem.setSelectionColor(_cursor.getString(sColor));

		final int sNotes = _cursor
				.getColumnIndex("selectionNotes");
		epubSelectionItem.setSelectionNotes(_cursor.getString(sNotes));

		final int sMediaPath = _cursor
				.getColumnIndex("selectionMediaPath");
		epubSelectionItem.setSelectionMediaPath(_cursor.getString(sMediaPath));

		final int sDisplayTitle = _cursor
				.getColumnIndex("selectionDisplayTitle");
		epubSelectionItem.setSelectionDisplayTitle(_cursor
				.getString(sDisplayTitle));

		final int sCreationDate = _cursor
				.getColumnIndex("selectionCreationDate");
		epubSelectionItem.setSelectionCreationDate(_cursor
				.getString(sCreationDate));

		final int sType = _cursor.getColumnIndex("selectionType");
		epubSelectionItem.setSelectionType(_cursor.getInt(sType));

		final int sTagId = _cursor
				.getColumnIndex("selectionTagId");
		epubSelectionItem.setSelectionTagId(_cursor.getInt(sTagId));

		final int sOpfId = _cursor.getColumnIndex("opfId");
		epubSelectionItem.setOpfId(_cursor.getString(sOpfId));
		
		// these columns may be missing, so defaults are used when absent
		final int spineIndexColumn = _cursor.getColumnIndex("spineIndex");
		final int pageColumn = _cursor.getColumnIndex("page");
		final int pageDisplayNoColumn = _cursor.getColumnIndex("pageDisplayNo");
		final int pageTagColumn = _cursor.getColumnIndex("pageTag");
		final int serverIdColumn = _cursor.getColumnIndex("serverId");
		final int statusColumn = _cursor.getColumnIndex("status");
		final int updatedColumn = _cursor.getColumnIndex("updated");
		
		epubSelectionItem.setSpineIndex(spineIndexColumn != -1 ? _cursor.getInt(spineIndexColumn) :0);
		epubSelectionItem.setPage(pageColumn != -1 ? _cursor.getFloat(pageColumn) : 0.0f);
		epubSelectionItem.setPageDisplayNo(pageDisplayNoColumn != -1 ? _cursor.getString(pageDisplayNoColumn) : null);
		epubSelectionItem.setPageTag(pageTagColumn != -1 ? _cursor.getString(pageTagColumn) : null);
		epubSelectionItem.setServerId(serverIdColumn != -1 ? _cursor.getInt(serverIdColumn) : 0);
		epubSelectionItem.setStatus(statusColumn != -1 ? _cursor.getInt(statusColumn) : 0);
		// updated is stored as an integer: 0 reads as false, any other value as true, and a
		// missing column as false.
		epubSelectionItem.setUpdated(updatedColumn != -1 ? (_cursor.getInt(updatedColumn) == 0 ? false : true) : false);
		return epubSelectionItem;
	}

	/**
	 * Queries the URI built from both the book id and the type. Returns an empty list when nothing
	 * passes the status check, and null only without a cursor.
	 */
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(
			String bookID, int selectionType) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdSelectionTypeUri(bookID, selectionType), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					// only items with a positive status are listed
					if (epubSelectionItem.getStatus() > 0){
						epubSelectionItemList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Keeps only type-3 rows of the book. Unlike getAllEpubSelectionsForBook, no status check is
	 * applied.
	 */
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					if(epubSelectionItem.getSelectionType().compareTo(3) == 0){
						epubSelectionItemList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Inserts only items that have no stored match; matched items are left untouched. Type-4 items
	 * are matched by book through getLastReadSyncPage, and every other type by serverId and the
	 * same type. For example, an item with serverId 12 and type 1 is skipped if a stored row has
	 * serverId 12 and type 1, but inserted if that row has type 2. All lookups run before the
	 * batch, so duplicates within the list are all inserted. Returns null for a null list, no
	 * inserts or a failed batch.
	 */
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> list) {
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        
        for(int index = 0;list!= null && index < list.size();index++){
        	
            EpubSelectionItem newEpubItem = list.get(index);
            EpubSelectionItem epubItemfromTable = null;
            if(newEpubItem.getSelectionType() != 4){
            	epubItemfromTable = getEpubItemfromTableForSync(
            			newEpubItem, newEpubItem.getSelectionType());
            }else {
            	epubItemfromTable = getLastReadSyncPage(newEpubItem.getBookId());
            }
        	
        	if (epubItemfromTable == null) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(EpubSelections.CONTENT_URI);
				builder.withValues(getContentValuesFromEpubSelectionItems(list.get(index)));
				operationsList.add(builder.build());
		
			}
        	
        }
		ContentProviderResult[] contentProviderResult = null;
		if (!operationsList.isEmpty()) {
			try {
				 contentProviderResult = resolver.applyBatch(
						"com.zendanor.artistnetwork.android.bsa",
						operationsList);

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return contentProviderResult;
	}
	
	/**
	 * Matches serverId and selectionType only, ignoring the book, so equal serverIds in different
	 * books match each other. Returns the last match or null.
	 */
	public EpubSelectionItem getEpubItemfromTableForSync(
			final EpubSelectionItem syncItem, final int selectionType) {
		EpubSelectionItem epubSelectionItem = null;
		final String where = "serverId" + "=? AND " + "selectionType" + "=?";
		final Cursor cursor = resolver.query(
				EpubSelections.CONTENT_URI, null, where,
				new String[] { String.valueOf(syncItem.getServerId()),
						String.valueOf(selectionType) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
			return epubSelectionItem;
		}
		return epubSelectionItem;
	}

	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> list) {
		// One builder serves every delete. Each build() takes the selection set just before it, so
		// each queued operation carries its own serverId filter.
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(EpubSelections.CONTENT_URI);
        EpubSelectionItem epubitemfromTable = null;
        String where;
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        
        for(int index = 0;list!= null && index < list.size();index++){
            EpubSelectionItem newEpubItem = list.get(index);
	
            // type 0 matches a stored item of type 1 first, then type 2
            if( newEpubItem.getSelectionType() == 0 ){
            	epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, 1);
            	if( epubitemfromTable == null )
            		epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, 2);
            } else {
            	epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, newEpubItem
            			.getSelectionType());
            }
        	
        	// The filter is serverId alone, so every stored row with that serverId is deleted,
        	// whatever its type. The method returns the number of applied operations, which is the
        	// number of matched items, or 0 when none matched or the batch failed.
        	if (epubitemfromTable != null) {
        		where = "serverId" + "='" + epubitemfromTable.getServerId() + "'"; 
				builder.withSelection(where, null);
		
				operationsList.add(builder.build());
        	}
		
        }

		if (!operationsList.isEmpty()) {
			try {
				ContentProviderResult[] contentProviderResult = resolver
						.applyBatch("com.zendanor.artistnetwork.android.bsa",
								operationsList);
				return contentProviderResult.length;

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * For each incoming item, the stored row is sought first under the item's own type and then
	 * under its partner type. Type 1 falls back to 2, type 2 to 1, and type 0 tries 1 then 2; any
	 * other type matches only exactly. A matched row is merged with
	 * updateContentValuesForEpubSelection and written at once through
	 * updateEpubSlectionItemViaSync. Unmatched items are dropped, not inserted.
	 */
	public int updateEpubSelectionViaSync(List<EpubSelectionItem> list) {
		ContentProviderOperation.newUpdate(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem epubitemfromTable;
		
		for(int index = 0;list!= null && index < list.size();index++){
			EpubSelectionItem newEpubItem =  list.get(index);
			final int epubItemType = newEpubItem.getSelectionType();
			Log.d(TAG, "New epub item is "+newEpubItem.getServerId()+"  "+newEpubItem.getSelectionType());
			if(epubItemType == 0) {
				epubitemfromTable = getEpubItemfromTableForSync(newEpubItem,
						1);
				if (epubitemfromTable == null) {
					epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, 2);
				} 
			} else if (newEpubItem.getSelectionType() == 2) {
				epubitemfromTable = getEpubItemfromTableForSync(newEpubItem,
						2);
				Log.d(TAG, "old epub item is note " + (epubitemfromTable != null ? epubitemfromTable.getServerId() : "null"));
				if (epubitemfromTable == null) {
					epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, 1);
					Log.d(TAG, "old epub item is highlight" + (epubitemfromTable != null ? epubitemfromTable.getServerId() : "null"));
				}
			} else if(newEpubItem.getSelectionType() == 1){
				epubitemfromTable = getEpubItemfromTableForSync(newEpubItem,
						1);
				Log.d(TAG, "old epub item is highlight" + (epubitemfromTable != null ? epubitemfromTable.getServerId() : "null"));
				if (epubitemfromTable == null) {
					epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, 2);
					Log.d(TAG, "old epub item is highlight" + (epubitemfromTable != null ? epubitemfromTable.getServerId() : "null"));
				}
			}else{
				epubitemfromTable = getEpubItemfromTableForSync(newEpubItem, newEpubItem.getSelectionType());
			}
			
			if(epubitemfromTable != null){
				epubitemfromTable = updateContentValuesForEpubSelection(epubitemfromTable, newEpubItem);
				// Filtering on both serverId and selectionId limits the write to the single stored
				// row found above, even when other rows share the serverId.
				String where = "serverId" + "='" + epubitemfromTable.getServerId() + "' AND "+ "selectionId" + "='" + epubitemfromTable.getSelectionId() +"'";
				updateEpubSlectionItemViaSync(epubitemfromTable, where);
			}
		}

		if (!operationsList.isEmpty()) {
			try {
				ContentProviderResult[] contentProviderResult = resolver
						.applyBatch("com.zendanor.artistnetwork.android.bsa",
								operationsList);
				return contentProviderResult.length;

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

    /**
     * Merges an incoming item into the stored one, changing the stored object in place and
     * returning it. serverId and updated always come from the incoming item. Color, notes and
     * display text are copied only when non-null and non-empty, so an empty incoming field never
     * erases a stored value. An incoming type of 0 keeps the stored type. Range, dates, opfId and
     * status keep their stored values. Example: incoming type 0, notes "see p. 4" and color ""
     * onto a stored type-1 row colored yellow give type 1, notes "see p. 4", color yellow.
     */
    private EpubSelectionItem updateContentValuesForEpubSelection(
			EpubSelectionItem epubSelectionItemfromTable,
			EpubSelectionItem epubSelectionItem) {
    	// updating server id for pushed item. 
		Log.d(TAG, "EpubSelectionItem is "+epubSelectionItem.getServerId());
    	epubSelectionItemfromTable.setServerId(epubSelectionItem.getServerId());
    	
		final String displayText = epubSelectionItem.getSelectionDisplayText();
		epubSelectionItemfromTable.setUpdated(epubSelectionItem.getUpdated());
		epubSelectionItemfromTable.setServerId(epubSelectionItem.getServerId());
		final String notes = epubSelectionItem.getSelectionNotes();
		final String color = epubSelectionItem.getSelectionColor();
		int selectionType = 0;
		if(epubSelectionItem.getSelectionType() != 0){
			Log.d(TAG, "Server id for new epub selection item is"+epubSelectionItem.getSelectionType());
			selectionType = epubSelectionItem.getSelectionType();
		} else {
			Log.d(TAG, "Server id for new epub selection item else part is "+epubSelectionItem.getSelectionType());
			selectionType = epubSelectionItemfromTable.getSelectionType();
		}
		if(color != null && !color.equals("")){
			epubSelectionItemfromTable.setSelectionColor(color);
		}
		if(notes != null && !notes.equals("")){
			epubSelectionItemfromTable.setSelectionNotes(notes);
		}
		if(displayText!= null && !displayText.equals("")){
			epubSelectionItemfromTable.setSelectionDisplayText(displayText);
		}
		epubSelectionItemfromTable.setSelectionType(selectionType);
		return epubSelectionItemfromTable;
	}

	/**
	 * Matches each incoming item by selectionId, merges it with the same rules as the sync path,
	 * and writes the full row through updateEpubSelection. Items with no stored row are skipped.
	 */
	public int updateEpubSelections(List<EpubSelectionItem> list) {
		ContentProviderOperation.newUpdate(EpubSelections.CONTENT_URI);
		ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
		EpubSelectionItem epubitemfromTable;
		for (int index = 0; list!= null && index < list.size(); index++) {
			EpubSelectionItem newEpubItem = list.get(index);

			epubitemfromTable = getEpubSelectionItemfromTable(newEpubItem);
			if (epubitemfromTable != null) {
				epubitemfromTable = updateContentValuesForEpubSelection(
						epubitemfromTable, list.get(index));
				updateEpubSelection(epubitemfromTable);
			}

		}

		if (!operationsList.isEmpty()) {
			try {
				ContentProviderResult[] contentProviderResult = resolver
						.applyBatch("com.zendanor.artistnetwork.android.bsa",
								operationsList);
				return contentProviderResult.length;

			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same lookup as the Integer overload, using the item's selectionId; returns the last match or
	 * null.
	 */
	public EpubSelectionItem getEpubSelectionItemfromTable(
			EpubSelectionItem epubSelectionItem) {

		EpubSelectionItem epubSelectionItemNew = null;
		String where = "selectionId" + "=?";
		final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null,
				where, new String[] { String.valueOf(epubSelectionItem.getSelectionId()) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItemNew = getEpubSelectionItemFromCursor(cursor);

				}
			}
			cursor.close();
			return epubSelectionItemNew;
		}
		return epubSelectionItemNew;
	}

	/**
	 * Keeps every type except 3, so type-4 rows are returned along with notes and highlights.
	 * Gives an empty list for no match and null only without a cursor.
	 */
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookID) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookID), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					if(epubSelectionItem.getSelectionType().compareTo(3) != 0){
						epubSelectionItemList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Matches book, opfId and display title with no type filter, so a selection of any type with
	 * that title counts. Returns the last match or null.
	 */
	@Override
	public EpubSelectionItem isBookmarkExist(
			String bookId, String opfId, String pageTitle,
			int bookmark) {
		EpubSelectionItem epubSelectionItem = null;
		String where = "book_Id" + "=? AND "+ "opfId" +"=? AND "+ "selectionDisplayTitle" +"=?";
		final Cursor cursor = resolver.query(EpubSelections.CONTENT_URI, null, where,
				new String[] { bookId, opfId, pageTitle }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);

				}
			}
			cursor.close();
			return epubSelectionItem;
		}
		return epubSelectionItem;
	}

	/**
	 * Inserts the full selection column set and returns the id parsed from the result URI.
	 */
	public int addEpubSelection(final EpubSelectionItem epubSelectionItem) {
		final ContentValues values = getContentValuesFromEpubSelectionItems(epubSelectionItem);
		Uri uri = resolver.insert(EpubSelections.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}
	
	/**
	 * Deletes the bookshelf row with this _id, as deleteBookshelfBook does, but without logging.
	 */
	public int deleteBookFromBooksTable(String bookId) {

		String where = "_id" + " =?";
		return resolver.delete(Bookshelfs.CONTENT_URI,
				where, new String[] { bookId });
	}

	/**
	 * Returns every selection of the book with no type or status filter.
	 */
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(
			String bookId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdUri(bookId), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					epubSelectionItemList.add(epubSelectionItem);
					
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Rows of one book and opfId, keeping every type except 3.
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					if(epubSelectionItem.getSelectionType().compareTo(3) != 0){
						epubSelectionItemList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Rows of one book and opfId, keeping only type 3.
	 */
	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(
			String bookId, String opfId) {
		final Cursor cursor = resolver.query(EpubSelections.getEpubBookIdOpfIdUri(bookId, opfId), null, null, null, null);
		if (cursor != null) {
			final List<EpubSelectionItem> epubSelectionItemList = new ArrayList<EpubSelectionItem>();

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					EpubSelectionItem epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
					if(epubSelectionItem.getSelectionType().compareTo(3) == 0){
						epubSelectionItemList.add(epubSelectionItem);
					}
				}
			}
			cursor.close();
			return epubSelectionItemList;
		}
		return null;
	}

	/**
	 * Type 4 is written into the SQL as a quoted literal, while the book id is bound. Returns the
	 * book's last type-4 row or null.
	 */
	public EpubSelectionItem getLastReadSyncPage(String bookID){
		String where = "book_Id" + "=?"
		+" AND " + "selectionType" +"='"+4+"'";
		final Cursor cursor = resolver.query(
				EpubSelections.CONTENT_URI, null, where, new String[] { bookID },
				null);
		EpubSelectionItem epubSelectionItem = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					epubSelectionItem = getEpubSelectionItemFromCursor(cursor);
				}
			}
			cursor.close();
		}
		return epubSelectionItem;
	}

	/**
	 * where is raw SQL with no bound arguments, so the caller must embed the quoted values, as
	 * updateEpubSelectionViaSync does. Writes the full selection column set.
	 */
	public int updateEpubSlectionItemViaSync(
			EpubSelectionItem epubSelectionItemfromTable, final String where) {

		ContentValues values = null;

		values = getContentValuesFromEpubSelectionItems(epubSelectionItemfromTable);

		return resolver.update(
				EpubSelections.CONTENT_URI, values, where, null);
	}

	/**
	 * Updates the bookshelf row with the item's id and returns the count. An unknown id changes
	 * nothing, and nothing is inserted.
	 */
	public int updateBooksTable(ShelfItem book) {

		ContentValues values = getContentValuesFromBookItem(book);
		String where = "_id" + " =?";
		return resolver.update(Bookshelfs.CONTENT_URI, values,
				where, new String[] { book.getId() });
	}

	/**
	 * Leaves out _id, published_date, download_date and extras, so updateBooksTable keeps their
	 * stored values.
	 */
	private ContentValues getContentValuesFromBookItem(ShelfItem bookItem) {

		ContentValues values = new ContentValues();
		values.put("name", bookItem.getName());
		values.put("short_title", bookItem.getShortTitle());
		values.put("description", bookItem.getDescription());
		values.put("android_market_id", bookItem.getAndroidMarketId());
		values.put("categories", bookItem.getCategories());
		values.put("rating", bookItem.getRating());
		values.put("thumb_image_url", bookItem.getThumbImageDownloadURL());
		values.put("thumb_image_uri", bookItem.getThumbImageURI());
		values.put("medium_image_url", bookItem.getMediumImageDownloadURL());
		values.put("medium_image_uri", bookItem.getMediumImageURI());
		values.put("download_status", bookItem.getDownloadStatus());
		values.put("download_percentage", bookItem.getDownloadPercentage());
		values.put("downloaded_file_location", bookItem.getDownloadedFileLocation());
		values.put("format", bookItem.getFormat());
		values.put("user_id", bookItem.getUserId());
		values.put("subscription_start_date", bookItem.getSubscriptionStartDate());
		values.put("subscription_end_date", bookItem.getSubscriptionEndDate());
		values.put("read_count", bookItem.getReadCount());
		values.put("read_status", bookItem.getReadStatus());
		values.put("last_read_date", bookItem.getLastReadDate());
		values.put("last_read_page", bookItem.getLastReadPage());
		values.put("user_rating", bookItem.getUserRating());
		values.put("account_Id", bookItem.getAccountId());
		values.put("fileSize", bookItem.getFileSize());
		values.put("author", bookItem.getAuthor());
		values.put("lastReadPercent", bookItem.getLastReadPercent());
		values.put("siteId", bookItem.getSiteId());
		values.put("institutionID", bookItem.getInstitutionID());
		values.put("uniqueKey", bookItem.getUniqueKey());
		values.put("entitlementUrl", bookItem.getEntitlementUrl());
		values.put("serverUrl", bookItem.getServerUrl());
		values.put("encKey", bookItem.getEncKey());
		values.put("bookType", bookItem.getBookType());
		return values;
	}

	/**
	 * Inserts one shelf-to-book pair and returns the id parsed from the result URI.
	 */
	@Override
	public int addMappingToShelfToBookTable(final ShelfToBookMapping mapping) {
		final ContentValues values = getContentValuesFromMapping(mapping);
		Uri uri = resolver.insert(ShelfToBook.CONTENT_URI, values);
		return (int) ContentUris.parseId(uri);
	}

	private ContentValues getContentValuesFromMapping(ShelfToBookMapping mapping) {

		ContentValues values = new ContentValues();
		values.put("shelf_Id", mapping.getShelfId());
		values.put("book_Id", mapping.getBookId());
		return values;
	}

	/**
	 * Loads the whole books table and filters it in memory, comparing account ids without regard
	 * to case. Returns null when the table is empty or no book belongs to the account, never an
	 * empty list.
	 */
	public List<ShelfItem> getBookItemsByAccount(final Account account) {
		final List<ShelfItem> allBooks = getAllFromBooksTable();
		final List<ShelfItem> booksForAccount = new ArrayList<ShelfItem>();
		final String accountId = account.getAccountId();
		if (allBooks != null && allBooks.size() > 0) {
			for (ShelfItem bookItem : allBooks) {
				if (bookItem.getAccountId().equalsIgnoreCase(accountId)) {
					booksForAccount.add(bookItem);
				}

			}
			if (booksForAccount.size() > 0) {
				return booksForAccount;
			}

		}
		return null;

	}

	/**
	 * All bookshelf rows, or null when the table is empty or no cursor comes back.
	 */
	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			final List<ShelfItem> shelfItems = new ArrayList<ShelfItem>();
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					final ShelfItem book = getBookshelf(cursor);
					shelfItems.add(book);
				}
			}
			cursor.close();
			return !shelfItems.isEmpty() ? shelfItems : null;
		}
		return null;
	}

	/**
	 * Counts bookshelf rows whose _id contains a literal underscore. For example, 1042_7 is
	 * counted and 1042 is not, the complement of the rows deleteMyBookshelf removes.
	 */
	@Override
	public int getCPBooksCount() {
		final String where_clause = "_id" + " LIKE '%\\_%' escape '\\'";
		final Cursor cursor = resolver.query(Bookshelfs.CONTENT_URI, null, where_clause, null, null);
		final int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Moves every selection of the book from oldOpfId to updatedOpfId in one update, whatever its
	 * type, and returns the count. For example, bookId 55, oldOpfId ch3 and updatedOpfId ch3a
	 * change every row with book_Id 55 and opfId ch3.
	 */
	@Override
	public int updateBookamrksBasedonTocOpfId(final String bookId, final String updatedOpfId, final String oldOpfId) {
		final ContentValues values = updateContentValuesForEpubSelectionItems(updatedOpfId);
		final String where = "book_Id" + " = ? AND "+ "opfId" + " = ?";
		return resolver.update(
				EpubSelections.CONTENT_URI, values, where,
				new String[] { bookId, oldOpfId });

	}

	private ContentValues updateContentValuesForEpubSelectionItems(
			String opfId) {

		ContentValues values = new ContentValues();
		values.put("opfId", opfId);
		return values;
	}
}
