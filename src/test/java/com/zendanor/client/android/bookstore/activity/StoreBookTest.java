/*
 * Drives the book info screen and the Buy button of the first catalogue cell through Robolectric.
 * Each test launches the store through StoreTestSupport and catches the intent the app fires.
 * Where needed, it builds the started activity from that intent to check what the activity shows
 * and where its buttons lead.
 */
package com.zendanor.client.android.bookstore.activity;

import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.launchStore;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.nextStarted;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The book info screen and Buy, from a catalogue cell. */
@RunWith(RobolectricTestRunner.class)
public class StoreBookTest extends StoreTestSupport {

	@Test
	public void s06_bookInfoShowsTheBook() throws Exception {
		StoreHome home = launchStore();
		home.findViewById(R.id.store_home_book_info_leftpane).performClick();
		// nextStarted polls the main looper until the app asks to start an activity, so the check
		// does not depend on when the click's work runs.
		Intent intent = nextStarted(home);
		assertEquals(BookInfo.class.getName(), intent.getComponent().getClassName());
		// BookInfo is built from the captured intent, so it receives the same extras the app sent.
		BookInfo info = Robolectric.buildActivity(BookInfo.class, intent).setup().get();
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("The Lantern Keeper") && shown.contains("Published: 03-14-2019")
				&& shown.contains("Author: Mara Quill"));
		assertEquals(home.getString(R.string.btn_buy), ((Button) info.findViewById(R.id.bookinfo_button)).getText().toString());
		info.findViewById(R.id.bookinfo_button).performClick(); // signed out: the product page
		// The URL points at the local BookstoreServer and ends with the id 1 of the first
		// catalogue book.
		assertEquals("http://127.0.0.1:18080/product/1", nextStarted(info).getDataString());
		info.findViewById(R.id.book_info_close).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void s06_aPublishedDateInAnotherFormatIsShownAsGiven() throws Exception {
		StoreHome home = launchStore();
		CatalogItem book = BookstoreClient.getInstance(home).getCatalogBook("1");
		// The cached item for id 1 gets a day-first date, not the month-day-year form seen in the
		// first test. It then reaches BookInfo directly through the app.bookid extra, with no
		// catalogue click.
		book.setPublishedDate("14/03/2019");
		BookInfo info = Robolectric.buildActivity(BookInfo.class,
				new Intent(home, BookInfo.class).putExtra("app.bookid", book)).setup().get();
		String shown = texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Published: 14/03/2019") && shown.contains("The Lantern Keeper"));
	}

	@Test
	public void s17_buyOpensTheProductPage() throws Exception {
		StoreHome home = launchStore();
		Button buy = (Button) home.findViewById(R.id.store_home_book_tap_text);
		// The cell's own Buy acts without opening BookInfo. When signed out, it sends a view
		// intent to the same product page as the info screen's Buy.
		assertEquals("Buy", buy.getText().toString().trim());
		buy.performClick();
		Intent browser = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18080/product/1", browser.getDataString());
	}
}
