/*
 * A horizontal row whose column count and page size follow the same orientation rule as
 * MultiPageListView, so a row and the list agree on fit: landscape gives 3 columns and a page of
 * 6, portrait 2 and 4.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One horizontal row of catalogue items.
 */
public class RowLayout extends LinearLayout {

	public RowLayout(Context context) {
		super(context);
	}

	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getColumnCount() {
		return MultiPageListView.columns(getContext());
	}

	public int getPagesize() {
		return MultiPageListView.pageSize(getContext());
	}
}
