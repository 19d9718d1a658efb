/*
 * Drives the Bookshelf, StoreHome, BookInfo and PDFReader activities with Robolectric for a user
 * who owns books 1 and 3 on the BookstoreServer. It checks paging, filters, sort, search and
 * delete mode, downloads and the download queue, resuming a cut-off download, and opening EPUB and
 * PDF books. openShelf signs in through the store, builds the Bookshelf from the intent that
 * sign-in starts and waits for its status line; search and tap drive the search dialog and the
 * first cover. Several tests install a ProxySelector or replace DownloadBookQueue fields by
 * reflection to delay, count or reroute book file requests, and restore the default selector in
 * finally blocks.
 */
package com.zendanor.client.android.bookstore.activity;

import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.idle;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.launchStore;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.nextStarted;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.texts;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.bowker.android.PDFReader;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BookshelfAdapter;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.stubs.server.BookstoreServer;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bookshelf of a signed-in user who owns books (given by the stand-in's test hook), a download to
 * "Read", a download stopped and one unqueued, its deletion, a cut-off download resumed, the image shelf
 * fetched on Read, a PDF opened, the last book reopened at start.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest extends StoreTestSupport {

	static final String USER = "reader@example.com";

	StoreHome home;
	ServiceClient client;

	@Before
	public void setUp() throws Exception {
		// The grants are made on the server before any test signs in, so the shelf sync brings
		// books 1 and 3 and the default status line reads 1 - 2 of 2.
		BookstoreServer.grantBook(USER, "1");
		BookstoreServer.grantBook(USER, "3");
	}

	/**
	 * The second navigator text holds the page range such as "1 - 2 of 2", or the empty-shelf
	 * text; most assertions compare it.
	 */
	static String status(Activity screen) {
		return ((TextView) screen.findViewById(R.id.store_navigator_text2)).getText().toString();
	}

	/** Signs in on the store, which opens the bookshelf; waits for the shelf sync. */
	Bookshelf openShelf() throws Exception {
		return openShelf("1 - 2 of 2");
	}

	Bookshelf openShelf(String shown) throws Exception {
		home = launchStore();
		client = BookstoreClient.getInstance(home);
		Intent intent = StoreAccountTest.signIn(home, USER, "secret1");
		// Signing in on the store starts the Bookshelf, so the intent it starts must name that
		// class.
		assertEquals(Bookshelf.class.getName(), intent.getComponent().getClassName());
		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, intent).setup().visible().get();
		// The wanted range text appears only once the shelf sync has loaded the books, so waiting
		// for it also waits for the sync.
		waitFor(() -> shown.equals(status(shelf)));
		return shelf;
	}

	/** Searches the shelf through its search dialog (10). */
	static void search(Bookshelf shelf, String text) {
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_search);
		idle();
		FullScreenDialog dialog = (FullScreenDialog) ShadowDialog.getLatestDialog();
		assertEquals(10, dialog.getDialogId());
		((EditText) dialog.findViewById(R.id.search_text)).setText(text);
		// The click runs the search and idle lets the shelf update; dismissing the dialog
		// afterwards means later dialogs are found as the latest one.
		dialog.findViewById(R.id.icon_search_last_page).performClick();
		idle();
		dialog.dismiss();
	}

	/** Taps the first cover of the shelf page and lets the download finish. */
	void download(Bookshelf shelf, String bookId) throws Exception {
		// Only the first cover on the page is tapped, so callers search first to narrow the page
		// to the wanted book.
		shelf.findViewById(R.id.bookshelf_item_booktemplate).performClick();
		// Returns once the book's shelf status is 2, the value the tests treat as a finished
		// download.
		waitFor(() -> client.getShelfItem(bookId).getDownloadStatus() == 2);
	}

	@Test
	public void s11_shelfPagesFiltersSearchAndDeleteMode() throws Exception {
		Bookshelf shelf = openShelf();
		// The store-books filter and "all" show both owned books, while the ipef filter shows the
		// empty-shelf text.
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_store_books);
		assertEquals("1 - 2 of 2", status(shelf));
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_ipef_books);
		assertEquals(shelf.getString(R.string.bookshelf_empty), status(shelf));
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_all);
		assertEquals("1 - 2 of 2", status(shelf));
		BookshelfAdapter adapter = (BookshelfAdapter) shelf.adapter;
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_sort);
		idle();
		StoreJobsTest.clickRow(StoreJobsTest.dialogList(R.id.store_sort_list), 1); // Z-A by short title
		assertEquals("Field Notes on Moss", adapter.items.get(0).getName());
		assertEquals("The Lantern Keeper", adapter.items.get(1).getName());
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_category);
		idle();
		StoreJobsTest.clickRow(StoreJobsTest.dialogList(R.id.store_category_list), 4); // Science
		assertEquals("1 - 1 of 1", status(shelf));
		assertEquals("Field Notes on Moss", adapter.items.get(0).getName());
		// The shelf is filtered to Science at this point, yet the search still finds The Lantern
		// Keeper, so the search does not stay within the category filter.
		search(shelf, "lantern");
		assertEquals("1 - 1 of 1", status(shelf));
		assertEquals("The Lantern Keeper", adapter.items.get(0).getName());
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_delete);
		assertTrue(adapter.isDeleteMode());
		// Going back to the store starts StoreHome, sets RESULT_OK and finishes the shelf.
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_store);
		assertEquals(StoreHome.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(shelf).getResultCode());
		assertTrue(shelf.isFinishing());
	}

	@Test
	public void s11_searchFromTheSecondPage() throws Exception {
		BookstoreServer.grantBook(USER, "2");
		BookstoreServer.grantBook(USER, "4");
		BookstoreServer.grantBook(USER, "5");
		try {
			// Five owned books fill pages of four, so the right arrow moves to 5 - 5 of 5; a
			// search started from there must show its one hit as 1 - 1 of 1.
			Bookshelf shelf = openShelf("1 - 4 of 5");
			shelf.findViewById(R.id.store_page_rightnavigator).performClick();
			assertEquals("5 - 5 of 5", status(shelf));
			search(shelf, "lantern");
			assertEquals("1 - 1 of 1", status(shelf));
		} finally {
			BookstoreServer.stop(); // the next test's stand-in gives only its own books
		}
	}

	@Test
	public void s11_backToTheStoreAfterSigningInFromTheMenu() throws Exception {
		// Signs in through the account menu's login dialog instead of StoreAccountTest.signIn,
		// typing into the dialog's own views.
		home = launchStore();
		shadowOf(home).clickMenuItem(R.id.account_icon_new_cat);
		idle();
		FullScreenDialog dialog = (FullScreenDialog) ShadowDialog.getLatestDialog();
		StoreAccountTest.type(dialog.getWindow().getDecorView(), R.id.store_login_username, USER);
		StoreAccountTest.type(dialog.getWindow().getDecorView(), R.id.store_login_password, "secret1");
		dialog.findViewById(R.id.store_login_submit).performClick();
		// The login dialog starts the Bookshelf, whose store item then starts StoreHome again.
		Intent intent = nextStarted(home);
		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, intent).setup().visible().get();
		shadowOf(shelf).clickMenuItem(R.id.bookshelf_store);
		Intent store = shadowOf(shelf).getNextStartedActivity();
		StoreHome again = Robolectric.buildActivity(StoreHome.class, store).setup().visible().get();
		// The rebuilt store must show the first catalogue page of four out of six books.
		assertEquals("1 - 4 of 6", ((TextView) again.findViewById(R.id.store_navigator_text2)).getText().toString());
	}

	@Test
	public void s11_revokedAppIsShownOnTheShelf() throws Exception {
		home = launchStore();
		// These extras open the shelf with the revoked-app alert shown and the ipef books label in
		// the first navigator text.
		Intent intent = new Intent(home, Bookshelf.class).putExtra("launch", "ipef").putExtra("Splash", 3333)
				.putExtra("app_upgrade", true);
		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, intent).setup().visible().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shown = Shadow.extract(alert);
		assertEquals(shelf.getString(R.string.app_revoked_title), String.valueOf(shown.getTitle()));
		assertEquals(shelf.getString(R.string.bookshelf_ipef_books), ((TextView) shelf.findViewById(R.id.store_navigator_text1)).getText().toString());
	}

	@Test
	public void s12_s14_downloadToReadThenDelete() throws Exception {
		Bookshelf shelf = openShelf();
		search(shelf, "lantern");
		download(shelf, "1");
		idle();
		// The store home grid is read after the download to check that the book's tile now ends in
		// "Read".
		String store = texts(home.findViewById(R.id.store_home_body_grid));
		assertTrue(store, store.contains("The Lantern Keeper\nAuthor: Mara Quill\nRead"));
		View cover = shelf.findViewById(R.id.bookshelf_item_booktemplate);
		// DOWN at time 0 and UP at 1000 ms, with one second of looper time between them, make the
		// tap a long press on the cover.
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertNull(shadowOf(shelf).getNextStartedActivity()); // the long press does not open the book too
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(((ShadowAlertDialog) Shadow.extract(confirm)).getMessage()).contains("The Lantern Keeper"));
		// Confirming removes the download, so the status leaves 2 and the store tile no longer
		// shows "Read".
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> client.getShelfItem("1").getDownloadStatus() != 2);
		store = texts(home.findViewById(R.id.store_home_body_grid));
		assertFalse(store, store.contains("The Lantern Keeper\nAuthor: Mara Quill\nRead"));
	}

	@Test
	public void s12_readOnTheInfoScreenWhereTheDownloadEnded() throws Exception {
		Bookshelf shelf = openShelf();
		// The store is paused before BookInfo is built, as when another screen comes to the front.
		StoreTestSupport.store.pause();
		BookInfo info = Robolectric.buildActivity(BookInfo.class,
				new Intent(home, BookInfo.class).putExtra("app.bookid", client.getCatalogBook("3"))).setup().get();
		search(shelf, "moss");
		download(shelf, "3");
		TextView button = (TextView) info.findViewById(R.id.bookinfo_button);
		// BookInfo was opened before the download, so its button must turn into Read as the
		// download ends; clicking it then starts PDFReader with the stored file path in
		// filepathbsa.
		assertEquals(info.getString(R.string.btn_read), button.getText().toString().trim());
		button.performClick();
		Intent intent = nextStarted(info);
		assertEquals(PDFReader.class.getName(), intent.getComponent().getClassName());
		assertEquals(client.getShelfItem("3").getDownloadedFileLocation(), intent.getStringExtra("filepathbsa"));
	}

	@Test
	public void s12_aBookSentWithoutItsLengthIsDownloadedWhole() throws Exception {
		Bookshelf shelf = openShelf();
		// a line that passes the book files on in chunks, with no Content-Length
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", ex -> {
			// The relay fetches the absolute request URI itself with NO_PROXY, so its own request
			// does not come back through the proxy selector below.
			HttpURLConnection from = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			byte[] body = from.getInputStream().readAllBytes();
			// A length of 0 makes the relay's reply chunked, with no Content-Length for the client
			// to rely on.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		relay.start();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only paths under /files/, the book files, are sent through the relay; every
				// other request keeps the default selection.
				return uri.getPath().startsWith("/files/") ? List.of(new Proxy(Proxy.Type.HTTP, relay.getAddress()))
						: direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			search(shelf, "lantern");
			download(shelf, "1");
		} finally {
			ProxySelector.setDefault(direct);
			relay.stop(0);
		}
		// A readable first ZIP entry shows that the EPUB was saved whole.
		try (ZipInputStream book = new ZipInputStream(new FileInputStream(client.getShelfItem("1").getDownloadedFileLocation()))) {
			assertNotNull(book.getNextEntry());
		}
	}

	@Test
	public void s12_theQueueGoesOnWhenADownloadEndsBeforeTheQueueWaits() throws Exception {
		Bookshelf shelf = openShelf();
		search(shelf, "lantern");
		download(shelf, "1");
		// Book 1's download has ended and the queue is idle before the queue's fields are replaced
		// below.
		waitFor(() -> !client.isrun());
		// the queue thread is held after it starts a download until that download has ended
		DownloadBookQueue queue = client.getDownloadBasket();
		Field running = DownloadBookQueue.class.getDeclaredField("downloadThread");
		running.setAccessible(true);
		// hold blocks the calling thread for up to 20 s until the current download thread ends,
		// unless it is that thread itself; this forces the order where a download finishes before
		// the queue thread goes on.
		Runnable hold = () -> {
			try {
				Thread download = (Thread) running.get(queue);
				if (download != null && download != Thread.currentThread())
					download.join(20000);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
		// Each broadcast the queue sends runs hold first and only then goes to the real context.
		StoreTestSupport.set(DownloadBookQueue.class, queue, "context", new ContextWrapper(home.getApplicationContext()) {
			@Override
			public void sendBroadcast(Intent intent) {
				hold.run();
				super.sendBroadcast(intent);
			}
		});
		// and so is each storage call it makes then: a download that ends first keeps its status 2
		Storage storage = StorageFactory.getInstance(home).getStorage();
		// A dynamic proxy over Storage runs hold before handing each call on to the real storage.
		StoreTestSupport.set(DownloadBookQueue.class, queue, "storage", java.lang.reflect.Proxy.newProxyInstance(
				Storage.class.getClassLoader(), new Class<?>[] { Storage.class }, (proxy, method, args) -> {
					hold.run();
					return method.invoke(storage, args);
				}));
		search(shelf, "moss");
		download(shelf, "3");
		// The queue must still start book 3's download and let it reach status 2 rather than stall
		// after book 1's download ended first.
		waitFor(() -> !client.isrun());
	}

	@Test
	public void s11_aStoreBookOpenedAfterACpBookGetsNoKeys() throws Exception {
		Bookshelf shelf = openShelf();
		// A bookshelf entry with id 5_7 and no catalogue counterpart; its pending download URL
		// holds a key and an IV after @ separators.
		ShelfItem cp = new ShelfItem();
		cp.setId("5_7");
		cp.setName("Atlas Copy");
		cp.setAccountId("0");
		cp.setBookType(13);
		cp.setFormat(7);
		cp.setDownloadStatus(2);
		cp.setThumbImageDownloadURL(BookstoreServer.BASE + "/covers/5.png");
		client.addBookshelfBook(cp);
		home.getSharedPreferences("pending_download_url", 0).edit()
				.putString("5_7", BookstoreServer.BASE + "/files/1000/5.ief@" + IpefTest.BK + "@" + IpefTest.BIV).commit();
		// Records book 1 as downloaded with an EPUB path, so tapping it opens the book instead of
		// starting a download.
		StorageFactory.getInstance(home).getStorage().updateDownloadStatus("1", 2, 100,
				Environment.getExternalStorageDirectory() + "/ebooks/1.epub");
		tap(shelf, "atlas");
		// Opening the 5_7 book passes the key from its pending URL as key_string.
		assertEquals(IpefTest.BK, nextStarted(shelf).getStringExtra("key_string"));
		tap(shelf, "lantern");
		Intent store = nextStarted(shelf);
		assertEquals("1", store.getStringExtra("app.bookid"));
		// Opening the store book right afterwards must carry neither key_string nor iv_string over
		// from the earlier book.
		assertNull(store.getStringExtra("key_string"));
		assertNull(store.getStringExtra("iv_string"));
	}

	@Test
	public void s11_theShortAdapterConstructorOpensADownloadedBook() throws Exception {
		Bookshelf shelf = openShelf();
		String dir = Environment.getExternalStorageDirectory() + "/ebooks/";
		// Both books get a stored file, so whichever row comes first opens a reader.
		StorageFactory.getInstance(home).getStorage().updateDownloadStatus("1", 2, 100, dir + "1.epub");
		StorageFactory.getInstance(home).getStorage().updateDownloadStatus("3", 2, 100, dir + "3.pdf");
		BookshelfAdapter adapter = new BookshelfAdapter(shelf, client);
		View row = adapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_body_grid));
		row.findViewById(R.id.bookshelf_item_booktemplate).performClick();
		Intent open = nextStarted(shelf);
		// The expected reader follows isPDF of the adapter's first item, since the row order is
		// the adapter's own.
		assertEquals(adapter.items.get(0).isPDF() ? PDFReader.class.getName() : ReaderActivity.class.getName(),
				open.getComponent().getClassName());
	}

	/** Taps the first cover of the shelf page that a search for the text shows. */
	static void tap(Bookshelf shelf, String text) {
		search(shelf, text);
		shelf.findViewById(R.id.bookshelf_item_booktemplate).performClick();
		idle();
	}

	@Test
	public void s13_stopARunningDownloadAndUnqueueAQueuedOne() throws Exception {
		Bookshelf shelf = openShelf();
		// a slow line: book files come only when the test lets them, so the first download keeps running
		CountDownLatch line = new CountDownLatch(1);
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					// Book file requests wait on the latch for up to 20 s before a proxy is
					// chosen, so downloads stay held while other requests pass.
					if (uri.getPath().startsWith("/files/"))
						line.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			tap(shelf, "lantern");
			// Book 1 at status 3 with the download lock held means its download is the one
			// running, so book 3's tap below is queued behind it and reaches status 5.
			waitFor(() -> client.getShelfItem("1").getDownloadStatus() == 3 && client.getIsDownloadLocked());
			tap(shelf, "moss");
			waitFor(() -> client.getShelfItem("3").getDownloadStatus() == 5);
			tap(shelf, "moss"); // the queued book leaves the queue
			// A second tap takes book 3 out of the queue, setting its status to 7 and removing its
			// id from the concurrent queue.
			assertEquals(7, client.getShelfItem("3").getDownloadStatus());
			assertFalse(client.getConcurrentLinkedQueue().contains("3"));
			tap(shelf, "lantern");
			AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(String.valueOf(((ShadowAlertDialog) Shadow.extract(stop)).getMessage()).contains("The Lantern Keeper"));
			// Confirming the stop dialog for the running download sets book 1's status to 7.
			stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(7, client.getShelfItem("1").getDownloadStatus());
		} finally {
			// Releasing the latch in finally lets held requests go on, so the download thread can
			// end even when an assertion fails.
			line.countDown();
			ProxySelector.setDefault(direct);
		}
		waitFor(() -> !client.isrun());
		// Both books keep status 7 after the queue has finished, so neither download resumed on
		// its own.
		assertEquals(7, client.getShelfItem("1").getDownloadStatus());
		assertEquals(7, client.getShelfItem("3").getDownloadStatus());
	}

	@Test
	public void s15_aDownloadCutOffInAnEarlierRunGoesOnWhenTheStoreResumes() throws Exception {
		openShelf();
		// what an earlier run left when it ended mid-download; this run has no download basket yet
		StorageFactory.getInstance(home).getStorage().updateDownloadStatus("1", 3, 40, null);
		Files.write(Paths.get(Environment.getExternalStorageDirectory() + "/ebooks/1.tmp"), new byte[300]);
		// Pausing and resuming the store runs its resume handling, which must take up the
		// unfinished download of book 1.
		StoreTestSupport.store.pause().resume();
		// The download must end with status 2 even though the leftover file is still at the temp
		// path.
		waitFor(() -> client.getShelfItem("1").getDownloadStatus() == 2);
		try (ZipInputStream book = new ZipInputStream(new FileInputStream(client.getShelfItem("1").getDownloadedFileLocation()))) {
			assertNotNull(book.getNextEntry()); // a whole EPUB, not the stale part and a copy
		}
	}

	@Test
	public void s15_twoDownloadsAskedForTogetherRunOneAfterTheOther() throws Exception {
		openShelf();
		// counts each book file fetched
		Map<String, Integer> fetched = new ConcurrentHashMap<>();
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Each book file path is counted once per proxy lookup, so the map shows how many
				// times a file was fetched.
				if (uri.getPath().startsWith("/files/"))
					fetched.merge(uri.getPath(), 1, Integer::sum);
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// both unfinished, so onResume asks for both in a row
			StorageFactory.getInstance(home).getStorage().updateDownloadStatus("1", 3, 0, null);
			StorageFactory.getInstance(home).getStorage().updateDownloadStatus("3", 3, 0, null);
			StoreTestSupport.store.pause().resume();
			// Both book files must be fetched and the queue idle before the selector is restored.
			waitFor(() -> fetched.size() == 2 && !client.isrun());
		} finally {
			ProxySelector.setDefault(direct);
		}
		// Each book file was fetched once, so the two downloads asked for together did not start a
		// second copy of either file.
		assertEquals("{/files/1000/1.epub=1, /files/1000/3.pdf=1}", new TreeMap<>(fetched).toString());
		assertEquals(2, client.getShelfItem("1").getDownloadStatus());
		assertEquals(2, client.getShelfItem("3").getDownloadStatus());
	}

	@Test
	public void s19_readFetchesTheImageShelf() throws Exception {
		Bookshelf shelf = openShelf();
		search(shelf, "lantern");
		download(shelf, "1");
		// The store home pane opens BookInfo for the book just downloaded.
		home.findViewById(R.id.store_home_book_info_leftpane).performClick();
		Intent intent = nextStarted(home);
		StoreTestSupport.store.pause();
		BookInfo info = Robolectric.buildActivity(BookInfo.class, intent).setup().get();
		TextView button = (TextView) info.findViewById(R.id.bookinfo_button);
		assertEquals(info.getString(R.string.btn_read), button.getText().toString().trim());
		button.performClick();
		// Clicking Read fetches the image shelf, whose chapter list then holds ch1.xhtml.
		waitFor(() -> client.getChapterListForImageShelf("1").contains("ch1.xhtml"));
		// The chapter maps to a single image path, and BookInfo finishes once Read has been
		// handled.
		assertEquals("[OEBPS/images/fig1.png]", client.getImageListOfChapterForImageShelf("1", "ch1.xhtml").toString());
		assertTrue(info.isFinishing());
	}

	@Test
	public void s20_aDownloadedPdfOpensInThePdfReader() throws Exception {
		Bookshelf shelf = openShelf();
		search(shelf, "moss");
		download(shelf, "3");
		// Once book 3 has downloaded, a second tap on its cover opens it instead of downloading
		// again.
		shelf.findViewById(R.id.bookshelf_item_booktemplate).performClick();
		Intent intent = nextStarted(shelf);
		assertEquals(PDFReader.class.getName(), intent.getComponent().getClassName());
		PDFReader reader = Robolectric.buildActivity(PDFReader.class, intent).setup().get();
		String shown = texts(reader.getWindow().getDecorView());
		// The reader built from that intent must show the title and some text about pages.
		assertTrue(shown, shown.contains("Field Notes on Moss") && shown.contains("pages"));
	}

	@Test
	public void s22_theLastBookReadOpensAgainAtStart() throws Exception {
		Bookshelf shelf = openShelf();
		search(shelf, "lantern");
		download(shelf, "1");
		GoogleVersionPreferences.getGoogleAppVersion(home).setReaderAutoPageOpen("1"); // as the reader leaves it
		StoreHome again = launchStore();
		// Five seconds of main-looper time let the new store run its start-up work, which opens
		// the reader for the remembered book 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent reader = nextStarted(again);
		assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
		// The book id reaches ReaderActivity under the reader.catalog extra key.
		assertEquals("1", reader.getStringExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog"));
	}
}
