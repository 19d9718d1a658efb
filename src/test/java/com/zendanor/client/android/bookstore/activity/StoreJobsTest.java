/*
 * Runs the catalogue features of StoreHome against the local BookstoreServer, which holds six
 * books. It covers paging by arrows, navigator texts, menu and swipe, plus sorting, category and
 * sub-category filters, search, sync, cover downloads and the FAQ and About dialogs. Small helpers
 * read the navigator's status and category texts and the grid's text. Another helper lays out the
 * latest FullScreenDialog so its list rows can be clicked. After each click, idle() runs what the
 * app posted to the main looper before the assertions; work off the main thread is awaited with
 * waitFor instead.
 */
package com.zendanor.client.android.bookstore.activity;

import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.idle;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.launchStore;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.texts;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.stubs.server.BookstoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The catalogue jobs on StoreHome, against the bookstore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends StoreTestSupport {

	/**
	 * Navigator status such as "1 - 4 of 6": the first and last shown positions and the total
	 * after filters.
	 */
	static String status(StoreHome home) {
		return ((TextView) home.findViewById(R.id.store_navigator_text2)).getText().toString();
	}

	static String category(StoreHome home) {
		return ((TextView) home.findViewById(R.id.store_navigator_text1)).getText().toString().trim();
	}

	/**
	 * Visible text of the book grid, one line per text view in view order; the sort checks compare
	 * its start.
	 */
	static String page(StoreHome home) {
		return texts(home.findViewById(R.id.store_home_body_grid));
	}

	/** The list of the dialog shown last, laid out so its rows exist. */
	static ListView dialogList(int id) {
		// The latest dialog Robolectric saw, which is the one the preceding click opened.
		FullScreenDialog dialog = (FullScreenDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(id);
		View root = dialog.getWindow().getDecorView();
		// Robolectric does not lay out the dialog by itself. Without this measure and layout at
		// 480 x 800, the ListView has no child rows and getChildAt returns null.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * getChildAt(position) matches the adapter position only while the list shows from its first
	 * row, as it does right after dialogList. The idle lets the selection's posted work finish.
	 */
	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		idle();
	}

	@Test
	public void s01_launchShowsTheStandInCatalogue() throws Exception {
		StoreHome home = launchStore();
		// Six books at four per page, so the first page shows 1 - 4.
		assertEquals("1 - 4 of 6", status(home));
		assertEquals("All", category(home));
		String page = page(home);
		assertTrue(page, page.contains("The Lantern Keeper") && page.contains("Author: Mara Quill"));
	}

	@Test
	public void s02_pagesWithArrowsAndNavigatorTexts() throws Exception {
		StoreHome home = launchStore();
		// The next page holds the remaining two, 5 - 6, and the right arrow is disabled at the
		// last page.
		home.findViewById(R.id.store_page_rightnavigator).performClick();
		idle();
		assertEquals("5 - 6 of 6", status(home));
		assertTrue(page(home).contains("A History of Bridges"));
		assertFalse(home.findViewById(R.id.store_page_rightnavigator).isEnabled());
		// As the assertions show, tapping the category text goes back to the first page and
		// tapping the status text moves to the next one.
		home.findViewById(R.id.store_navigator_text1).performClick();
		idle();
		assertEquals("1 - 4 of 6", status(home));
		home.findViewById(R.id.store_navigator_text2).performClick();
		idle();
		assertEquals("5 - 6 of 6", status(home));
		shadowOf(home).clickMenuItem(R.id.all_books_icon_new_cat); // back to the first page
		assertEquals("1 - 4 of 6", status(home));
		home.findViewById(R.id.store_page_rightnavigator).performClick();
		idle();
		assertEquals("5 - 6 of 6", status(home));
		// a swipe to the right goes back a page
		home.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 200, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 280, 200, 0), 1500, 0);
		// The fling runs from x 40 to x 280 with an x velocity of 1500, a swipe to the right, so
		// the page goes from 5 - 6 back to 1 - 4.
		assertEquals("1 - 4 of 6", status(home));
	}

	@Test
	public void s03_sortsByTitleBothWays() throws Exception {
		StoreHome home = launchStore();
		shadowOf(home).clickMenuItem(R.id.sort_icon_new_cat);
		idle();
		// Row 1 of the sort list sets currentSortOrder to 6 and puts Tides of the North Sea first.
		// Row 0 gives 5, the value freshApp sets, and puts A History of Bridges first.
		clickRow(dialogList(R.id.store_sort_list), 1);
		assertEquals(6, BaseActivity.currentSortOrder);
		assertTrue(page(home), page(home).startsWith("Tides of the North Sea"));
		assertEquals("1 - 4 of 6", status(home));
		shadowOf(home).clickMenuItem(R.id.sort_icon_new_cat);
		idle();
		clickRow(dialogList(R.id.store_sort_list), 0);
		assertEquals(5, BaseActivity.currentSortOrder);
		assertTrue(page(home), page(home).startsWith("A History of Bridges"));
		// Sorting also applies to search results: "the" matches three books, and re-sorting
		// reorders them but keeps the 1 - 3 of 3 result.
		search(home, "the");
		assertEquals("1 - 3 of 3", status(home));
		shadowOf(home).clickMenuItem(R.id.sort_icon_new_cat);
		idle();
		clickRow(dialogList(R.id.store_sort_list), 1);
		assertTrue(page(home), page(home).startsWith("Tides of the North Sea"));
	}

	static void search(StoreHome home, String text) {
		// Feeds a query the way the search widget does, through a new ACTION_SEARCH intent
		// carrying the query extra.
		home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, text));
		idle();
	}

	@Test
	public void s04_filtersByCategoryAndSubCategory() throws Exception {
		StoreHome home = launchStore();
		home.findViewById(R.id.store_category_button).performClick();
		idle();
		ListView list = dialogList(R.id.store_category_list);
		String rows = texts(list);
		// Row 3 is Fiction, which narrows the catalogue to three books; the category text then
		// shows the path from All.
		assertTrue(rows, rows.contains("All") && rows.contains("Yet to download") && rows.contains("Fiction"));
		clickRow(list, 3); // Fiction
		assertEquals("All >> Fiction", category(home));
		assertEquals("1 - 3 of 3", status(home));
		home.findViewById(R.id.store_category_button).performClick();
		idle();
		list = dialogList(R.id.store_category_list);
		// Android prepares a shown dialog again on showDialog; Robolectric prepares only a dialog it makes
		home.removeDialog(7);
		// The row's image expands Fiction's sub-categories instead of choosing Fiction, so the
		// rebuilt list has Poetry at position 3.
		list.getChildAt(3).findViewById(R.id.category_row_layout_imageView).performClick(); // Fiction's sub-categories
		idle();
		list = dialogList(R.id.store_category_list);
		assertTrue(texts(list), texts(list).contains("Poetry"));
		clickRow(list, 3);
		// A chosen sub-category shows only its own name after All, not its Fiction parent.
		assertEquals("All >> Poetry", category(home));
		assertEquals("1 - 1 of 1", status(home));
		assertTrue(page(home).contains("Short Poems for Long Nights"));
	}

	@Test
	public void s05_searchesWithAndWithoutResults() throws Exception {
		StoreHome home = launchStore();
		search(home, "lantern");
		assertEquals("1 - 1 of 1", status(home));
		assertTrue(page(home).contains("The Lantern Keeper"));
		// The options menu is built into a PopupMenu's menu so the SearchView action view exists
		// and can hold the typed query.
		Menu menu = new PopupMenu(home, null).getMenu();
		home.onCreateOptionsMenu(menu);
		SearchView view = (SearchView) menu.findItem(R.id.search_icon_new_cat).getActionView();
		view.setQuery("no such book", true);
		search(home, "no such book");
		// A query with no hits leaves the bare txt_showing text without counts and shows the
		// not-found toast.
		assertEquals(home.getString(R.string.txt_showing), status(home));
		assertEquals(home.getString(R.string.search_results_not_found), ShadowToast.getTextOfLatestToast());
		// A query containing an apostrophe must still find its book.
		search(home, "Clockmaker's");
		assertTrue(page(home), page(home).startsWith("The Clockmaker's Daughter"));
	}

	@Test
	public void s10_syncShowsTheWholeCatalogueAgain() throws Exception {
		StoreHome home = launchStore();
		search(home, "moss");
		assertEquals("1 - 1 of 1", status(home));
		// Sync runs in the background, so waitFor polls the looper until the full catalogue
		// returns; the category is back to All as well.
		shadowOf(home).clickMenuItem(R.id.store_home_sync);
		waitFor(() -> "1 - 4 of 6".equals(status(home)));
		assertEquals("All", category(home));
	}

	static Drawable cover(StoreHome home) {
		return ((ImageView) home.findViewById(R.id.store_home_body_book_image)).getDrawable();
	}

	@Test
	public void s16_fetchedCoversAreShownOnTheCells() throws Exception {
		StoreHome home = launchStore();
		// Polls until the cover is a 60-wide bitmap, because another drawable is shown until the
		// fetch ends.
		waitFor(() -> cover(home) instanceof BitmapDrawable && ((BitmapDrawable) cover(home)).getBitmap().getWidth() == 60);
		Bitmap shown = ((BitmapDrawable) cover(home)).getBitmap();
		assertEquals(90, shown.getHeight()); // the stand-in's cover, not the 48 x 64 placeholder
	}

	@Test
	public void s16_aCoverUrlWithoutAnExtensionLeavesTheQueueGoing() throws Exception {
		// Feeds the image queue of the BookstoreClient singleton directly, with no activity
		// launched. The cover URL for 5 has no file extension and is queued first. The test passes
		// only once book 6 gets its medium image URI, so trouble with 5 must not stall the queue.
		ServiceClient client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
		client.addToImageDownloadBasket(new ImageDownloadTask("5", BookstoreServer.BASE + "/covers/5", 2));
		client.addToImageDownloadBasket(new ImageDownloadTask("6", BookstoreServer.BASE + "/covers/6.png", 2));
		waitFor(() -> client.getCatalogBook("6").getMediumImageURI() != null);
	}

	@Test
	public void s18_faqAndAboutDialogs() throws Exception {
		StoreHome home = launchStore();
		shadowOf(home).clickMenuItem(R.id.faq_cat);
		idle();
		FullScreenDialog faq = (FullScreenDialog) ShadowDialog.getLatestDialog();
		// Each menu item opens a FullScreenDialog whose id is checked; the FAQ's close button
		// hides it.
		assertEquals(4, faq.getDialogId());
		assertTrue(texts(faq.getWindow().getDecorView()).contains("How do I get a book?"));
		faq.findViewById(R.id.fullscreen_dialog_close).performClick();
		assertFalse(faq.isShowing());
		shadowOf(home).clickMenuItem(R.id.aboutus_cat);
		idle();
		FullScreenDialog about = (FullScreenDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, about.getDialogId());
		assertTrue(about.isShowing());
	}
}
