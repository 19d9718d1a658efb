package com.zendanor.client.android.bookstore.reader;

import static com.zendanor.client.android.bookstore.reader.ReaderTest.idle;
import static com.zendanor.client.android.bookstore.reader.ReaderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.JavaScript;
import com.zendanor.client.android.bookstore.reader.activity.SearchDialog;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Bookmarks, highlights, notes, search and their sync on book "1" of the stand-in, opened as the shelf does (ReaderTest's fixture).
 * The WebView runs no JavaScript, so the test answers for the page: it calls the
 * TextSelection / AndroidFunction methods that assets/hilite.js and the search script call.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {

	final ReaderTest fixture = new ReaderTest();
	ServiceClient client;
	EPUPReader reader;
	CustomWebView web;

	@Before
	public void openBook() throws Exception {
		fixture.freshApp();
		reader = fixture.open(fixture.download("1", "1", "1"), null, null);
		web = reader.mWebViewFragment.mWebview;
		client = BookstoreClient.getInstance(reader);
	}

	View popup(int id) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView().findViewById(id);
	}

	String js() {
		idle();
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	/** The row the page's selection was stored in, as hilite.js reports it. */
	EpubSelectionItem selection(int type) {
		EpubSelectionItem item = client.getEpubSelectionItemfromTable(
				Integer.valueOf(web.highlight_class.substring(2)));
		assertEquals(type, item.getSelectionType().intValue());
		assertEquals("6,15", item.getSelectionRange());
		return item;
	}

	/** The menu's bookmark item marks the page, and a second press removes the mark. */
	@Test
	public void bookmarkPageAndRemoveIt() throws Exception {
		// the page reports its layout; the reader then knows the page's bookmarks
		web.getJavaScriptInterface().getBookmarkMarkCollection("1000", "500");
		waitFor(() -> {
			try {
				return field(reader.mWebViewFragment.mEpubBookmarkUtil, "mEpubBookmarkMap") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_bookmark));
		idle();
		List<EpubSelectionItem> marks = client.getAllEpubBookmarks("1");
		assertEquals(1, marks.size());
		assertEquals(reader.mSpineItem.getIdref(), marks.get(0).getOpfId());
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_bookmark));
		idle();
		assertEquals(0, client.getAllEpubBookmarks("1").size());
	}

	/** Bookmarks kept by an older version move over at the same place in their chapter. */
	@Test
	public void oldBookmarksMigrateAtTheirPlace() throws Exception {
		BookmarksDAO old = new BookmarksDAO(reader);
		old.open();
		old.createBookmark("Page 3", "m1", "ch1", "45");
		old.close();
		old.migrateBookmarkData();
		List<EpubSelectionItem> marks = client.getAllEpubBookmarks("m1");
		assertEquals(1, marks.size());
		assertEquals(0.45f, Float.parseFloat(marks.get(0).getSelectionRange()), 1e-6f);
	}

	/** Stores a bookmark of the chapter on screen at the given fraction, as the bookmark menu item does. */
	void bookmark(String range) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setSelectionType(3);
		item.setBookId("1");
		item.setOpfId(reader.mSpineItem.getIdref());
		item.setSelectionRange(range);
		item.setStatus(1);
		item.setServerId(0);
		client.addEpubSelection(item);
	}

	/** The page finishes loading while its bookmarks are still being read; its mark still shows. */
	@Test
	public void pageFinishedWhileBookmarksLoad() throws Exception {
		bookmark("0");
		reader.mWebViewFragment.onStartPageLoad(reader.mSpineItem.getIdref(), "1");
		reader.mWebViewFragment.onLoadPageFinished(reader.mSpineItem.getIdref(), "1", 1000, 500);
		waitFor(() -> reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked("Page 1"));
	}

	/** In the vertical layout a mark is found on its page of the zoomed chapter. */
	@Test
	public void bookmarkPageFollowsZoom() throws Exception {
		bookmark("0.5");
		reader.mWebViewFragment.onStartPageLoad(reader.mSpineItem.getIdref(), "1");
		((Thread) field(reader.mWebViewFragment.mEpubBookmarkUtil, "mEpubBookmarkLoadThread")).join();
		Field provider = WebView.class.getDeclaredField("mProvider"); // the page is shown at twice its size
		provider.setAccessible(true);
		Object real = provider.get(web);
		provider.set(web, Proxy.newProxyInstance(real.getClass().getClassLoader(), real.getClass().getInterfaces(),
				(proxy, method, args) -> method.getName().equals("getScale") ? 2f : method.invoke(real, args)));
		reader.mWebViewFragment.onLoadPageFinished(reader.mSpineItem.getIdref(), "1", 1000, 500); // 0.5 of 2000 px, one page down
		waitFor(() -> reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked("Page 3"));
	}

	/** A bookmark deleted from the notebook before the page has finished loading. */
	@Test
	public void bookmarkDeletedBeforePageFinishes() throws Exception {
		EpubSelectionItem mark = new EpubSelectionItem();
		mark.setSelectionRange("0.5");
		reader.mWebViewFragment.onDelete(mark, 3, reader.manager.getOpfId());
		idle();
		assertFalse(reader.mWebViewFragment.mEpubBookmarkUtil.isPageBookmarked("Page 1"));
	}

	/** Highlight a selection from the action mode, recolour it, underline it, remove it. */
	@Test
	public void highlightRecolourAndRemove() throws Exception {
		new WebViewActionMode(reader).onActionItemClicked(null, new RoboMenuItem(R.id.color_icon));
		assertEquals("Hilite.makeHighlight();", js());
		web.getJavaScriptInterface().addHighLightToDatabase("6,15", "Ada climbed");
		String tag = web.highlight_class;
		assertEquals("#dfbdf9", selection(1).getSelectionColor());
		assertEquals("Hilite.applyHighlightFromXpath('6,15','" + tag + "','#dfbdf9');", js());

		web.highlight_class = null;
		web.getJavaScriptInterface().openSelection(tag, false); // a tap on the mark (hilite.js)
		idle();
		popup(R.id.hilight_color3).performClick();
		assertEquals("#91ec88", selection(1).getSelectionColor());
		assertEquals("javascript:Hilite.updateHighlight('" + tag + "','#91ec88');", shadowOf(web).getLastLoadedUrl());
		popup(R.id.hilight_underline).performClick();
		assertEquals("underline", selection(1).getSelectionColor());

		popup(R.id.hilight_nocolor).performClick();
		assertEquals("javascript:Hilite.removeHighlight('" + tag + "');", shadowOf(web).getLastLoadedUrl());
		assertNull(client.getEpubSelectionItemfromTable(Integer.valueOf(tag.substring(2))));
	}

	/** Add a note to a selection, edit its text and colour, delete it. */
	@Test
	public void addEditAndDeleteNote() throws Exception {
		new WebViewActionMode(reader).onActionItemClicked(null, new RoboMenuItem(R.id.action2));
		long t = SystemClock.uptimeMillis(); // a tap outside closes the note window; Note opens it again
		popup(R.id.note_txt).getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		new WebViewActionMode(reader).onActionItemClicked(null, new RoboMenuItem(R.id.action2));
		((EditText) popup(R.id.note_txt)).setText("Who is Ada?");
		popup(R.id.save).performClick();
		assertEquals("Hilite.makeNote();", js());
		web.getJavaScriptInterface().addNoteToDatabase("6,15", "Ada climbed", "");
		String tag = web.highlight_class;
		assertEquals("Who is Ada?", selection(2).getSelectionNotes());
		assertEquals("Hilite.applyNoteFromXpath('6,15','" + tag + "','#dfbdf9');", js());

		web.getJavaScriptInterface().openSelection(tag, true); // a tap on the mark (hilite.js)
		idle();
		assertEquals("Who is Ada?", ((EditText) popup(R.id.note_txt)).getText().toString());
		((EditText) popup(R.id.note_txt)).setText("The lantern keeper");
		popup(R.id.note_color2).performClick();
		popup(R.id.save).performClick();
		assertEquals("The lantern keeper", selection(2).getSelectionNotes());
		assertEquals("#78b4f3", selection(2).getSelectionColor());
		assertEquals("Hilite.updateNote('" + tag + "','#78b4f3');", js());

		reader.mHighlightAndNotesHelper.noteDisplay(tag);
		popup(R.id.note_nocolor).performClick();
		assertEquals("javascript:Hilite.removeNote('" + tag + "');", shadowOf(web).getLastLoadedUrl());
		assertNull(client.getEpubSelectionItemfromTable(Integer.valueOf(tag.substring(2))));
	}

	/** A tap on a mark whose record is gone opens the palette at the first colour. */
	@Test
	public void paletteOpensForMarkWithoutRecord() throws Exception {
		web.getJavaScriptInterface().addHighLightToDatabase("6,15", "Ada climbed");
		String tag = web.highlight_class;
		client.deleteEpubSelection(Integer.valueOf(tag.substring(2)));
		web.getJavaScriptInterface().openSelection(tag, false); // a tap on the mark (hilite.js)
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals("#dfbdf9", web.highlight_color);
	}

	/** A note begun from the palette and closed unsaved; a later edit of a note stays a note edit. */
	@Test
	public void noteEditAfterUnsavedNoteFromPalette() throws Exception {
		new WebViewActionMode(reader).onActionItemClicked(null, new RoboMenuItem(R.id.action2));
		((EditText) popup(R.id.note_txt)).setText("Who is Ada?");
		popup(R.id.save).performClick();
		web.getJavaScriptInterface().addNoteToDatabase("6,15", "Ada climbed", "");
		String note = web.highlight_class;
		web.getJavaScriptInterface().addHighLightToDatabase("20,30", "the lantern");
		String mark = web.highlight_class;

		web.getJavaScriptInterface().openSelection(mark, false);
		idle();
		popup(R.id.hilight_addnote).performClick();
		long t = SystemClock.uptimeMillis(); // closed by a tap outside, unsaved
		popup(R.id.note_txt).getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));

		web.getJavaScriptInterface().openSelection(note, true);
		idle();
		((EditText) popup(R.id.note_txt)).setText("The lantern keeper");
		popup(R.id.save).performClick();
		assertEquals("Hilite.updateNote('" + note + "','#dfbdf9');", js());
	}

	/** The note and palette helper of the web view package, over the same reader. */
	com.zendanor.client.android.bookstore.reader.commons.view.web.HighlightAndNotesUIHelper webHelper() {
		return new com.zendanor.client.android.bookstore.reader.commons.view.web.HighlightAndNotesUIHelper(reader);
	}

	/** Web helper: a tap outside closes the note window, and the next note opens it again. */
	@Test
	public void webHelperNoteWindowAfterOutsideTap() throws Exception {
		com.zendanor.client.android.bookstore.reader.commons.view.web.HighlightAndNotesUIHelper helper = webHelper();
		helper.noteDisplay(null);
		long t = SystemClock.uptimeMillis();
		popup(R.id.note_txt).getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		helper.noteDisplay(null);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** Web helper: a note begun from the palette and closed unsaved; a later edit of a note stays a note edit. */
	@Test
	public void webHelperNoteEditAfterUnsavedNoteFromPalette() throws Exception {
		web.getJavaScriptInterface().addNoteToDatabase("6,15", "Ada climbed", "");
		String note = web.highlight_class;
		web.getJavaScriptInterface().addHighLightToDatabase("20,30", "the lantern");
		String mark = web.highlight_class;
		com.zendanor.client.android.bookstore.reader.commons.view.web.HighlightAndNotesUIHelper helper = webHelper();
		helper.colorPopupMenu(mark);
		popup(R.id.hilight_addnote).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // closed unsaved
		helper.noteDisplay(note);
		((EditText) popup(R.id.note_txt)).setText("The lantern keeper");
		popup(R.id.save).performClick();
		assertEquals("Hilite.updateNote('" + note + "','#dfbdf9');", js());
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Runs a search, answering for each chapter page as its search script would. */
	SearchDialog search(String word) throws Exception {
		SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_edit)).setText(word);
		dialog.findViewById(R.id.search_button).performClick();
		WebView page = (WebView) field(dialog, "temp_webview");
		JavaScript script = (JavaScript) field(dialog, "scriptinterface");
		ShadowWebView.LoadDataWithBaseURL[] last = { null };
		for (int chapter = 0; chapter < 3; chapter++) {
			waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != last[0]);
			last[0] = shadowOf(page).getLastLoadDataWithBaseURL();
			shadowOf(page).getWebViewClient().onPageFinished(page, last[0].baseUrl);
			script.searchCount(String.valueOf(last[0].data.split(word, -1).length - 1));
		}
		waitFor(() -> dialog.findViewById(R.id.search_button).isEnabled());
		return dialog;
	}

	/** Search the book and jump to a hit; a word the book lacks finds nothing. */
	@Test
	public void searchBookAndJumpToHit() throws Exception {
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_search));
		SearchDialog dialog = search("Ada");
		ListView hits = (ListView) dialog.findViewById(R.id.search_list);
		assertEquals(2, hits.getAdapter().getCount());
		assertEquals("Chapter 3", ((com.zendanor.client.android.bookstore.reader.adapter.SearchData) hits
				.getAdapter().getItem(1)).getChapterName());
		hits.performItemClick(null, 1, 1);
		idle();
		assertEquals("ch3", reader.mSpineItem.getIdref());
		assertTrue(ReaderTest.page(reader).contains("At dawn Ada"));

		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_search));
		dialog = search("unicorn");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.search_result).getVisibility());
	}

	/** Answers for the chapter page the search loads after the given one, as its search script would. */
	static ShadowWebView.LoadDataWithBaseURL answer(WebView page, JavaScript script, String word, ShadowWebView.LoadDataWithBaseURL before)
			throws Exception {
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != before);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(page).getLastLoadDataWithBaseURL();
		shadowOf(page).getWebViewClient().onPageFinished(page, load.baseUrl);
		script.searchCount(String.valueOf(load.data.split(word, -1).length - 1));
		return load;
	}

	/** A search started while one runs waits for it, and keeps its hits when the box is cleared. */
	@Test
	public void newSearchWhileOneRuns() throws Exception {
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_search));
		SearchDialog dialog = (SearchDialog) ShadowDialog.getLatestDialog();
		EditText box = (EditText) dialog.findViewById(R.id.search_edit);
		WebView page = (WebView) field(dialog, "temp_webview");
		JavaScript script = (JavaScript) field(dialog, "scriptinterface");
		ListView hits = (ListView) dialog.findViewById(R.id.search_list);
		try {
			box.setText("Ada");
			dialog.onEditorAction(box, EditorInfo.IME_ACTION_SEARCH, null); // the keyboard's search key
			waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
			ShadowWebView.LoadDataWithBaseURL first = shadowOf(page).getLastLoadDataWithBaseURL();
			dialog.findViewById(R.id.search_button).performClick();
			Thread.sleep(300);
			idle();
			assertSame(first, shadowOf(page).getLastLoadDataWithBaseURL()); // the new search waits
			shadowOf(page).getWebViewClient().onPageFinished(page, first.baseUrl);
			script.searchCount("1"); // the first search ends after its chapter

			ShadowWebView.LoadDataWithBaseURL chapter = answer(page, script, "Ada", first);
			waitFor(() -> hits.getAdapter().getCount() == 1);
			box.setText(""); // cleared while the new search runs
			chapter = answer(page, script, "Ada", chapter);
			answer(page, script, "Ada", chapter);
			waitFor(() -> dialog.findViewById(R.id.search_button).isEnabled());
			assertEquals(2, hits.getAdapter().getCount());
		} finally { // no search is left waiting for a page: it would hold AsyncTask's queue for the next test
			Field loaded = SearchDialog.class.getDeclaredField("isloaded");
			loaded.setAccessible(true);
			for (int i = 0; i < 200; i++) {
				loaded.set(dialog, true);
				script.is_serch_finish = true;
				Thread.sleep(10);
				idle();
			}
		}
	}

	/** A search that fails on a page is over: clearing the box clears its hits. */
	@Test
	public void failedSearchEnds() throws Exception {
		ShelfItem item = fixture.download("1", "1", "1");
		fixture.edit("OEBPS/content.opf", "</spine>", "<itemref idref=\"ch9\"/></spine>"); // a page the manifest lacks
		reader = fixture.open(item, null, null);
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.reader_menu_search));
		SearchDialog dialog = search("Ada");
		ListView hits = (ListView) dialog.findViewById(R.id.search_list);
		assertEquals(2, hits.getAdapter().getCount());
		((EditText) dialog.findViewById(R.id.search_edit)).setText("");
		assertEquals(0, hits.getAdapter().getCount());
	}

	/** The page's count of hits, reported on the bridge's own thread, shows its message. */
	@Test
	public void searchCountFromBridgeThread() throws Exception {
		Throwable[] failure = { null };
		Thread bridge = new Thread(() -> {
			try {
				web.getJavaScriptInterface().searchCount("2");
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		idle();
		assertNull(failure[0]);
		assertEquals("2 results found.", ShadowToast.getTextOfLatestToast());
	}

	/** Local highlights go to the stand-in when the book is closed, and come back on the next open. */
	@Test
	public void selectionsPushedOnCloseAndPulledOnOpen() throws Exception {
		web.getJavaScriptInterface().addHighLightToDatabase("6,15", "Ada climbed");
		int id = Integer.valueOf(web.highlight_class.substring(2));
		reader.onBackPressed();
		waitFor(() -> client.getEpubSelectionItemfromTable(id).getServerId() > 0);
		int serverId = client.getEpubSelectionItemfromTable(id).getServerId();

		// a fresh device: nothing stored, never synced
		client.deleteEpubSelection(id);
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(reader);
		prefs.setOnlineHilitesTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + '@', "0");
		fixture.open(fixture.download("1", "1", "1"), null, null);
		boolean pulled = false;
		for (EpubSelectionItem item : client.getAllEpubNotesAndHighlights("1"))
			pulled |= item.getServerId() == serverId && "6,15".equals(item.getSelectionRange())
					&& ("dt" + item.getSelectionId()).equals(item.getPageTag());
		assertTrue(pulled);
	}
}
