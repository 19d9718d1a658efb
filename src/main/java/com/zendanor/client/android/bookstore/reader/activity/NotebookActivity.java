package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.HighlightAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.NotesAdapter;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;

/**
 * The reader's notebook, started with extra "bookid": tabs for the table of contents and the
 * bookmarks (fragments) and for the highlight and note lists. A pick goes to the static selection
 * listener and closes the screen; deletes made by the lists' threads are handed on through
 * onDelete so the reader drops their page marks.
 */
public class NotebookActivity extends FragmentActivity implements View.OnClickListener {

	private static EpubSelectionListener mEpubSelectionListener;
	private String bookid;
	private View mFragmentContainer;
	private ViewGroup mListContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notebook_screen);
		bookid = getIntent().getExtras().getString("bookid");
		setTitle(getIntent().getExtras().getString("bookname"));
		mFragmentContainer = findViewById(R.id.notebook_fragment_container);
		mListContainer = (ViewGroup) findViewById(R.id.notebook_list_container);
		findViewById(R.id.notebook_tab_toc).setOnClickListener(this);
		findViewById(R.id.notebook_tab_bookmarks).setOnClickListener(this);
		findViewById(R.id.notebook_tab_highlights).setOnClickListener(this);
		findViewById(R.id.notebook_tab_notes).setOnClickListener(this);
		if (savedInstanceState == null) {
			showFragment(new TOCFragment());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notebook_tab_toc) {
			showFragment(new TOCFragment());
		} else if (v.getId() == R.id.notebook_tab_bookmarks) {
			Fragment fragment = new BookmarksFragment();
			Bundle args = new Bundle();
			args.putString("bookid", bookid);
			fragment.setArguments(args);
			showFragment(fragment);
		} else if (v.getId() == R.id.notebook_tab_highlights) {
			showList(R.layout.tab_hilitelist, R.id.hlist, 1);
		} else if (v.getId() == R.id.notebook_tab_notes) {
			showList(R.layout.tab_notelist, R.id.notes_list, 2);
		}
	}

	private void showFragment(Fragment fragment) {
		mListContainer.removeAllViews();
		mListContainer.setVisibility(View.GONE);
		mFragmentContainer.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.notebook_fragment_container, fragment).commit();
	}

	/**
	 * Shows the highlight (type 1) or note (type 2) list with its adapter, built with this
	 * activity so the adapter's threads can hand deletes to onDelete.
	 */
	private void showList(int layout, int listId, final int selectionType) {
		mFragmentContainer.setVisibility(View.GONE);
		mListContainer.removeAllViews();
		mListContainer.setVisibility(View.VISIBLE);
		getLayoutInflater().inflate(layout, mListContainer, true);
		ListView list = (ListView) mListContainer.findViewById(listId);
		if (selectionType == 1) {
			HighlightAdapter adapter = new HighlightAdapter(this, bookid);
			adapter.initializeHeaderFooterView();
			list.setAdapter(adapter);
		} else {
			NotesAdapter adapter = new NotesAdapter(this, bookid);
			adapter.initializeHeaderFooterView();
			list.setAdapter(adapter);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EpubSelectionItem item = (EpubSelectionItem) parent.getAdapter()
						.getItem(position);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("opfId", item.getOpfId());
				hashMap.put("classId", item.getPageTag());
				hashMap.put("selectionText", item.getSelectionRange());
				hashMap.put("selectionType", Integer.toString(selectionType));
				if (mEpubSelectionListener != null) {
					mEpubSelectionListener.onNavigate(hashMap);
				}
				finish();
			}
		});
	}

	public static void setEpubSelectionListener(EpubSelectionListener mListener) {
		mEpubSelectionListener = mListener;
	}

	/**
	 * Called on the list thread for every deleted selection.
	 */
	public void onDelete(EpubSelectionItem item, int selectionType, String opfId) {
		mEpubSelectionListener.onDelete(item, selectionType, opfId);
	}
}
