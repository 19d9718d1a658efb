/*
 * Lists a book's highlights and, when one is tapped, sends its location to a static
 * EpubSelectionListener and finishes. The book id comes from the intent extra "bookid", and the
 * adapter is rebuilt on every resume. The listener is shared by all instances, set through
 * setEpubSelectionListener, and also receives delete calls forwarded by onDelete.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;

/*
 * This class is used to show highlight list in highlight tab view
 */

public class HighlightActivity extends Activity {

	private TextView bookmark_head;
	public List<EpubSelectionItem> hselection_list;
	private String bookid;
	public HighlightAdapter h_adapter;
	private Button btnEdit;
	public TabHeaderFooterView buttons;
	private boolean mShowIcon = false;
	public ListView mList;
	EPUPReader reader;
	private int mEditButtonClicked = -1;
	public boolean edit = false;
	/**
	 * Must be set before use: a tap with no listener does nothing, and onDelete calls it without a
	 * null check.
	 */
	private static EpubSelectionListener mEpubSelectionListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_hilitelist);
		mList = (ListView) findViewById(R.id.hlist);

	}

	public static void setEpubSelectionListener(EpubSelectionListener mListener) {
		mEpubSelectionListener = mListener;

	}


	@Override
	protected void onResume() {
		bookid = getIntent().getExtras().getString("bookid");

		// This local hides the h_adapter field, which this class never assigns.
		HighlightAdapter h_adapter = new HighlightAdapter(this, bookid);
		h_adapter.initializeHeaderFooterView();

		mList.setAdapter(h_adapter);
		mList.setClickable(true);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				EpubSelectionItem highlight_item = (EpubSelectionItem) parent.getAdapter().getItem(pos);
				// Navigating to the selected highlight
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The page tag goes under "classId" and the selection range under "selectionText";
				// "selectionType" is fixed at "1".
				hashMap.put("opfId", highlight_item.getOpfId());
				hashMap.put("classId", highlight_item.getPageTag());
				hashMap.put("selectionText", highlight_item.getSelectionRange());
				hashMap.put("selectionType", Integer.toString(1));

				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(hashMap);
					// The list closes only when a listener took the navigation; otherwise it stays
					// open.
					finishFromChild(HighlightActivity.this);
				}
			}

		});
		super.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		// When this callback is delivered, any configuration change closes the list instead of
		// redrawing it.
		finish();
	}
	public void onDelete(EpubSelectionItem item, int selectionType, String opfId){
		mEpubSelectionListener.onDelete(item,
				selectionType,
				opfId);
	}
}
