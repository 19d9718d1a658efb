/*
 * createView builds a new EPUBReaderFragment for the starting chapter and registers it as the
 * selection listener of the contents, bookmark, highlight, note and notebook screens, so what they
 * pick reaches the web view. Touches feed a GestureDetector whose listener depends on the reader
 * mode, and taps, swipes and menu items drive the fragment and the action bar. Preferences keep an
 * auto-open record: onResume writes the book and chapter, onPause adds the chapter and progress,
 * and onBackPressed clears all three before the offline sync.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.Date;

/**
 * The EPUB reader screen. It hosts EPUBReaderFragment (the web view) in the view webview_layout,
 * turns touches into reading gestures, and runs the reader menu: table of contents and notebook,
 * bookmark, search, settings and go to.
 */
public class EPUPReader extends ReaderBase implements View.OnTouchListener {

	/**
	 * Id passed to showDialog by the go-to menu item and built in onCreateDialog.
	 */
	private static final int DIALOG_GOTO = 3;
	/**
	 * The reader mode that setReaderNavigation switches to for the double page layout.
	 */
	private static final int READER_LANDSCAPE_PAGE_MODE = 3;
	/**
	 * The stored layout setting that asks for the double page layout.
	 */
	private static final int DOUBLE_PAGE_LAYOUT = 4;

