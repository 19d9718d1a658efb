package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.HashMap;

/**
 * Told by the notebook lists when the reader should move to a selection or a TOC entry, or drop
 * the page mark of a deleted selection. The VIEW_* values are the tag keys of the notebook footer
 * controls; View.setTag(int, Object) needs resource ids as keys.
 */
public interface EpubSelectionListener {

	int VIEW_COLOR_CODE1 = R.id.view_color_code1;
	int VIEW_COLOR_CODE2 = R.id.view_color_code2;
	int VIEW_COLOR_CODE3 = R.id.view_color_code3;
	int VIEW_COLOR_CODE4 = R.id.view_color_code4;
	int VIEW_COLOR_CODE5 = R.id.view_color_code5;
	int VIEW_COLOR_CODE6 = R.id.view_color_code6;
	int VIEW_COLOR_CODE7 = R.id.view_color_code7;
	int VIEW_EDIT_BUTTON = R.id.view_edit_button;
	int VIEW_DELETE_BUTTON = R.id.view_delete_button;
	int VIEW_CANCEL_BUTTON = R.id.view_cancel_button;

	void onNavigate(HashMap<String, String> hashmap);

	void onDelete(EpubSelectionItem item, int selectionType, String opfId);

	void onNavigateTOC(TOCItem toc);
}
