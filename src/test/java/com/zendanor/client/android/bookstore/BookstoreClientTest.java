/*
 * Runs BookstoreClient against the local BookstoreServer under Robolectric, covering catalogue and
 * category sync, a sync requested during a sync, sign-in, account creation, sign-out, book and
 * cover downloads, bookmark and highlight sync, and the image-shelf configuration file. setUp
 * restarts the server, clears process-wide singletons by reflection so each test builds a new
 * client, and waits until the first sync has stored the three top-level categories. Some tests
 * replace the server with answerInstead to send one fixed reply, and waitFor polls for conditions
 * that background threads reach.
 */
package com.zendanor.client.android.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.stubs.server.BookstoreServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookstore jobs of BookstoreClient (as the app builds it, over the app's content provider)
 * against the bookstore stand-in: six books, categories Fiction(1) > Poetry(4), Science(2),
 * History(3); book 1 is an EPUB with an image shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreClientTest {

	private static final String USER = "reader@example.com";
	private static final String PASSWORD = "secret1";

	private Context context;
	private BookstoreClient client;

	@Before
	public void setUp() throws Exception {
		BookstoreServer.stop();
		BookstoreServer.start();
		// a new app per test: forget the process-wide instances of the one before
		clear(BookstoreClient.class, "instance");
		// StorageFactory and GoogleVersionPreferences also cache static instances; clearing them
		// with the client keeps one test's storage and user id from carrying into the next.
		clear(StorageFactory.class, "instance");
		clear(GoogleVersionPreferences.class, "mGoogleAppVersion");
		// The download paths are static fields, so they are set from this run's external storage
		// directory; later assertions look for files there, such as
		// book/1000/1/OEBPS/xhtml/ch1.xhtml.
		DownloadBookQueue.DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/book";
		DownloadBookQueue.EBOOKS_PATH = Environment.getExternalStorageDirectory() + "/ebooks";
		context = RuntimeEnvironment.getApplication();
		// returns after the first catalogue page; the sync goes on with the categories
		client = (BookstoreClient) BookstoreClient.getInstance(context);
		// Three is the number of top-level categories (Fiction, Science, History), so this waits,
		// up to about 30 s, for the categories part of the first sync.
		waitFor(() -> client.getSubCategories("0").size() == 3);
	}

	@After
	public void tearDown() {
		BookstoreServer.stop();
	}

	@Test
	public void firstSyncFillsCatalogueAndCategoriesAndLaterSyncsStartAtTheAnchor() throws Exception {
		// After the first sync, category 1 has Poetry as its first subcategory, and each
		// getCategoryCount call below must give the count the server data fixes.
		assertEquals(6, client.getCatalogsCount());
		assertEquals("Poetry", client.getSubCategories("1").get(0).getName());
		assertEquals(3, client.getCategoryCount(0, null, "1"));
		assertEquals(1, client.getCategoryCount(3, "Quill", null));
		// pages of four, by name
		List<CatalogItem> first = client.getCatalogs(0, 4, 7, null, null);
		// Offset 4 with size 4 gives what is left of the six books, whose first two by name must
		// be the fifth and sixth titles.
		List<CatalogItem> second = client.getCatalogs(4, 4, 7, null, null);
		assertEquals(4, first.size());
		assertEquals(Arrays.asList("The Lantern Keeper", "Tides of the North Sea"),
				Arrays.asList(second.get(0).getName(), second.get(1).getName()));

		// A second sync after book 3 is touched on the server must store a different anchor while
		// the catalogue stays at six rows.
		String anchor = client.getSetting().get("app.catlogs.syncanchor");
		assertNotNull(anchor);
		BookstoreServer.touchBook("3");
		client.doSync(null);
		assertEquals(6, client.getCatalogsCount());
		assertNotEquals(anchor, client.getStorage().getSettings("app.catlogs.syncanchor")
				.get("app.catlogs.syncanchor"));
	}

	@Test
	public void syncAskedForDuringASyncDoesNotRunAlongside() throws Exception {
		// Waits out the setUp sync first, so the doSync below is the one whose listener gets the
		// progress messages.
		waitFor(() -> !syncing());
		List<String> second = new ArrayList<String>();
		client.doSync(new SyncListener() {
			@Override
			public void sendingItems(int totalcount, int index, String msg) {
			}

			@Override
			public void receivingItems(int totalcount, int index, String msg) {
				if (msg.startsWith("Syncing Categories")) { // the user asks for a sync while this one is at the categories
					try {
						client.doSync(new SyncListener() {
							@Override
							public void sendingItems(int totalcount, int index, String msg) {
							}

							@Override
							public void receivingItems(int totalcount, int index, String msg) {
								second.add(msg);
							}
						});
					} catch (BookstoreException e) {
						fail(e.getMessage());
					}
				}
			}
		});
		// The nested doSync, called from inside the first sync's listener, must not run a sync of
		// its own, so its listener gets no messages; the list is also the failure text.
		assertTrue(second.toString(), second.isEmpty());
	}

	@Test
	public void syncEndsWhenTheServerHasFewerBooksThanItsTotal() throws Exception {
		waitFor(() -> !syncing());
		// The reply claims seven books but sends none, so a client that kept asking for the
		// missing books would never end the sync.
		HttpServer server = answerInstead(200, "{\"syncAnchor\":\"9\",\"totalCount\":7,\"books\":[]}"
				.getBytes(StandardCharsets.UTF_8), new StringBuilder());
		Thread sync = new Thread(() -> {
			try {
				client.doSync(null);
			} catch (BookstoreException e) {
			}
		});
		sync.start();
		// The sync gets at most 10 s; only afterwards is the replacement server stopped, which
		// makes any further page request fail so the final join can return.
		sync.join(10000);
		boolean ended = !sync.isAlive();
		server.stop(0); // ends a sync that keeps asking for pages
		sync.join();
		assertTrue(ended);
		// The anchor 9 from the empty page is stored even though the page carried no books.
		assertEquals("9", client.getSetting().get("app.catlogs.syncanchor"));
	}

	@Test
	public void signInFillsMyBookshelf() throws Exception {
		// The grant is made on the server before login so the bookshelf sync at sign-in brings
		// book 1.
		BookstoreServer.grantBook(USER, "1");
		client.login(USER, PASSWORD);
		assertTrue(client.isSignedUp());
		List<ShelfItem> shelf = client.getBookselfItems(0, 20, 0, null, null);
		assertEquals(1, shelf.size());
		assertEquals("The Lantern Keeper", shelf.get(0).getName());
		// Once book 1 is on the shelf its catalogue entry has status 7; signOut below expects it
		// back at 0.
		assertEquals(7, client.getCatalogBook("1").getDownloadStatus());
	}

	@Test
	public void refusedSignIn() {
		try {
			client.login(USER, "wrong");
			fail();
		} catch (BookstoreException e) {
			// A refused sign-in surfaces as a BookstoreException whose message is
			// Constants.INVALID_USER.
			assertEquals(Constants.INVALID_USER, e.getMessage());
		}
		assertFalse(client.isSignedUp());
	}

	@Test
	public void createAccount() throws Exception {
		client.createNewAccount("new@example.com", "secret2");
		assertTrue(client.isSignedUp());
		// the new user's id is the one book paths and selection sync use
		assertEquals("1001", GoogleVersionPreferences.getGoogleAppVersion(context).getuId());
		// its sync runs on a thread and ends with the (empty) bookshelf
		waitFor(() -> client.getStorage().getSettings("app.bookshelf.syncanchor") != null);
		assertEquals(0, client.getBookselfItemsCount());
	}

	@Test
	public void signOut() throws Exception {
		BookstoreServer.grantBook(USER, "1");
		client.login(USER, PASSWORD);
		client.logout();
		assertFalse(client.isSignedUp());
		assertEquals(0, client.getBookselfItemsCount());
		// Signing out empties the shelf and returns book 1's catalogue status from 7, as after
		// sign-in, to 0.
		assertEquals(0, client.getCatalogBook("1").getDownloadStatus());
	}

	@Test
	public void downloadOfOwnedBookUnpacksItAndOfUnownedBookFails() throws Exception {
		BookstoreServer.grantBook(USER, "1");
		client.login(USER, PASSWORD);
		// The download is started by a broadcast the client receives; broadcast idles the main
		// looper so the receiver has run before waitFor starts polling.
		broadcast(new Intent(Constants.INTENT_DOWNLOAD_BOOK).putExtra("book.id", client.getShelfItem("1")));
		waitFor(() -> client.getShelfItem("1").getDownloadStatus() == 2 && !client.isrun());
		File page = new File(Environment.getExternalStorageDirectory(), "book/1000/1/OEBPS/xhtml/ch1.xhtml");
		assertTrue(page.exists());
		// The stored page must not read as plain XHTML text, so it is kept in another form after
		// unpacking.
		assertFalse(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<html"));

		broadcast(new Intent(Constants.INTENT_DOWNLOAD_BOOK).putExtra("book.id", client.getCatalogBook("2")));
		// Book 2 was never granted, so its download must end with status 6 rather than 2.
		waitFor(() -> client.getCatalogBook("2").getDownloadStatus() == 6 && !client.isrun());
	}

	@Test
	public void coverDownload() throws Exception {
		CatalogItem book = client.getCatalogBook("1");
		broadcast(new Intent(Constants.INTENT_DOWNLOAD_IMAGE).putExtra("download.book.id", "1")
				.putExtra("catalog.image.type", 1).putExtra("catalog.image.url", book.getThumbImageDownloadURL()));
		waitFor(() -> client.getCatalogBook("1").getThumbImageURI() != null);
		String uri = client.getCatalogBook("1").getThumbImageURI();
		assertTrue(new File(uri.substring("file:///".length())).length() > 0);
	}

	@Test
	public void bookmarksAndHighlightsSyncBothWays() throws Exception {
		BookstoreServer.grantBook(USER, "1");
		client.login(USER, PASSWORD);
		// The type 3 selection comes back later through getAllEpubBookmarks and the type 1 yellow
		// one through getAllEpubNotesAndHighlights.
		client.addEpubSelection(selection(3, "/4/2", null));
		client.addEpubSelection(selection(1, "/4/6", "yellow"));
		ShelfItem book = client.getShelfItem("1");
		client.syncOfflineBookMarks(book);
		client.syncOfflineHighlights(book);
		// Each selection pushed to the server gets a positive server id and the updated flag.
		for (EpubSelectionItem pushed : client.getAllEpubSelectionsForBook("1")) {
			assertTrue(pushed.getServerId() > 0 && pushed.getUpdated());
		}

		// signing out drops the shelf and its selections; the next sign-in pulls them back
		client.logout();
		client.login(USER, PASSWORD);
		assertTrue(client.getAllEpubSelectionsForBook("1").isEmpty());
		client.syncOnlineBookMarks();
		client.syncOnlineHighlights();
		assertEquals("/4/2", client.getAllEpubBookmarks("1").get(0).getSelectionRange());
		EpubSelectionItem highlight = client.getAllEpubNotesAndHighlights("1").get(0);
		assertEquals("yellow", highlight.getSelectionColor());
		assertEquals(Integer.valueOf(1), highlight.getSelectionType());
	}

	@Test
	public void laterLaunchSendsItsLocaleWithOfflineBookmarks() throws Exception {
		BookstoreServer.grantBook(USER, "1");
		client.login(USER, PASSWORD);
		client.addEpubSelection(selection(3, "/4/2", null));
		// Waits for the sign-in sync to end so the relaunch below does not overlap it.
		waitFor(() -> !syncing());
		// the next launch finds its settings stored
		clear(BookstoreClient.class, "instance");
		client = (BookstoreClient) BookstoreClient.getInstance(context);
		StringBuilder sent = new StringBuilder();
		// A 404 with an empty body answers the bookmark push; only the captured request body is
		// checked.
		HttpServer server = answerInstead(404, new byte[0], sent);
		try {
			client.syncOfflineBookMarks(client.getShelfItem("1"));
		} finally {
			server.stop(0);
		}
		// The pushed JSON must contain "local":"en", taken from the settings the earlier launch
		// stored.
		assertTrue(sent.toString(), sent.toString().contains("\"local\":\"en\""));
	}

	@Test
	public void imageShelfRowsStored() throws Exception {
		File stale = new File(Environment.getExternalStorageDirectory(), "ebooks/1.tmp"); // left by a cut-off download
		stale.getParentFile().mkdirs();
		// A 300-byte leftover at the temp path must not spoil the configuration download.
		Files.write(stale.toPath(), new byte[300]);
		assertEquals(Integer.valueOf(1),
				new DownloadConfig(context, client, "1").execute().get(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("ch1.xhtml"), client.getChapterListForImageShelf("1"));
		assertTrue(client.getImageDescription("1", "img1").contains("red lantern"));
		// Right after the download the file counts as not updated.
		assertFalse(client.checkIfFileGotUpdated("1"));
	}

	@Test
	public void imageShelfFileSentWithoutLengthIsKept() throws Exception {
		waitFor(() -> !syncing());
		// A reply holding only the root element, sent chunked with no Content-Length, must still
		// be saved under getConfigFileName.
		HttpServer server = answerInstead(200, "<imageshelf bookId=\"1\"/>".getBytes(StandardCharsets.UTF_8), new StringBuilder());
		try {
			client.DownloadConfigurationFile("1");
		} finally {
			server.stop(0);
		}
		assertTrue(new File(client.getConfigFileName("1")).exists());
	}

	private EpubSelectionItem selection(int type, String range, String color) {
		EpubSelectionItem item = new EpubSelectionItem();
		item.setBookId("1");
		item.setOpfId("ch1");
		item.setSelectionType(type);
		item.setSelectionRange(range);
		item.setSelectionColor(color);
		item.setSelectionDisplayTitle("Chapter 1");
		item.setSelectionCreationDate("17-12-26|10:00|GMT");
		item.setStatus(1);
		return item;
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 50 ms and fails once the check has come out false 600 times, giving a condition
	 * about 30 s; an exception from the condition fails the test at once.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			if (i == 600) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Reads the private isSyncInProgress flag by reflection; tests call it before installing a
	 * replacement server so a running sync does not reach that server.
	 */
	private boolean syncing() throws Exception {
		Field f = BookstoreClient.class.getDeclaredField("isSyncInProgress");
		f.setAccessible(true);
		return f.getBoolean(client);
	}

	/**
	 * Stops the stand-in and answers every request on its port with the status and body (a body is sent
	 * without its length, in chunks); the request bodies are added to sent.
	 */
	private static HttpServer answerInstead(int status, byte[] body, StringBuilder sent) throws IOException {
		BookstoreServer.stop();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", BookstoreServer.PORT), 0);
		server.createContext("/", ex -> {
			// The request body is read in full before the reply so it can be captured for
			// assertions.
			sent.append(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// In the JDK HttpServer a length of -1 sends no body and 0 selects chunked encoding,
			// so a non-empty reply never carries a Content-Length.
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/**
	 * Passes null as the receiver to Field.set, which only works for static fields, so each field
	 * named here must be static.
	 */
	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
