/*
 * Renders the table of contents as a flat list of text rows, each shifted right by its level, with
 * the row at the selected position tinted. setSelectedPos changes that position and redraws the
 * list.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

/**
 * Rows of the table of contents: each title indented by its level; the selected row is marked.
 */
public class TOCAdapter extends BaseAdapter {

	private Context mContext;
	private List<TOCItem> mItems;
	/**
	 * -1 means no row is selected, since no position can equal it.
	 */
	private int mSelectedPos = -1;

	public TOCAdapter(Context context, List<TOCItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPos(int position) {
		mSelectedPos = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(mContext).inflate(R.layout.toc_item, parent, false);
		}
		TOCItem item = mItems.get(position);
		float density = mContext.getResources().getDisplayMetrics().density;
		// Example: at density 2, a level-2 item gets 16×2×2 = 64 px of indent on top of the 8×2 =
		// 16 px base, for 80 px of left padding. Negative levels count as 0.
		int indent = (int) (16 * density * Math.max(0, item.getLevel()));
		// Only the left padding changes; the other sides are kept from the layout or the recycled
		// row.
		row.setPadding((int) (8 * density) + indent, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		row.setText(item.getTitle());
		// Both colours are set on every call so that a recycled row does not keep the selected
		// tint.
		row.setBackgroundColor(position == mSelectedPos
				? mContext.getResources().getColor(R.color.reader_selected_row)
				: mContext.getResources().getColor(R.color.White));
		return row;
	}
}
