package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;

/**
 * The reader's web view. It carries the state of the chapter being loaded (bookmark, anchor,
 * search, highlight and page flags read by CustomWebViewClient), exposes JavaScriptInterface to the
 * page as "TextSelection", and stores highlights and notes made from a text selection.
 *
 * Selection contract with assets/hilite.js: makeHilight() runs Hilite.makeHighlight() and
 * makeNote() runs Hilite.makeNote(); each reads the current selection and answers with
 * TextSelection.addHighLightToDatabase(range, text) or addNoteToDatabase(range, text, noteid).
 * The row is then stored and marked on the page with Hilite.applyHighlightFromXpath /
 * applyNoteFromXpath(range, "dt" + id, color).
 */
public class CustomWebView extends WebView {

	public boolean isbookmark = false;
	public boolean isprevious = false;
	public boolean isSearch = false;
	public boolean isanchorLink = false;
	public boolean isHighlightLink = false;
	public boolean pagenavigation = false;
	public boolean ontouch = false;
	public String percentage = "";
	public String anchortag;
	public String search_word;
	public String highlighttag;
	public String highlight_class;
	public int pagetonavigate = 0;

	// The same codes are the colour filter tags of the notebook (TabHeaderFooterView).
	public String color_code1 = "#dfbdf9";
	public String color_code2 = "#78b4f3";
	public String color_code3 = "#91ec88";
	public String color_code4 = "#ffff55";
	public String color_code5 = "#ff5b3b";
	public String color_underline = "underline";
	public int selected_highlight_color = 1;
	public String highlight_color = color_code1;

	private JavaScriptInterface jsi;
	private CustomWebViewClient mWebViewClient;
	private String mPendingNote;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		jsi = new JavaScriptInterface(this, context);
		addJavascriptInterface(jsi, jsi.getInterfaceName());
		mWebViewClient = new CustomWebViewClient(context, SecurityProvider.getSecurityModule(context, Constants.SWITCHCONSTANT));
		setWebViewClient(mWebViewClient);
	}

	public JavaScriptInterface getJavaScriptInterface() {
		return jsi;
	}

	public CustomWebViewClient getCustomWebViewClient() {
		return mWebViewClient;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return super.startActionMode(selectionCallback());
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return super.startActionMode(selectionCallback(), type);
	}

	private ActionMode.Callback selectionCallback() {
		EPUPReader reader = (EPUPReader) getContext();
		WebViewActionMode actionMode = new WebViewActionMode(reader);
		reader.mWebViewFragment.myactioncallback = actionMode;
		return actionMode;
	}

	/** Highlights the current selection in the chosen colour. */
	public void makeHilight() {
		JavaScriptInterface.loadJavascript("Hilite.makeHighlight();", this);
	}

	/** Makes a note with the given text on the current selection. */
	public void makeNote(String noteText) {
		mPendingNote = noteText;
		JavaScriptInterface.loadJavascript("Hilite.makeNote();", this);
	}

	/** Called from JavaScript with the selection to highlight. */
	public void updateHighlightFromJavascript(String range, String text) {
		storeSelection(1, range, text, null);
	}

	/** Called from JavaScript with the selection to attach the pending note to. */
	public void updateNoteFromJavaScript(String range, String text, String noteid) {
		storeSelection(2, range, text, mPendingNote);
		mPendingNote = null;
	}

	private void storeSelection(int type, String range, String text, String notes) {
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem item = new EpubSelectionItem();
		item.setSelectionType(type);
		item.setSelectionColor(highlight_color);
		item.setSelectionRange(range);
		item.setSelectionDisplayText(text);
		item.setSelectionNotes(notes);
		TOCItem toc = manager.getTocItem();
		if (toc != null) {
			item.setSelectionDisplayTitle(toc.getTitle());
		}
		item.setOpfId(manager.getOpfId());
		item.setBookId(manager.getShelfItem().getId());
		item.setSelectionCreationDate(new Date().getTime() + "");
		item.setStatus(1);
		item.setServerId(0);
		item.setUpdated(false);
		int id = manager.addEpubSelection(item);
		item.setSelectionId(id);
		item.setPageTag("dt" + id);
		manager.updateEpubSelection(item);
		highlight_class = "dt" + id;
		String apply = (type == 2 ? "Hilite.applyNoteFromXpath('" : "Hilite.applyHighlightFromXpath('")
				+ escape(range) + "','" + highlight_class + "','" + escape(highlight_color) + "');";
		JavaScriptInterface.loadJavascript(apply, this);
	}

	/** Stores a new colour for the highlight or note with the given class ("dt" + id). */
	public void updateHighlight(String cls, String color) {
		EPUBManager manager = EPUBManager.getInstance();
		EpubSelectionItem item = manager.getEpubSelectionItem(
				com.zendanor.client.android.bookstore.reader.activity.HighlightAndNotesUIHelper.getHighlightNoteId(cls));
		if (item != null) {
			item.setSelectionColor(color);
			if (item.getServerId() > 0) {
				item.setUpdated(false);
			}
			manager.updateEpubSelection(item);
		}
	}

	/**
	 * Removes the highlight or note with the given class: rows the server knows are marked
	 * deleted (status 0) for the next sync, others are deleted.
	 */
	public void removeHighlight(String cls) {
		EPUBManager manager = EPUBManager.getInstance();
		Integer id = com.zendanor.client.android.bookstore.reader.activity.HighlightAndNotesUIHelper.getHighlightNoteId(cls);
		EpubSelectionItem item = manager.getEpubSelectionItem(id);
		if (item == null) {
			return;
		}
		if (item.getServerId() > 0) {
			item.setStatus(0);
			item.setUpdated(false);
			manager.updateEpubSelection(item);
		} else {
			manager.deleteEpubSelectionItem(id);
		}
	}

	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
}
