/*
 * Turns the bookstore server's JSON replies into model objects and, for bookmark and highlight
 * sync, writes them straight into local storage through ServiceClient. Catalogue and bookshelf
 * books share readBook. The two selection syncs share apply and readSelections, differing only in
 * which timestamp they record and whether highlight fields are read. Values a caller cannot do
 * without (uid, syncAnchor, book and category ids) are read with getString and throw when absent;
 * the rest fall back to optX defaults.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.ContentProviderResult;
import android.content.ContentUris;

import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bookstore server's JSON replies. A reply that lacks what the call needs throws a
 * JSONException; a refused sign-in carries the server's "message".
 */
public class JSONParser {

	public AuthSettings parserLoginResponse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// A missing, JSON null or empty uid counts as a refused sign-in. The exception message is
		// the reply's message text, or Constants.INVALID_USER when the reply has none.
		if (object.isNull("uid") || object.getString("uid").length() == 0) {
			throw new JSONException(object.optString("message", Constants.INVALID_USER));
		}
		return new AuthSettings(object.getString("uid"));
	}

	public AuthSettings parserCreateAccountResponse(String json) throws JSONException {
		// Account creation replies have the sign-in shape, so the same check and AuthSettings
		// result apply.
		return parserLoginResponse(json);
	}

	public SyncCatlog parserSyncCatalogue(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		List<CatalogItem> books = new ArrayList<CatalogItem>();
		JSONArray array = object.optJSONArray("books");
		// A missing books array yields an empty list rather than an error, because the null test
		// sits in the loop condition.
		for (int i = 0; array != null && i < array.length(); i++) {
			CatalogItem item = new CatalogItem();
			readBook(array.getJSONObject(i), item);
			books.add(item);
		}
		// syncAnchor is required, while a missing totalCount reads as 0.
		return new SyncCatlog(object.getString("syncAnchor"), object.optInt("totalCount"), books);
	}

	public Categories parseCategories(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		List<Category> categories = new ArrayList<Category>();
		JSONArray array = object.optJSONArray("categories");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject categoryObject = array.getJSONObject(i);
			Category category = new Category();
			category.setId(categoryObject.getString("id"));
			category.setName(categoryObject.optString("name"));
			category.setLevel(categoryObject.optInt("level"));
			// Categories without parentId get Constants.DEFAULT_PARENT_ID instead of the empty
			// string a plain optString would give.
			category.setParentCategoryId(categoryObject.optString("parentId", Constants.DEFAULT_PARENT_ID));
			categories.add(category);
		}
		return new Categories(categories);
	}

	/**
	 * Owned books come with download status 7 (owned, not downloaded) unless the reply says
	 * otherwise.
	 */
	public Mybookshelf parserMyBookshelf(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		List<ShelfItem> books = new ArrayList<ShelfItem>();
		JSONArray array = object.optJSONArray("books");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject book = array.getJSONObject(i);
			ShelfItem item = new ShelfItem();
			readBook(book, item);
			// The null fallback keeps absent values null, unlike optString(name), which returns an
			// empty string.
			item.setUserId(book.optString("userId", null));
			item.setSubscriptionStartDate(book.optString("subscriptionStartDate", null));
			item.setSubscriptionEndDate(book.optString("subscriptionEndDate", null));
			item.setDownloadStatus(book.optInt("downloadStatus", 7));
			books.add(item);
		}
		return new Mybookshelf(object.getString("syncAnchor"), books);
	}

	public boolean parseDeregisterResponse(String json) throws JSONException {
		// Anything but a true success field, including its absence, reads as false.
		return new JSONObject(json).optBoolean("success");
	}

	/**
	 * @return the book's file URL, or null when the user is not entitled to it
	 */
	public String parseDownloadURL(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// An explicit JSON null and an empty string both mean no URL.
		if (object.isNull("url") || object.getString("url").length() == 0) {
			return null;
		}
		return object.getString("url");
	}

	/**
	 * Applies a bookmark sync reply. A pull (offline false) adds, updates and deletes the server's
	 * records; a push reply (offline true) gives the pushed rows (offlineId) their serverId.
	 */
	public void parseEpubBookmarkJsonResponse(String json, boolean offline, ServiceClient client)
			throws JSONException {
		JSONObject object = new JSONObject(json);
		// The sync time is saved before the records are applied, so a failure while applying still
		// leaves the new timestamp stored.
		EpubSelectionMapping.setOnlineBookmarksTimestamp(object.optString("lastSyncTime", null));
		apply(object, offline, client, false);
	}

	/**
	 * As parseEpubBookmarkJsonResponse, for highlights (H), notes (N) and last read pages (SB).
	 */
	public void parseHighlightsJsonResponse(String json, boolean offline, ServiceClient client)
			throws JSONException {
		JSONObject object = new JSONObject(json);
		EpubSelectionMapping.setOnlineHighlightTimestamp(object.optString("lastSyncTime", null));
		apply(object, offline, client, true);
	}

	private void apply(JSONObject object, boolean offline, ServiceClient client, boolean highlights)
			throws JSONException {
		List<EpubSelectionItem> inserts = readSelections(object.optJSONArray("insertRecord"), offline, highlights);
		List<EpubSelectionItem> updates = readSelections(object.optJSONArray("updateRecord"), offline, highlights);
		List<EpubSelectionItem> deletes = readSelections(object.optJSONArray("deleteRecord"), offline, highlights);
		// A push reply only concerns rows the device already holds, so inserts and updates are
		// merged into one update call using the selectionId read from offlineId.
		if (offline) {
			inserts.addAll(updates);
			client.updateEpubSelections(inserts);
		} else {
			// A pull inserts new rows first. Each result URI's trailing id is then used to reload
			// the row and write its page tag, e.g. row 42 gets "dt42". A null result writes no
			// tags.
			ContentProviderResult[] added = client.addEpubSelectionsViaSync(inserts);
			for (int i = 0; added != null && i < added.length; i++) {
				// the page tag a local selection gets: "dt" + its row id
				EpubSelectionItem item = client.getEpubSelectionItemfromTable((int) ContentUris.parseId(added[i].uri));
				item.setPageTag("dt" + item.getSelectionId());
				client.updateEpubSelection(item);
			}
			client.updateEpubSelectionViaSync(updates);
		}
		// Deletes run in both modes, after inserts and updates.
		client.deleteEpubSelectionViaSync(deletes);
	}

	/**
	 * The offlineId names the device's own row, so it is read only from a push reply.
	 */
	private List<EpubSelectionItem> readSelections(JSONArray array, boolean offline,
			boolean highlights) throws JSONException {
		List<EpubSelectionItem> list = new ArrayList<EpubSelectionItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject record = array.getJSONObject(i);
			EpubSelectionItem item = new EpubSelectionItem();
			// A pull never sets selectionId, leaving the id of each new row to the store.
			if (offline && !record.isNull("offlineId") && record.getString("offlineId").length() > 0) {
				// Integer.valueOf throws NumberFormatException, not JSONException, for a
				// non-numeric offlineId.
				item.setSelectionId(Integer.valueOf(record.getString("offlineId")));
			}
			// A missing serverId reads as 0.
			item.setServerId(record.optInt("serverId"));
			item.setBookId(record.optString("damsId", null));
			item.setOpfId(record.optString("opfId", null));
			item.setSelectionCreationDate(record.optString("createdDate", null));
			item.setSelectionDisplayTitle(record.optString("selectionTitle", null));
			// Every synced record is marked status 1 and updated, whatever the reply says.
			item.setStatus(1);
			item.setUpdated(true);
			if (highlights) {
				item.setSelectionRange(record.optString("highlightValue", null));
				item.setSelectionDisplayText(record.optString("highlightText", null));
				item.setSelectionColor(record.optString(EpubSelectionMapping.COLOR_CODE, null));
				item.setSelectionNotes(record.optString("noteText", null));
				String type = record.optString("type");
				// Unknown or missing types map to 0, e.g. "N" becomes 2 and "X" becomes 0.
				item.setSelectionType(type.equals("H") ? 1 : type.equals("N") ? 2 : type.equals("SB") ? 4 : 0);
			} else {
				item.setSelectionRange(record.optString("actBookmark", null));
				// Bookmarks always get type 3, a value the highlight branch never produces.
				item.setSelectionType(3);
			}
			list.add(item);
		}
		return list;
	}

	private void readBook(JSONObject book, CatalogItem item) throws JSONException {
		item.setId(book.getString("id"));
		item.setName(book.optString("name"));
		item.setShortTitle(book.optString("shortTitle"));
		item.setDescription(book.optString("description"));
		item.setAndroidMarketId(book.optString("androidMarketId", null));
		JSONArray categories = book.optJSONArray("categories");
		// The array is kept as its JSON text, e.g. ["3","7"], the form CatalogItem.getCategories
		// documents; no array leaves it null.
		item.setCategories(categories != null ? categories.toString() : null);
		item.setRating(book.optInt("rating"));
		item.setPublishedDate(book.optString("publishedDate", null));
		item.setThumbImageDownloadURL(book.optString("thumbImageUrl", null));
		item.setMediumImageDownloadURL(book.optString("mediumImageUrl", null));
		item.setProductURL(book.optString("productUrl", null));
		item.setFormat(book.optInt("format"));
		JSONObject extras = book.optJSONObject("extras");
		if (extras != null) {
			Iterator<String> keys = extras.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each extra goes into CatalogItem's ordered map, so a key that repeats replaces
				// the earlier value.
				item.addAdditionalInfo(key, extras.getString(key));
			}
		}
	}
}
