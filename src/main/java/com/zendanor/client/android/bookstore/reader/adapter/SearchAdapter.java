/*
 * Shows search results, one row per chapter with its hit count, reading directly from the list
 * passed in. Row views are inflated once and then reused.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

/**
 * Rows of the book search: chapter name and number of hits.
 */
public class SearchAdapter extends BaseAdapter {

	private ArrayList<SearchData> mData;

	public SearchAdapter(ArrayList<SearchData> data) {
		// The list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SearchData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_item, parent, false);
		}
		SearchData data = getItem(position);
		((TextView) convertView.findViewById(R.id.search_item_chapter)).setText(data.getChapterName());
		((TextView) convertView.findViewById(R.id.search_item_count)).setText(String.valueOf(data.getCount()));
		return convertView;
	}
}
