package com.zendanor.client.android.bookstore.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;

/**
 * The book's highlights (selection type 1), newest first; thread requests 0 (load), 2 (colour),
 * 9 (search) and 3 (delete).
 */
public class HighlightAdapter extends EpubSelectionAdapter {

	public HighlightAdapter(Context context, String bookId) {
		super(context, bookId, 1, 0, 2, 9, 3);
	}

	@Override
	TabHeaderFooterView findHeaderFooterView() {
		return new TabHeaderFooterView((View) ((Activity) mContext).findViewById(R.id.hlist)
				.getParent());
	}
}
