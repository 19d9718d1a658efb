package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of the bookshelf; its first child holds the covers side by side.
 */
public class ShelfView extends LinearLayout {

	public ShelfView(Context context) {
		super(context);
	}

	public ShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColumnCount() {
		return MultiPageListView.columns(getContext());
	}

	public int getPagesize() {
		return MultiPageListView.pageSize(getContext());
	}
}
