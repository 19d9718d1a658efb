package com.zendanor.client.android.bookstore.reader.commons.view.web;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * Keeps the bookmarks of the chapter on screen: they are loaded when a chapter starts loading,
 * matched to page labels ("Page n") when it has finished, and added or removed from the menu.
 */
public interface BookmarkLoadListener {

	void onStartPageLoad(String opfId, String bookId);

	void onLoadPageFinished(String opfId, String bookId, float totalContentLength,
			float singleContentLength);

	void addNewBookmark(String page, EpubSelectionItem item);

	void removeBookmark(String page, EpubSelectionItem item);

	void removeBookmark(EpubSelectionItem item);
}
