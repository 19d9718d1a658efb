/*
 * Sets up the shared selection list for bookmarks with their request codes and passes -1 for the
 * colour request. It finds the footer according to the screen that hosts the list.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.app.Activity;
import android.content.Context;

import com.zendanor.client.android.bookstore.reader.activity.BookmarkList;
import com.zendanor.client.android.bookstore.reader.activity.BookmarksFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;

/**
 * The book's bookmarks (selection type 3), newest first; thread requests 5 (load), 11 (search)
 * and 13 (delete).
 */
public class BookmarksAdapter extends EpubSelectionAdapter {

	public BookmarksAdapter(Context context, String bookId) {
		super(context, bookId, 3, 5, -1, 11, 13);
	}

	@Override
	TabHeaderFooterView findHeaderFooterView() {
		// Inside a BookmarkList activity, the footer is looked up from the whole content view.
		// Otherwise the footer held by the bookmarks fragment is used.
		if (mContext instanceof BookmarkList) {
			return new TabHeaderFooterView(((Activity) mContext).findViewById(android.R.id.content));
		}
		return BookmarksFragment.getHeaderFooterView();
	}
}
