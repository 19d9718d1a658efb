/*
 * Lists the saved notes of the book whose id arrives in the bookid extra, and on a tap hands the
 * note's location to a statically held listener and closes. The listener must be set through
 * setEpubSelectionListener before the list is used; it is shared by every instance and also
 * receives deletions.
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
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

public class NoteActivity extends Activity {
	public ListView mList;
	private NotesAdapter N_adapter;
	private TextView bookmark_head;
	private Button btnEdit;
	private String bookid;
	private static EpubSelectionListener mEpubSelectionListener;
	private boolean mShowIcon = false;
	private int mEditButtonClicked = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_notelist);
		mList = (ListView) findViewById(R.id.notes_list);
	}

	@Override
	protected void onResume() {
		// The adapter is rebuilt on each resume, so the list is reloaded whenever the screen
		// returns; a missing extras bundle throws here.
		bookid = this.getIntent().getExtras().getString("bookid");
		NotesAdapter n_adapter = new NotesAdapter(this, bookid);
		mList.setAdapter(n_adapter);
		mList.setClickable(true);
		n_adapter.initializeHeaderFooterView();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EpubSelectionItem note_item = (EpubSelectionItem) parent
						.getAdapter().getItem(position);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("opfId", note_item.getOpfId());
				hashMap.put("classId", note_item.getPageTag());
				hashMap.put("selectionText", note_item.getSelectionRange());
				// selection type of notes
				hashMap.put("selectionType",
						Integer.toString(2));
				// Without a listener the tap is ignored and the screen stays open.
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(hashMap);
					finishFromChild(NoteActivity.this);
				}
			}
		});
		super.onResume();
	}

	public static void setEpubSelectionListener(EpubSelectionListener mListener) {
		mEpubSelectionListener = mListener;
	}

	/**
	 * When a configuration change is delivered here instead of the activity being recreated, the
	 * activity closes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug(getClass(), "onConfigurationChanged::");
		super.onConfigurationChanged(newConfig);
		this.finish();
	}

	/**
	 * Forwarded without a null check, so the listener must already be set.
	 */
	public void onDelete(EpubSelectionItem item, int selectionType, String opfId) {
		mEpubSelectionListener.onDelete(item, selectionType, opfId);
	}

}
