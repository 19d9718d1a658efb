package com.zendanor.client.android.bookstore;

/**
 * Keys of the bookmark and highlight sync records, and the server times of the last syncs (set by
 * the JSONParser from each reply's lastSyncTime).
 */
public class EpubSelectionMapping {

	public static String COLOR_CODE = "colorCode";

	private static String onlineBookmarksTimestamp;
	private static String onlineHighlightTimestamp;

	public static String getOnlineBookmarksTimestamp() {
		return onlineBookmarksTimestamp;
	}

	public static void setOnlineBookmarksTimestamp(String timestamp) {
		onlineBookmarksTimestamp = timestamp;
	}

	public static String getOnlineHighlightTimestamp() {
		return onlineHighlightTimestamp;
	}

	public static void setOnlineHighlightTimestamp(String timestamp) {
		onlineHighlightTimestamp = timestamp;
	}
}