	/**
	 * Rebuilt in every createView. The rest of the screen reaches the web view, bookmark util,
	 * page number view and action callback through it.
	 */
	public EPUBReaderFragment mWebViewFragment;
	public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	public Dialog gotoDialog;
	/**
	 * Null until setReaderNavigation runs; setGestureDetector fills it on first use.
	 */
	private GestureDetector.OnGestureListener mNavigationListener;
	/**
	 * The page count task started here, kept so onBackPressed can cancel it.
	 */
	private BookPageCount mBookPageCount;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.epub_reader_main);
		// A fresh fragment for every reader screen; it reads this field while its view is built.
		EPUBReaderFragment.mFragment = null;
		// The fragment opens at the chapter index the base class supplies.
		mWebViewFragment = EPUBReaderFragment.createInstance(getChapterIndex());
		// These setters are static, so each registration replaces the previous reader's fragment
		// with this one.
		TOCFragment.setEpubSelectionListener(mWebViewFragment);
		BookmarksFragment.setEpubSelectionListener(mWebViewFragment);
		BookmarkList.setEpubSelectionListener(mWebViewFragment);
		HighlightActivity.setEpubSelectionListener(mWebViewFragment);
		NoteActivity.setEpubSelectionListener(mWebViewFragment);
		NotebookActivity.setEpubSelectionListener(mWebViewFragment);
		getFragmentManager().beginTransaction()
				.replace(R.id.webview_layout, mWebViewFragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Copied from the fragment each time the screen starts, so the field follows the
		// fragment's current helper.
		mHighlightAndNotesHelper = mWebViewFragment.mHighlightAndNotesHelper;
	}

	/**
	 * While a book is open the store reopens it on its next start.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(this);
		// The book id is always written; the chapter is written only once a spine item is known.
		prefs.setReaderAutoPageOpen(mBookItem.getId());
		if (mSpineItem != null) {
			prefs.setReaderAutoPageChapter(mSpineItem.getIdref());
		}
	}

	@Override
	protected void onPause() {
		// Skipped while finishing: onBackPressed has already cleared the auto-open record, and
		// this keeps it from being written back. It is also skipped until the fragment has a
		// bookmark util.
		if (!isFinishing() && mWebViewFragment.mEpubBookmarkUtil != null) {
			GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(this);
			prefs.setReaderAutoPageChapter(manager.getOpfId());
			prefs.setReaderAutoPagePercent(lastProgressPercent());
		}
		super.onPause();
	}

	/**
	 * Closing the book stops the background work, clears the auto-open and sends the book's local
	 * bookmark and highlight changes to the server.
	 */
	@Override
	public void onBackPressed() {
		if (mBookPageCount != null) {
			// cancel(true) also interrupts the task if it is running.
			mBookPageCount.cancel(true);
		}
		if (mWebViewFragment.mWebview != null) {
			mWebViewFragment.mWebview.getCustomWebViewClient().cancelHighlightTaskOnBack();
		}
		resetautoPageToNull();
		// The sync is started before super.onBackPressed closes the screen.
		BookstoreClient.getInstance(this).syncOfflineServices(mBookItem);
		super.onBackPressed();
	}

	public void resetautoPageToNull() {
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(this);
		prefs.setReaderAutoPageOpen(null);
		prefs.setReaderAutoPageChapter(null);
		prefs.setReaderAutoPagePercent(null);
	}

	/**
	 * Mode 1 reads by vertical scrolling, modes 2 and 3 by pages. A book saved with the double page
	 * layout opens in mode 3, in landscape.
	 */
	public void setReaderNavigation() {
		// Example: reader mode 2 with layout setting 4 becomes mode 3, and the screen is locked to
		// landscape.
		if (manager.getReaderMode() == 2
				&& GoogleVersionPreferences.getGoogleAppVersion(this)
						.getEpubLayoutSetting(mBookItem.getId()) == DOUBLE_PAGE_LAYOUT) {
			manager.setReaderMode(READER_LANDSCAPE_PAGE_MODE);
			manager.setReaderNavigation(READER_LANDSCAPE_PAGE_MODE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (manager.getReaderMode() == 1) {
			// The activity itself is the listener in mode 1. The cast in setGestureDetector needs
			// whichever listener is chosen to also handle double taps.
			mNavigationListener = this;
		} else {
			mNavigationListener = new HorizontalNavigation(this);
		}
	}

	public void setGestureDetector() {
		if (mNavigationListener == null) {
			setReaderNavigation();
		}
		// A new detector is built on every call, bound to the current listener.
		detector = new GestureDetector(this, mNavigationListener);
		detector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) mNavigationListener);
	}

	/**
	 * Gestures are read on the side; the web view still gets every touch to scroll and select.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records the touched view for the base class before the gesture is read.
		onTouchView = v;
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		// Returning false lets the web view go on handling the same touch.
		return false;
	}

	public void setSystemUIChangeListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// Any change of the system bars refreshes the menu, which in turn
						// refreshes the page number.
						ActivityCompat.invalidateOptionsMenu(EPUPReader.this);
					}
				});
	}

	public void hideSystemUI() {
		// Immersive sticky: a swipe brings the bars back for a while without giving up full
		// screen.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void dissmissSystemUIForSwipe() {
		// Only acts while the action bar is visible.
		if (getActionBar().isShowing()) {
			hideActionBarWithActionMode();
		}
	}

	public void hideActionBarWithActionMode() {
		// Any text-selection action mode is finished first, before the bar hides.
		if (mWebViewFragment.myactioncallback != null) {
			mWebViewFragment.myactioncallback.finishActionMode();
		}
		getActionBar().hide();
		hideSystemUI();
	}

	public void showOrHideActionBarWithActionMode() {
		ActionBar actionBar = getActionBar();
		if (actionBar.isShowing()) {
			hideActionBarWithActionMode();
		} else {
			// The system bars come back before the action bar, and the menu is refreshed so the
			// page number is current.
			showSystemUI();
			actionBar.show();
			ActivityCompat.invalidateOptionsMenu(this);
		}
	}

	/**
	 * Keeps the reading position for the reload that follows a change of layout.
	 */
	public void setLastConfiguration() {
		// The percent is taken from the fragment before the layout changes.
		percentage = lastProgressPercent();
		isbookmark = true;
	}

	public void init() {
		mWebViewFragment.init();
	}

	public void startActivityWithAnimation(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
	}

	public void onLoadPageFinished(String opfId, String bookId, float totalContentLength,
			float singleContentLength) {
		// The fragment handles the loaded page first, so the page number shown after it is the new
		// one.
		mWebViewFragment.onLoadPageFinished(opfId, bookId, totalContentLength, singleContentLength);
		showPageNumber();
	}

	/** Page turns refresh the menu: the page number follows them here. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		showPageNumber();
		return super.onPrepareOptionsMenu(menu);
	}

	private void showPageNumber() {
		// Scrolling mode (1) shows no page number. Example: current page 4 (counted from 0) of a
		// 12-page chapter shows "5 / 12".
		if (manager.getReaderMode() != 1 && mWebViewFragment.mPageNoView != null) {
			mWebViewFragment.mPageNoView.setText((manager.getCurrentpage() + 1) + " / "
					+ manager.getChapterPageCount());
		}
	}

	@Override
	public void startBookPageCount() {
		// The static isrunning flag keeps a second count from starting while one is in progress.
		if (!BookPageCount.isrunning) {
			mBookPageCount = new BookPageCount(this);
			mBookPageCount.execute();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_GOTO) {
			// Scrolling mode gets GoToDialog; the page modes get HorizontalGoToDialog.
			if (manager.getReaderMode() == 1) {
				gotoDialog = new GoToDialog(this);
			} else {
				gotoDialog = new HorizontalGoToDialog(this);
			}
			return gotoDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.reader_menu_toc) {
			// The contents item opens the notebook screen with the book's id and name.
			Intent intent = new Intent(this, NotebookActivity.class);
			intent.putExtra("bookid", mBookItem.getId());
			intent.putExtra("bookname", mBookItem.getName());
			startActivityWithAnimation(intent);
		} else if (itemId == R.id.reader_menu_bookmark) {
			toggleBookmark();
		} else if (itemId == R.id.reader_menu_search) {
			new SearchDialog(this).show();
		} else if (itemId == R.id.reader_menu_settings) {
			// The settings popup is placed at the top right, just below the action bar.
			View settingsView = LayoutInflater.from(this).inflate(R.layout.fonts, null);
			new EpubSettingsWindow(this, settingsView).showAtLocation(
					getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0,
					getActionBar().getHeight());
		} else if (itemId == R.id.reader_menu_goto) {
			showDialog(DIALOG_GOTO);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Adds a bookmark for the page on screen, or removes the one it has. The page label and the
	 * stored fraction come from getBookMarkPercent ("fraction@page").
	 */
	private void toggleBookmark() {
		String percentWebview = getBookMarkPercent();
		// With no position from the fragment, nothing is added or removed.
		if (percentWebview == null) {
			return;
		}
		// Example: "0.35@12" gives the label "Page 12" and the selection range "0.35".
		int at = percentWebview.indexOf("@");
		String page = "Page " + percentWebview.substring(at + 1);
		if (mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked(page)) {
			mWebViewFragment.removeBookmark(page, null);
		} else {
			EpubSelectionItem item = new EpubSelectionItem();
			// 3 is the selection type this method gives page bookmarks.
			item.setSelectionType(3);
			item.setBookId(mBookItem.getId());
			item.setOpfId(mSpineItem.getIdref());
			item.setSelectionRange(percentWebview.substring(0, at));
			item.setSelectionDisplayText(page);
			TOCItem toc = manager.getTocItem();
			if (toc != null) {
				item.setSelectionDisplayTitle(toc.getTitle());
			}
			// Creation time in milliseconds, stored as a string.
			item.setSelectionCreationDate(new Date().getTime() + "");
			item.setStatus(1);
			item.setServerId(0);
			item.setUpdated(false);
			// The id returned by addEpubSelection is set on the item before the fragment receives
			// it.
			item.setSelectionId(manager.addEpubSelection(item));
			mWebViewFragment.addNewBookmark(page, item);
		}
		// Refreshes the menu so onPrepareOptionsMenu runs again after the change.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	@Override
	public void handleOnClick(View v) {
	}

	@Override
	public boolean onScrolling(int x, int y) {
		// Scrolls and sideways swipes are not consumed here.
		return false;
	}

	@Override
	public boolean onSwipeLeft(View v) {
		return false;
	}

	@Override
	public boolean onSwipeRight(View v) {
		return false;
	}

	@Override
	public boolean onSwipeUp(View v) {
		// Vertical swipes are handled by the fragment.
		return mWebViewFragment.onSwipeUp(v);
	}

	@Override
	public boolean onSwipeDown(View v) {
		return mWebViewFragment.onSwipeDown(v);
	}

	@Override
	public void onLongclick(MotionEvent e) {
	}

	@Override
	public void ondoubletap() {
	}

	@Override
	public String getBookMarkPercent() {
		return mWebViewFragment.getBookMarkPercent();
	}

	@Override
	public String lastProgressPercent() {
		return mWebViewFragment.lastProgressPercent();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A confirmed single tap toggles the action bar and system bars, and the tap is consumed.
		showOrHideActionBarWithActionMode();
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
