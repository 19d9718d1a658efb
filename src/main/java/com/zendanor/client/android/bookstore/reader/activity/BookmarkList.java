/*
 * Shows the bookmarks of one book and passes the one the user picks to the reader. The book id and
 * title come from the launching intent's extras, and each onResume builds a new BookmarksAdapter
 * for that id. Tapping a row packs the bookmark's opf id and selection range into a map and hands
 * it to the static EpubSelectionListener, which must be registered through
 * setEpubSelectionListener first. Deletes are forwarded to that same listener.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class BookmarkList extends Activity {
	private int mEditButtonClicked = -1;
	private Button btnEdit;
	public ListView mList;
	private String bookid;
	private boolean mShowIcon = false;
	BookmarksAdapter adapter;
	/**
	 * Static, so one listener serves every instance and stays registered after an activity is
	 * gone, until it is replaced.
	 */
	private static EpubSelectionListener mEpubSelectionListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_book_marklist);

		mList = (ListView) findViewById(R.id.btitle);

		Bundle extras = getIntent().getExtras();
		// Throws NullPointerException if the launching intent carries no extras.
		bookid = extras.getString("bookid");
		
		setTitle((extras.getString("bookname")));
	}

	/**
	 * @param expandedPosition
	 *            -> indicates the altered Item position in the data set.
	 * @param listView
	 * @return index of the visible child showing that position, or -1 if it is not on screen
	 */
	int findCurrentPosition(final int expandedPosition, final ListView listView) {
		// Converts a data position into a child index: with 1 header, first visible position 3 and
		// desired position 7, the index is 7 - (3 - 1) = 5; if only 4 children are on screen, the
		// result is -1.
		int desiredPosition = expandedPosition;
		int headerViewCounts = listView.getHeaderViewsCount();
		int firstItemOfList = listView.getFirstVisiblePosition()
				- headerViewCounts;

		String TAG = "BookmarkActivity";
		int indexInChildList = desiredPosition - firstItemOfList;
		if (indexInChildList < 0
				|| indexInChildList >= listView.getChildCount()) {
			Log.w(TAG,
					"Unable to get view for desired position, because it's not being displayed on screen.");
			indexInChildList = -1;
		}
		return indexInChildList;
	}

	/**
	 * Returns the chapter id and percentage to the caller through onActivityResult, under the
	 * "chapter_id" and "percentage" keys.
	 */
	void goTo(String chapterid, String per) {

		Intent intent = new Intent();
		intent.putExtra("chapter_id", chapterid);
		intent.putExtra("percentage", per);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		// Builds a new adapter on every resume, so bookmarks added or removed elsewhere appear
		// when the list comes back.
		bookid = getIntent().getExtras().getString("bookid");
		System.out.println("book id" + bookid);
		BookmarksAdapter bookadapter = new BookmarksAdapter(this, bookid);
		mList.setAdapter(bookadapter);
		bookadapter.initializeHeaderFooterView();
		mList.setClickable(true);
		bookadapter.initializeHeaderFooterView();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Toast.makeText(getApplicationContext(), "BookmarkList",
						Toast.LENGTH_LONG).show();
				EpubSelectionItem bookmark_item = (EpubSelectionItem) parent
						.getAdapter().getItem(position);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("opfId", bookmark_item.getOpfId());
				hashMap.put("selectionPercentage", bookmark_item.getSelectionRange());
				// Every value in the map is a String, including the selection type, which is sent
				// as "3".
				hashMap.put("selectionType", Integer.toString(3));
				// With no listener registered, a tap only shows the toast and the list stays open.
				if(mEpubSelectionListener != null){			
					mEpubSelectionListener.onNavigate(hashMap);
					finishFromChild(BookmarkList.this);
				}				
			}
		});
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (Logger.isDebugLevel()) {
			Log.i("BookmarkActivity", "onPause is called");
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (Logger.isDebugLevel()) {
			Log.i("BookmarkActivity", "onStop is called");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public static void setEpubSelectionListener(
			EpubSelectionListener mListener) {
		mEpubSelectionListener = mListener;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// A configuration change closes the list instead of rebuilding it.
		finish();
    }
	
	 public void onDelete(EpubSelectionItem item ,int selectionType, String opfId){
	    	// There is no null check here, so calling this before a listener is registered throws
	    	// NullPointerException.
	    	mEpubSelectionListener.onDelete(item, selectionType, opfId);
	    }
}
