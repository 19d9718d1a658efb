/*
 * Sets up the shared selection list for notes with their request codes and finds the footer as the
 * parent of the notes list view. Each row shows the selected text with the note on a second line.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

/**
 * The book's notes (selection type 2), newest first; thread requests 6 (load), 8 (colour),
 * 10 (search) and 12 (delete).
 */
public class NotesAdapter extends EpubSelectionAdapter {

	public NotesAdapter(Context context, String bookId) {
		super(context, bookId, 2, 6, 8, 10, 12);
	}

	@Override
	TabHeaderFooterView findHeaderFooterView() {
		return new TabHeaderFooterView((View) ((Activity) mContext).findViewById(R.id.notes_list)
				.getParent());
	}

	@Override
	String getRowText(EpubSelectionItem item) {
		// Example: text "a line" with note "check" shows as two lines. A null note prints as
		// "null", because string concatenation writes null that way.
		return item.getSelectionDisplayText() + "\n" + item.getSelectionNotes();
	}
}
