/*
 * The constructor starts a load on a worker thread, and every later filter, search or delete
 * starts a thread of its own with the subclass's request code. Each thread message is delivered on
 * the main looper to onResult. onResult picks the thread's colour, search or main list by the
 * message code and rebuilds the rows from it. Subclasses supply the selection type, the request
 * codes, the footer lookup and, where needed, the row text. initializeHeaderFooterView must run
 * before any footer click, because onClick and setEditMode read the footer it sets.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the notebook lists (bookmarks, highlights, notes): every load, colour filter,
 * text search and delete runs as one EpubSelectionThread request, and the thread's message
 * brings its list back here. The footer's edit button shows a check box on each row; delete
 * removes the checked rows, cancel leaves edit mode.
 */
abstract class EpubSelectionAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * These are the tag keys of the seven colour swatches. A clicked view that carries a tag under
	 * any of these keys is treated as a colour filter.
	 */
	private static final int[] COLOR_KEYS = { EpubSelectionListener.VIEW_COLOR_CODE1,
			EpubSelectionListener.VIEW_COLOR_CODE2, EpubSelectionListener.VIEW_COLOR_CODE3,
			EpubSelectionListener.VIEW_COLOR_CODE4, EpubSelectionListener.VIEW_COLOR_CODE5,
			EpubSelectionListener.VIEW_COLOR_CODE6, EpubSelectionListener.VIEW_COLOR_CODE7 };

	protected Context mContext;
	private String mBookId;
	/**
	 * The request codes double as message what values: onResult compares msg.what against them to
	 * choose which of the thread's lists to read.
	 */
	private int mSelectionType, mLoadRequest, mColorRequest, mSearchRequest, mDeleteRequest;
	/**
	 * onResult replaces this list rather than changing it, and the rows' checked state lives on
	 * the items themselves.
	 */
	private List<EpubSelectionItem> mItems = new ArrayList<EpubSelectionItem>();
	private TextWatcher mSearchWatcher;
	protected TabHeaderFooterView mHeaderFooterView;
	private boolean isEditMode = false;

	EpubSelectionAdapter(Context context, String bookId, int selectionType, int loadRequest,
			int colorRequest, int searchRequest, int deleteRequest) {
		mContext = context;
		mBookId = bookId;
		mSelectionType = selectionType;
		mLoadRequest = loadRequest;
		mColorRequest = colorRequest;
		mSearchRequest = searchRequest;
		mDeleteRequest = deleteRequest;
		// The load starts before the list is attached, and its result arrives later on the main
		// looper, so getCount is 0 until then.
		newRequest(mLoadRequest).start();
	}

	/** The footer of the screen this list is shown in. */
	abstract TabHeaderFooterView findHeaderFooterView();

	public void initializeHeaderFooterView() {
		mHeaderFooterView = findHeaderFooterView();
		mHeaderFooterView.setListenerToFooterView(this);
		EditText search = (EditText) ((View) mHeaderFooterView.mEditbutton.getParent())
				.findViewById(R.id.notebook_search);
		// Removing the previous watcher first means a second call does not add a duplicate search
		// request for every keystroke.
		search.removeTextChangedListener(mSearchWatcher);
		mSearchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Every edit, including clearing the box, starts a separate search thread.
			@Override
			public void afterTextChanged(Editable s) {
				// The thread lowercases the item text only, so the query is lowercased here.
				newRequest(mSearchRequest).searchEpubSlectionItem(mSelectionType,
						s.toString().trim().toLowerCase());
			}
		};
		search.addTextChangedListener(mSearchWatcher);
	}

	/** A thread for one request; its messages come back to onResult with that thread. */
	private EpubSelectionThread newRequest(int requestType) {
		// The one-element array lets the callback, which is built before the thread exists, reach
		// the thread. Messages come only after the thread has been assigned here.
		final EpubSelectionThread[] thread = new EpubSelectionThread[1];
		thread[0] = new EpubSelectionThread(mContext, new EpubSelectionHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				onResult(msg.what, thread[0]);
				return true;
			}
		}), requestType, mBookId);
		return thread[0];
	}

	@Override
	public void onClick(View v) {
		for (int key : COLOR_KEYS) {
			// Example: a swatch tagged under VIEW_COLOR_CODE3 with "#91ec88" starts a colour
			// request for that code. The loop stops at the first key it finds.
			if (v.getTag(key) != null) {
				newRequest(mColorRequest).filterEpubSlectionItems((String) v.getTag(key));
				return;
			}
		}
		if (v == mHeaderFooterView.mEditbutton) {
			setEditMode(true);
		} else if (v == mHeaderFooterView.mDeleteButton) {
			// The thread gets a copy of the list, which stays separate from mItems even when
			// onResult later replaces mItems.
			newRequest(mDeleteRequest).removeEpubSelection(
					new ArrayList<EpubSelectionItem>(mItems), mSelectionType);
			// Edit mode ends at once, but the rows change only when the delete message brings back
			// the new list.
			setEditMode(false);
		} else if (v == mHeaderFooterView.mCancel) {
			// Cancel clears every check so that no row is still marked the next time edit mode
			// starts.
			for (EpubSelectionItem item : mItems) {
				item.setSelected(false);
			}
			setEditMode(false);
		}
	}

	private void setEditMode(boolean editMode) {
		isEditMode = editMode;
		// The footer's own flags are kept in step with the adapter's edit state.
		mHeaderFooterView.isEditMode = editMode;
		mHeaderFooterView.isCancel = !editMode;
		notifyDataSetChanged();
	}

	private void onResult(int what, EpubSelectionThread thread) {
		// What 7 only signals that the thread is busy and carries no list.
		if (what == 7) {
			return;
		}
		List<EpubSelectionItem> list;
		if (what == mColorRequest) {
			list = thread.getEpubSlectionColorList();
		} else if (what == mSearchRequest) {
			list = thread.getEpubSlectionSearchList();
		} else {
			list = thread.getEpubSlectionList();
		}
		// Example: in the notes list (type 2), a type-1 item is dropped, and so is a type-2 item
		// with status 0.
		mItems = new ArrayList<EpubSelectionItem>();
		for (EpubSelectionItem item : list) {
			// Rows deleted but not yet synced (status 0) are not shown.
			if (item.getStatus() > 0 && item.getSelectionType() == mSelectionType) {
				mItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public EpubSelectionItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The text a row shows for the item. */
	String getRowText(EpubSelectionItem item) {
		return item.getSelectionDisplayText();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.notebook_item, parent, false);
		}
		final EpubSelectionItem item = getItem(position);
		View color = convertView.findViewById(R.id.notebook_item_color);
		String colorCode = item.getSelectionColor();
		// Only codes that start with "#" are parsed. Any other value, such as "underline", leaves
		// the swatch invisible but still taking its space.
		if (colorCode != null && colorCode.startsWith("#")) {
			color.setBackgroundColor(Color.parseColor(colorCode));
			color.setVisibility(View.VISIBLE);
		} else {
			color.setVisibility(View.INVISIBLE);
		}
		((TextView) convertView.findViewById(R.id.notebook_item_text)).setText(getRowText(item));
		CheckBox check = (CheckBox) convertView.findViewById(R.id.notebook_item_check);
		// The listener is cleared before setChecked so that restoring a recycled row does not
		// write into the item the view showed before.
		check.setOnCheckedChangeListener(null);
		check.setChecked(item.getSelected());
		check.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.setSelected(isChecked);
			}
		});
		return convertView;
	}
}
