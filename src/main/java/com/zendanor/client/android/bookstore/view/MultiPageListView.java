package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

/**
 * List that shows one page of a paged adapter: rows of covers, the page size following the
 * screen (2 columns upright, 3 sideways, 2 rows), known before the first layout.
 */
public class MultiPageListView extends ListView {

	private static final int ROWS = 2;

	public MultiPageListView(Context context) {
		super(context);
	}

	public MultiPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiPageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	static int columns(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
	}

	static int pageSize(Context context) {
		return columns(context) * ROWS;
	}

	public int getPageColumnCount() {
		return columns(getContext());
	}

	public int getPageItemCount() {
		return pageSize(getContext());
	}

	/**
	 * Height of one row: the screen less its bars (title, navigator), shared by the rows.
	 */
	public int getMaxRowHeight() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int bars = (int) (150 * metrics.density);
		return Math.max((metrics.heightPixels - bars) / ROWS, (int) (120 * metrics.density));
	}
}
