/*
 * Declares the requests a notebook list hands to its worker thread: set up for a book and
 * selection type, load, colour filter, text search and delete. The adapters use selection type 1
 * for highlights, 2 for notes and 3 for bookmarks.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.List;

/**
 * The notebook requests an EpubSelectionThread serves.
 */
public interface EpubSelectionCall {

	void filterEpubSlectionItems(String colorCode);

	List<EpubSelectionItem> syncEpubSelecttionItem(int selectiontype);

	boolean removeEpubSelection(List<EpubSelectionItem> mepubSelectionList, int selectiontype);

	void searchEpubSlectionItem(int selectiontype, String searchString);

	void init(String bookId, int selectiontype);
}
