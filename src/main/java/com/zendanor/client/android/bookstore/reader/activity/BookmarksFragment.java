/*
 * Lists the bookmarks of one book and turns a tapped bookmark into a navigation request. The book
 * id comes from the "bookid" argument and feeds a BookmarksAdapter. A tap packs the item's opf id,
 * selection range, selection type and selection id as strings into a map, hands it to the
 * statically registered listener, then finishes the hosting activity. The header/footer view built
 * from the layout sits in a static field so other classes can reach it.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarksFragment extends Fragment{
	
	/**
	 * Static, so one listener serves every instance and a later setEpubSelectionListener call
	 * replaces it; with no listener set, a tap skips navigation but still closes the activity.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	
	/**
	 * Replaced on every onCreateView and null before the first, so getHeaderFooterView returns the
	 * view of the most recently created instance.
	 */
	private static TabHeaderFooterView mHeaderFooterView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
		View rootView = inflater.inflate(R.layout.tab_book_marklist, container, false);
		mHeaderFooterView = new TabHeaderFooterView(rootView);
		ListView listView = (ListView)rootView.findViewById(R.id.btitle);
		// The fragment must be created with an arguments bundle; without one getArguments returns
		// null and view creation fails.
		String bookId = getArguments().getString("bookid");
		BookmarksAdapter bookadapter = new BookmarksAdapter(getActivity(), bookId);
		listView.setAdapter(bookadapter);

		bookadapter.initializeHeaderFooterView();
		listView.setClickable(true);
		
		bookadapter.initializeHeaderFooterView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpubSelectionItem bookmark_item = (EpubSelectionItem) parent.getAdapter().getItem(position);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("opfId", bookmark_item.getOpfId());
				hashMap.put("selectionPercentage", bookmark_item.getSelectionRange());
				// 3 is the bookmark selection type
				hashMap.put("selectionType", Integer.toString(3));
				hashMap.put("classId", Integer.toString(bookmark_item.getSelectionId()));
				if(mEpubSelectionListener != null){
					mEpubSelectionListener.onNavigate(hashMap);
				}
				getActivity().finish();
			}
			
		});
		return rootView;
	}

	@Override
	public void onResume() {
		// Relies on onCreateView having set mHeaderFooterView, which the fragment lifecycle runs
		// before onResume.
		mHeaderFooterView.bookmarkCheck(true);
		super.onResume();
	}
	
	public static void setEpubSelectionListener(EpubSelectionListener mListener){
		mEpubSelectionListener = mListener;
	}
	public static TabHeaderFooterView getHeaderFooterView() {
		return mHeaderFooterView;
	}
}
