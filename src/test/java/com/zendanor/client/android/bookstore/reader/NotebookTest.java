/*
 * Seeds three selections for book b1 through the ServiceClient and opens NotebookActivity on that
 * book with a listener that records events. It then drives the highlights tab through listing,
 * colour filter, text search, deletion in edit mode and a row tap. The lists update from worker
 * threads, so every step polls with waitFor before it checks anything. The shared events list is
 * what the delete and navigate assertions read, in the order the events arrived. Setup reuses
 * ReaderTest.freshApp, which resets the singletons and starts BookstoreServer.
 */
package com.zendanor.client.android.bookstore.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notebook lists highlights, filters them by colour and text, deletes and jumps. */
@RunWith(RobolectricTestRunner.class)
public class NotebookTest {

	/**
	 * Synchronized because the listener may be called off the test thread; assertions read it both
	 * by toString and by index, so the order of the entries matters.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Registered statically on NotebookActivity before the activity is built. Navigation is
	 * recorded as "go <selectionType> <classId>" and deletion as "delete <pageTag>"; TOC
	 * navigation is not recorded.
	 */
	final EpubSelectionListener listener = new EpubSelectionListener() {
		public void onNavigate(HashMap<String, String> map) {
			events.add("go " + map.get("selectionType") + " " + map.get("classId"));
		}

		public void onDelete(EpubSelectionItem item, int type, String opfId) {
			events.add("delete " + item.getPageTag());
		}

		public void onNavigateTOC(TOCItem toc) {
		}
	};

	/**
	 * The page tag needs the id that addEpubSelection returns, so the item is written twice:
	 * inserted, then updated with that id and the tag, e.g. id 4 gives "dt4". A non-zero serverId
	 * makes the row one the server knows, which the delete step depends on.
	 */
	static int add(ServiceClient client, int type, String color, String text, int serverId, long date) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("b1");
		item.setOpfId("ch1");
		item.setSelectionType(type);
		item.setSelectionColor(color);
		item.setSelectionDisplayText(text);
		item.setSelectionRange("1,5");
		item.setSelectionCreationDate(String.valueOf(date));
		item.setStatus(1);
		item.setServerId(serverId);
		int id = client.addEpubSelection(item);
		item.setSelectionId(id);
		item.setPageTag("dt" + id);
		client.updateEpubSelection(item);
		return id;
	}

	/** The lists load on worker threads that report to the main looper. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 10 ms sleep followed by draining the main looper, about 5 s, so
		// results posted during the sleep are delivered before the next check.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A timeout fails here instead of letting the test go on with a stale list.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Joins every row's display text with a trailing ';' so order and content are compared as one
	 * string, e.g. "Blue sky;Red apple;"; an empty adapter gives "".
	 */
	static String texts(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(((EpubSelectionItem) adapter.getItem(i)).getSelectionDisplayText()).append(';');
		return s.toString();
	}

	@Test
	public void listsFiltersSearchesDeletesAndJumps() throws Exception {
		// This class has no setup of its own; the reset singletons mean getInstance below builds a
		// new client against a fresh user.
		new ReaderTest().freshApp();
		ServiceClient client = BookstoreClient.getInstance(RuntimeEnvironment.getApplication());
		ShelfItem book = new ShelfItem();
		book.setId("b1");
		book.setName("Test Book");
		client.addBookshelfBook(book);
		// Dates 1000 and 2000 fix the list order, and the type 2 note on the next lines is kept
		// out of the highlights tab.
		int red = add(client, 1, "#dfbdf9", "Red apple", 0, 1000);
		int sky = add(client, 1, "#78b4f3", "Blue sky", 7, 2000);
		add(client, 2, "#dfbdf9", "A note", 0, 3000);
		NotebookActivity.setEpubSelectionListener(listener);
		NotebookActivity notebook = Robolectric.buildActivity(NotebookActivity.class,
				new Intent().putExtra("bookid", "b1")).setup().get();

		notebook.findViewById(R.id.notebook_tab_highlights).performClick();
		final ListView list = (ListView) notebook.findViewById(R.id.hlist);
		// Newest first: "Blue sky" (2000) comes before "Red apple" (1000), and the type 2 note is
		// absent.
		waitFor(() -> texts(list.getAdapter()).equals("Blue sky;Red apple;"));

		notebook.findViewById(R.id.hilight_color1).performClick();
		// The first colour button keeps only the row coloured "#dfbdf9".
		waitFor(() -> texts(list.getAdapter()).equals("Red apple;"));
		notebook.findViewById(R.id.hilight_color_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		((EditText) notebook.findViewById(R.id.notebook_search)).setText("SKY");
		// "SKY" matches "Blue sky", so the search ignores case.
		waitFor(() -> texts(list.getAdapter()).equals("Blue sky;"));

		// edit mode: tick the row, delete; the server-known row stays as status 0 until synced
		notebook.findViewById(R.id.editbutton).performClick();
		// After the search only "Blue sky" is listed; getView builds its row so the checkbox can
		// be ticked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.notebook_item_check).performClick();
		notebook.findViewById(R.id.deletebutton).performClick();
		waitFor(() -> texts(list.getAdapter()).equals("Red apple;"));
		// Exactly one delete event, carrying sky's page tag "dt" + id.
		assertEquals("[delete dt" + sky + "]", events.toString());
		// Sky was added with serverId 7, so its row is kept with status 0 rather than removed.
		assertEquals(0, client.getEpubSelectionItemfromTable(sky).getStatus());

		list.performItemClick(null, 0, 0);
		// After the delete "Red apple" is row 0; tapping it reports type 1 with its page tag and
		// the activity finishes.
		assertEquals("go 1 dt" + red, events.get(1));
		assertTrue(notebook.isFinishing());
	}
}
