/*
 * Fragment that shows the current book's table of contents and passes the tapped entry to a
 * listener kept in a static field. The root view is inflated in onCreateView, and onResume then
 * builds the list from the static EPUBManager.items, so onResume relies on onCreateView having run
 * first. A tap looks up the TOCItem, sends it to the listener if one has been set, marks the row
 * as selected, and finishes the host activity. Any code that sets the listener through the static
 * setter affects every instance of this fragment.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.TOCItem;

/**
 * @classname: TOCFragment.
 * 
 * @see: To Show Table Content on slider that can be slide from Left or Right.
 */
public class TOCFragment extends Fragment {

	private View mRootView;
	ServiceClient client;
	TOCAdapter adapter;
	/**
	 * This is a static field, so it is shared by every instance. While it is null, a tap only
	 * marks the row and closes the host activity.
	 */
	private static EpubSelectionListener mEpubSelectionListener;
	private EPUBManager epubManager;
	private int mChapterIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.toc, container, false);
		client = BookstoreClient.getInstance(getActivity());

		System.err.println("Inside TOCFragment" + " " + "chapterIndex =" + " "
				+ mChapterIndex);

		return mRootView;
	}

	public static void setEpubSelectionListener(
			EpubSelectionListener mListener) {
		mEpubSelectionListener = mListener;
	}

	@Override
	public void onResume() {
		// The adapter is rebuilt on every resume, so the list shows whatever EPUBManager.items
		// holds at that moment.
		ListView listView = (ListView) mRootView.findViewById(R.id.toc_list);
		adapter = new TOCAdapter(getActivity(), EPUBManager.items);
		listView.setAdapter(adapter);

		epubManager = EPUBManager.getInstance();
		epubManager.getTocItem();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read from the adapter by the clicked position, so it matches the row
				// the user saw.
				TOCItem tocItem = (TOCItem) adapter.getItem(position);

				// Navigation happens only if setEpubSelectionListener was called earlier with a
				// non-null listener.
				if (null != mEpubSelectionListener) {
					mEpubSelectionListener.onNavigateTOC(tocItem);
				}

				adapter.setSelectedPos(position);

				// The host activity is finished after the listener is notified, so any navigation
				// it starts comes first.
				getActivity().finish();
			}
		});

		super.onResume();
	}

}
