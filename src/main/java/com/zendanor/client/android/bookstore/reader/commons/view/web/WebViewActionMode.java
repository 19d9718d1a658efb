/*
 * Runs the contextual action bar that appears when text is selected in the reader's web view.
 * onCreateActionMode inflates the menu, sets the title, stores the mode and marks it enabled in
 * both the isEnable field and the mode's tag. onActionItemClicked hands the chosen item to the
 * highlight-and-notes helper. onDestroyActionMode clears the stored mode and the web view's focus.
 * finishActionMode lets other code close the bar, but only while a mode is stored and its tag
 * reads true.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;

@TargetApi(11)
public class WebViewActionMode implements ActionMode.Callback {

	private ActionMode mWebviewActionMode;
	public boolean isEnable = false;
	private EPUPReader reader;
	
	public WebViewActionMode(EPUPReader reader) {
		this.reader = reader;
		Display mDisplay = this.reader.getWindowManager().getDefaultDisplay();
		mDisplay.getWidth();
		mDisplay.getHeight();
		// The helper reference is copied once, so the reader's mHighlightAndNotesHelper must
		// already be set when this object is built; a later assignment on the reader is not seen
		// here.
		mHighlightAndNotesHelper = this.reader.mHighlightAndNotesHelper;
	}

	com.zendanor.client.android.bookstore.reader.activity.HighlightAndNotesUIHelper mHighlightAndNotesHelper;

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		System.out.println("Inside OnonDestroyActionMode ");
		mWebviewActionMode = null;
		reader.mWebViewFragment.mWebview.clearFocus();
		isEnable = false;
		// The tag mirrors isEnable, so code still holding this mode reads false once it is
		// destroyed.
		mode.setTag(isEnable);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		System.out.println("Inside onCreateActionMode ");
		isEnable = true;
		// The tag is set before the mode is stored, so finishActionMode never unboxes a null tag.
		mode.setTag(isEnable); 
		mode.setTitle(reader.getResources().getString(R.string.text_selection));
		mWebviewActionMode = mode;
		MenuInflater inflater = reader.getMenuInflater();
		inflater.inflate(R.menu.webview_action_menu, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try {
			int itemId = item.getItemId();
			if (itemId == R.id.color_icon) {
                // The selection is highlighted first, and then the colour popup opens so a colour
                // can be chosen.
                reader.mWebViewFragment.mWebview.makeHilight();
                mHighlightAndNotesHelper.colorPopupMenu(null);

			} else if (itemId == R.id.action2) {
                mHighlightAndNotesHelper.noteDisplay(null);
			} 
			// Before KitKat (and except on Amazon devices) the action mode is closed after an item click
			if (!hasKitkat() && !Build.MANUFACTURER.equals("Amazon")) {
				mode.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void finishActionMode() {
		if (mWebviewActionMode != null) {
			// This local shadows the field and reads the flag from the mode's own tag.
			Boolean isEnable = (Boolean) mWebviewActionMode.getTag();
			if (isEnable) {
				mWebviewActionMode.finish();
			}
		}
	}
	
	@TargetApi(19)
	public static boolean hasKitkat() {
		// KitKat is API level 19.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
