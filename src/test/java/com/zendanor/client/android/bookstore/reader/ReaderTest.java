/*
 * Runs the reader end to end under Robolectric. freshApp nulls static singletons and starts
 * BookstoreServer before each test. download zips a book folder from BOOKS into an .epub, unpacks
 * it with ExtractEpub into book/<user>/<id> and builds its ShelfItem, and open passes that item
 * through ReaderActivity to the EPUPReader it starts. The tests then act through menus,
 * JavaScriptInterface callbacks, the web view client and the manager, and read the result from the
 * shadow WebView through page(). Work finishes on the main looper, so idle or waitFor must drain
 * it between a step and its check.
 */
package com.zendanor.client.android.bookstore.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.activity.BookPageCount;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.GoToDialog;
import com.zendanor.client.android.bookstore.reader.activity.HorizontalGoToDialog;
import com.zendanor.client.android.bookstore.reader.activity.JavaScript;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.SettingSpinner;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebViewClient;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.SecurityProvider;
import com.zendanor.stubs.server.BookstoreServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A book from the stand-in opened through ReaderActivity into EPUPReader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Resolved against the working directory; each subfolder is an unpacked book source named by a
	 * source id such as "1" or "2".
	 */
	static final String BOOKS = "stubs/server/data/books/";
	Context app;
	File ext; // the app's storage root, fixed when its classes first load
	String uid = "reader" + System.nanoTime(); // a user of its own: the stand-in keeps what earlier tests synced
	/**
	 * Set by every open, so it holds the latest reader; lastPositionRestoredOnReopen uses it to
	 * run pause, stop and destroy.
	 */
	ActivityController<EPUPReader> readerController;

	/**
	 * Runs before every test and is also called directly by NotebookTest, so every getInstance
	 * afterwards builds its object for this test's uid.
	 */
	@Before
	public void freshApp() throws Exception {
		try {
			BookstoreServer.start(); // the first BookstoreClient waits for its catalogue sync
		} catch (IllegalStateException portTaken) {
			// another stand-in with the same data already serves 18080
		}
		// Each pair names a class and one of its private static fields. Setting the field to null
		// makes the next getter create a new instance; a renamed field throws NoSuchFieldException
		// and fails the setup.
		for (Object[] f : new Object[][] { { BookstoreClient.class, "instance" }, { StorageFactory.class, "instance" },
				{ PersistentStorage.class, "persist" }, { GoogleVersionPreferences.class, "mGoogleAppVersion" },
				{ BookstoreHttpClient.class, "mBookstoreHttpClient" }, { EPUBManager.class, "epubManager" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// Otherwise the static fragment of the previous test's reader would still be set when the
		// next reader opens.
		EPUBReaderFragment.mFragment = null;
		app = RuntimeEnvironment.getApplication();
		// The parent of the download path is the root under which download writes ebooks/ and
		// book/.
		ext = new File(DownloadBookQueue.DEFAULT_PATH).getParentFile();
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(app);
		// The uid and the cp uid decide where download unpacks a book: under uid for store ids and
		// under "cp1" for ids holding "_".
		prefs.setuId(uid);
		prefs.setcpUid("cp1");
		SecurityProvider.getSecurityModule(app, 0).createMasterKey();
	}

	/** Puts the stand-in's book on the shelf as the download queue leaves it: unpacked under book/<uid>/<id>. */
	ShelfItem download(String sourceId, String id, String account) throws Exception {
		// Written as ext/ebooks/<id>.epub, with entries named relative to the source folder, e.g.
		// the file OEBPS/toc.ncx becomes the entry "OEBPS/toc.ncx".
		File epub = new File(ext, "ebooks/" + id + ".epub");
		epub.getParentFile().mkdirs();
		File src = new File(BOOKS + sourceId);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			// Only regular files are zipped; directories appear only as prefixes of the entry
			// names.
			for (File f : Files.walk(src.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
				zip.putNextEntry(new ZipEntry(src.toPath().relativize(f.toPath()).toString()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		// E.g. "2_7" goes to book/cp1/2_7, while "1" goes to book/<uid>/1.
		String user = id.contains("_") ? "cp1" : uid;
		File dir = new File(ext, "book/" + user + "/" + id);
		// reverseOrder puts children before their parents, so every directory is already empty
		// when its turn to be deleted comes.
		if (dir.exists())
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		new ExtractEpub(dir.getPath(), epub.getPath(), app, id).read(epub.getPath());
		ShelfItem item = new ShelfItem();
		item.setId(id);
		// This name is the title the reader and the notebook show, e.g. "Book 1".
		item.setName("Book " + id);
		item.setFormat(7);
		item.setAccountId(account);
		item.setDownloadedFileLocation(epub.getPath());
		return item;
	}

	/** Opens the book as the bookshelf does and returns the reader ReaderActivity starts. */
	EPUPReader open(ShelfItem item, String key, String iv) throws Exception {
		// Key and iv are null for store books; opensCpBook passes the pair it encrypted the
		// chapters with.
		Intent intent = new Intent(app, ReaderActivity.class)
				.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf", item)
				.putExtra("app.bookid", item.getId()).putExtra("iv_string", iv).putExtra("key_string", key);
		Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		// ReaderActivity does not show the book itself: it asks for EPUPReader, whose intent is
		// taken here and used to build the reader, made visible so its views exist.
		Intent next = started(EPUPReader.class);
		readerController = Robolectric.buildActivity(EPUPReader.class, next).setup().visible();
		// Drains posted work so the first chapter has been loaded before the reader is returned.
		idle();
		return readerController.get();
	}

	/** The next activity the app was asked to start, which must be of the given class. */
	static Intent started(Class<?> type) throws InterruptedException {
		// peek leaves the intent queued, so the get below takes that same intent; the class check
		// fails if any other activity was started first.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 3000 rounds of draining the looper and sleeping 10 ms, about 30 s, for the
		// slower book loading.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		// One more drain so work posted by the last worker step runs before the final check.
		idle();
		assertTrue(done.getAsBoolean());
	}

	static String page(EPUPReader reader) {
		// Only the last loadDataWithBaseURL counts; a chapter shown by any other call would fail
		// the assertNotNull.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL();
		assertNotNull(load);
		// The base URL comes first so contains checks can match a chapter file name as well as
		// page text.
		return load.baseUrl + "\n" + load.data;
	}

	/** A store book opens at its first chapter, its page decrypted with the book's own key. */
	@Test
	public void opensStoreBook() throws Exception {
		// Source "1" unpacked as store book "1" under this test's uid, with no key or iv.
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		assertEquals("ch1", reader.mSpineItem.getIdref());
		String page = page(reader);
		assertTrue(page, page.contains("ch1.xhtml") && page.contains("Every evening Ada"));
		// The auto-open setting holds the open book's id; lastPositionRestoredOnReopen shows
		// closing clears it.
		assertEquals("1", GoogleVersionPreferences.getGoogleAppVersion(app).getReaderAutoPageOpen());
	}

	/** A CP book's pages come encrypted with the entitlement's key and IV (bk/biv). */
	@Test
	public void opensCpBook() throws Exception {
		// The "_" in "2_7" puts the unpacked book under book/cp1.
		ShelfItem item = download("2", "2_7", "0");
		String key = "0123456789abcdef", iv = "fedcba9876543210";
		// Two 16-character ASCII strings give an AES-128 key and a full-block IV; the chapters are
		// rewritten in place as ciphertext, so the text appears only if the reader decrypts with
		// the same pair from the intent.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("US-ASCII"), "AES"),
				new IvParameterSpec(iv.getBytes("US-ASCII")));
		for (String ch : new String[] { "ch1.xhtml", "ch2.xhtml" }) {
			File f = new File(ext, "book/cp1/2_7/OEBPS/xhtml/" + ch);
			Files.write(f.toPath(), cipher.doFinal(Files.readAllBytes(f.toPath())));
		}
		EPUPReader reader = open(item, key, iv);
		assertTrue(page(reader).contains("Tides rise and fall"));
	}

	/** A book without its table of contents gives the alert, whose OK removes the book. */
	@Test
	public void brokenBookGivesAlert() throws Exception {
		ShelfItem item = download("1", "1", "1");
		File dir = new File(ext, "book/" + uid + "/1");
		// Asserting the delete proves the file was there, so the alert comes from the missing
		// contents file.
		assertTrue(new File(dir, "OEBPS/toc.ncx").delete());
		Robolectric.buildActivity(ReaderActivity.class, new Intent(app, ReaderActivity.class)
				.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf", item)).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.book_currupted), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The alert's OK removes the unpacked book folder.
		assertFalse(dir.exists());
	}

	/** The device turned while the book loads: the reader opens once. */
	@Test
	public void turnWhileLoadingOpensReaderOnce() throws Exception {
		ActivityController<ReaderActivity> loading = Robolectric.buildActivity(ReaderActivity.class,
				new Intent(app, ReaderActivity.class).putExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf",
						download("1", "1", "1"))).setup();
		// Switching to landscape before configurationChange makes the activity be recreated while
		// the first load is still running.
		RuntimeEnvironment.setQualifiers("+land");
		loading.configurationChange();
		// Takes the one EPUPReader intent from the queue.
		started(EPUPReader.class);
		for (int i = 0; i < 300; i++) { // a second load would end about as soon as the first
			idle();
			Thread.sleep(10);
		}
		// After about 3 s of draining the looper, nothing further has been started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Chapter bars in vertical mode, page turns (and chapter change) in paged mode. */
	@Test
	public void movesThroughChaptersAndPages() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		EPUBReaderFragment fragment = reader.mWebViewFragment;
		// Swiping up shows the bottom bar; its click, after 2 s of looper time, loads ch2, which
		// contains "The ships came in".
		reader.onSwipeUp(fragment.mWebview);
		assertEquals(View.VISIBLE, fragment.before_swipe_up_bottom.getVisibility());
		fragment.before_swipe_up_bottom.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(page(reader).contains("The ships came in"));
		reader.onSwipeDown(fragment.mWebview);
		assertEquals(View.VISIBLE, fragment.before_swipe_up_top.getVisibility());

		// Mode 2 is the paged mode. With two pages, nextPage from page 0 goes to page 1, which the
		// page number shows one-based as "2 / 2".
		reader.manager.setReaderMode(2);
		reader.manager.setChapterPageCount(2); // as the page reports through TextSelection.setPageCount
		fragment.nextPage();
		assertEquals(1, reader.manager.getCurrentpage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page-turn animation
		assertEquals("2 / 2", fragment.mPageNoView.getText().toString());
		fragment.previousPage();
		assertEquals(0, reader.manager.getCurrentpage());
		// Page 1 is the last of two, so the second nextPage leaves ch2 for the next chapter, ch3.
		fragment.nextPage();
		fragment.nextPage();
		idle();
		assertEquals("ch3", reader.mSpineItem.getIdref());
		assertTrue(page(reader).contains("ch3.xhtml"));
	}

	/** Rewrites a file of the unpacked book 1. */
	void edit(String path, String from, String to) throws Exception {
		// Only book 1 under this test's uid. If from is absent, replace changes nothing and the
		// file is written back unchanged, so the test's later assertions must catch it.
		File file = new File(ext, "book/" + uid + "/1/" + path);
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	/** On a book whose spine ends with a non-linear page, the last chapter's last page goes no further. */
	@Test
	public void lastLinearChapterIsTheEnd() throws Exception {
		ShelfItem item = download("1", "1", "1");
		// Appends tab1 to the spine as non-linear, after ch3.
		edit("OEBPS/content.opf", "</spine>", "<itemref idref=\"tab1\" linear=\"no\"/></spine>");
		EPUPReader reader = open(item, null, null);
		// Two chapter steps from ch1 reach ch3; with one page, nextPage shows the no-more-chapter
		// toast and stays on ch3 instead of going on to tab1.
		reader.mWebViewFragment.goNextChapter();
		reader.mWebViewFragment.goNextChapter();
		reader.manager.setReaderMode(2);
		reader.manager.setChapterPageCount(1);
		reader.mWebViewFragment.nextPage();
		idle();
		assertEquals("ch3", reader.mSpineItem.getIdref());
		assertEquals(app.getString(R.string.no_more_chapter), ShadowToast.getTextOfLatestToast());
	}

	/** A single tap shows the action bar, the next one hides it. */
	@Test
	public void tapTogglesActionBar() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		assertFalse(reader.getActionBar().isShowing());
		tap(reader);
		assertTrue(reader.getActionBar().isShowing());
		tap(reader);
		assertFalse(reader.getActionBar().isShowing());
	}

	static void tap(EPUPReader reader) {
		View webview = reader.mWebViewFragment.mWebview;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make one tap.
		reader.onTouch(webview, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		reader.onTouch(webview, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Advances the main looper clock one second so work posted with a delay runs before the
		// action bar is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A book set to Times New Roman gets its font rule, with the bundled font file, as one script argument. */
	@Test
	public void timesNewRomanRuleIsOneScriptArgument() throws Exception {
		// Font settings are kept per book id, here "1".
		GoogleVersionPreferences.getGoogleAppVersion(app).setEpubFontStyleSetting("1", "Times New Roman");
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		new CSSStrings(reader).loadCSSFontRule();
		idle();
		String js = shadowOf(reader.mWebViewFragment.mWebview).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("setCSSRule('*','font-family: Times New Roman;") && js.contains("fonts/times.ttf"));
		// The rule between the opening "setCSSRule('*','" and the closing "')" must hold no single
		// quote, since one would end the script's string argument early.
		assertFalse(js, js.substring("setCSSRule('*','".length(), js.length() - "')".length()).contains("'"));
	}

	/** Font size, theme and layout from the settings popup are applied and saved. */
	@Test
	public void settingsAreAppliedAndSaved() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		assertTrue(shadowOf(reader).clickMenuItem(R.id.reader_menu_settings));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View settings = popup.getContentView();
		GoogleVersionPreferences prefs = GoogleVersionPreferences.getGoogleAppVersion(app);

		settings.findViewById(R.id.font_button_plus).performClick();
		// One plus click makes the size 24 in both the saved setting and the web view's
		// WebSettings.
		assertEquals(24, prefs.getEpubFontSizeSetting("1"));
		assertEquals(24, reader.mWebViewFragment.webSettings.getDefaultFontSize());

		settings.findViewById(R.id.theme_sepia).performClick();
		assertEquals(1f, settings.findViewById(R.id.theme_sepia).getAlpha(), 0);
		// The page normally answers addTheme through this callback; calling it with "1" directly
		// is what saves reader_theme as 1.
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().updateUIForthemeChange("1"); // addTheme's answer
		idle();
		assertEquals(1, reader.getSharedPreferences("EpubBookSettings", 0).getInt("reader_theme", 0));

		// Horizontal switches to mode 2, saves it for book 1 and reloads the page, which again
		// shows the title and the first chapter.
		settings.findViewById(R.id.horizontal).performClick();
		idle();
		assertEquals(2, reader.manager.getReaderMode());
		assertEquals(2, prefs.getEpubNavigationSetting("1"));
		assertEquals("Book 1", reader.mWebViewFragment.mTilteView.getText().toString());
		assertTrue(page(reader).contains("Every evening Ada"));
	}

	/** Go to the next chapter (vertical mode), and to a book page (paged mode). */
	@Test
	public void goesToChapterAndPage() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		assertTrue(shadowOf(reader).clickMenuItem(R.id.reader_menu_goto));
		// Page down in the vertical dialog moves to ch2.
		reader.gotoDialog.findViewById(R.id.epub_page_down).performClick();
		idle();
		assertTrue(page(reader).contains("The ships came in"));
		GoToDialog chapters = (GoToDialog) reader.gotoDialog;
		assertEquals(2, chapters.seekBar.getMax()); // the spine's last chapter; tab1.xhtml is not in it
		// Progress 2 is the third spine item, ch3, and page down is disabled there because ch3 is
		// the last chapter.
		chapters.seekBar.setProgress(2);
		chapters.onStopTrackingTouch(chapters.seekBar);
		idle();
		assertTrue(page(reader).contains("At dawn Ada"));
		assertFalse(chapters.findViewById(R.id.epub_page_down).isEnabled());

		// Removing the dialog makes the next goto menu click create a new one, now for paged mode.
		reader.removeDialog(3);
		reader.manager.setReaderMode(2);
		// Pages 2, 3 and 1 make 6 in all, so the seek bar runs 0 to 5. Progress 5 is past ch1's
		// pages 0–1 and ch2's pages 2–4, so it lands on ch3 page 0, which pagetonavigate 0 and
		// pagenavigation confirm.
		reader.manager.setPageCountList(new ArrayList<Integer>(Arrays.asList(2, 3, 1))); // as BookPageCount leaves them
		reader.manager.setBookPageCount(6);
		assertTrue(shadowOf(reader).clickMenuItem(R.id.reader_menu_goto));
		HorizontalGoToDialog dialog = (HorizontalGoToDialog) reader.gotoDialog;
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.goto_seekbar);
		assertEquals(5, seekBar.getMax()); // the last page
		seekBar.setProgress(5);
		dialog.onStopTrackingTouch(seekBar);
		idle();
		assertEquals("ch3", reader.mSpineItem.getIdref());
		assertTrue(page(reader).contains("At dawn Ada"));
		assertTrue(reader.mWebViewFragment.mWebview.pagenavigation);
		assertEquals(0, reader.mWebViewFragment.mWebview.pagetonavigate);
	}

	/** The page's first page count starts counting every chapter's pages in an off-screen view. */
	@Test
	public void countsBookPages() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		// The visible page's first page-count report is what starts BookPageCount.
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().setPageCount("2", "400", "600", "800");
		idle();
		// The counting view is a private static field, read by reflection.
		Field field = BookPageCount.class.getDeclaredField("temp_webview");
		field.setAccessible(true);
		WebView counter = (WebView) field.get(null);
		ShadowWebView shadow = shadowOf(counter);
		String[] pages = { "2", "3", "1" };
		for (int i = 0; i < pages.length; i++) {
			String chapter = "ch" + (i + 1) + ".xhtml";
			// The shadow does not finish pages on its own. For each chapter in order, wait until
			// the counter has loaded it, finish it by hand, wait for the getScrollwidth call, then
			// answer with the count through AndroidFunction.
			waitFor(() -> shadow.getLastLoadDataWithBaseURL() != null && shadow.getLastLoadDataWithBaseURL().baseUrl.endsWith(chapter));
			counter.getWebViewClient().onPageFinished(counter, shadow.getLastLoadDataWithBaseURL().baseUrl);
			waitFor(() -> String.valueOf(shadow.getLastLoadedUrl()).contains("getScrollwidth"));
			((JavaScript) shadow.getJavascriptInterface("AndroidFunction")).setPageCount(pages[i]);
		}
		// Waits for the list and for the counter to stop running; 2 + 3 + 1 gives the book total
		// of 6.
		waitFor(() -> reader.manager.getPageCountList() != null && !BookPageCount.isrunning);
		assertEquals(Arrays.asList(2, 3, 1), reader.manager.getPageCountList());
		assertEquals(6, reader.manager.getBookPageCount());
	}

	/** A row of the table of contents in the notebook opens its chapter. */
	@Test
	public void tocOpensChapter() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		assertTrue(shadowOf(reader).clickMenuItem(R.id.reader_menu_toc));
		Intent notebook = started(NotebookActivity.class);
		assertEquals("1", notebook.getStringExtra("bookid"));
		NotebookActivity toc = Robolectric.buildActivity(NotebookActivity.class, notebook).setup().get();
		idle();
		assertEquals("Book 1", toc.getTitle().toString());
		ListView list = (ListView) toc.findViewById(R.id.toc_list);
		// Row 2 is the third entry, ch3; choosing it finishes the notebook and loads ch3 in the
		// reader.
		list.performItemClick(null, 2, 2);
		idle();
		assertTrue(toc.isFinishing());
		assertEquals("ch3", reader.mSpineItem.getIdref());
		assertTrue(page(reader).contains("ch3.xhtml"));
	}

	/** A book without a table of contents, opened after another book, lists no contents. */
	@Test
	public void bookWithoutTocAfterAnotherListsNone() throws Exception {
		// Book 1 is opened first so its contents have been read; book 5's unreadable toc.ncx must
		// then show zero rows, not book 1's.
		open(download("1", "1", "1"), null, null);
		ShelfItem item = download("5", "5", "1");
		Files.write(new File(ext, "book/" + uid + "/5/OEBPS/toc.ncx").toPath(), "<ncx>".getBytes("UTF-8")); // unreadable
		EPUPReader reader = open(item, null, null);
		assertTrue(page(reader).contains("Stone Bridges"));
		assertTrue(shadowOf(reader).clickMenuItem(R.id.reader_menu_toc));
		NotebookActivity toc = Robolectric.buildActivity(NotebookActivity.class, started(NotebookActivity.class)).setup().get();
		idle();
		assertEquals(0, ((ListView) toc.findViewById(R.id.toc_list)).getAdapter().getCount());
	}

	/** A table of contents shorter than the spine gives its first entry for the last spine index. */
	@Test
	public void tocShorterThanSpine() throws Exception {
		ShelfItem item = download("1", "1", "1");
		// Removes ch3's entry, so the contents have 2 entries for 3 spine items, and spine index 2
		// falls back to the first entry, "Chapter 1".
		edit("OEBPS/toc.ncx", "<navPoint id=\"n3\" playOrder=\"3\"><navLabel><text>Chapter 3</text></navLabel><content src=\"xhtml/ch3.xhtml\"/></navPoint>", "");
		EPUPReader reader = open(item, null, null);
		assertEquals(2, reader.manager.getItems().size());
		assertEquals("Chapter 1", reader.manager.getTocChapter(2).getTitle());
	}

	/** A bookmark kept under a contents entry's id, whose link has an anchor, moves to that chapter. */
	@Test
	public void bookmarkUnderTocIdMovesToItsChapter() throws Exception {
		ShelfItem item = download("1", "1", "1");
		edit("OEBPS/toc.ncx", "xhtml/ch2.xhtml\"", "xhtml/ch2.xhtml#tide\"");
		EpubSelectionItem mark = new EpubSelectionItem();
		mark.setBookId("1");
		// n2 is the contents entry's id, not a spine id; after the edit its link is
		// ch2.xhtml#tide, and opening the book stores the bookmark under spine id ch2.
		mark.setOpfId("n2");
		mark.setSelectionType(3);
		mark.setSelectionRange("0.5");
		mark.setSelectionDisplayTitle("Page 1");
		mark.setSelectionCreationDate("1000");
		mark.setStatus(1);
		mark.setServerId(0);
		BookstoreClient.getInstance(app).addEpubSelection(mark);
		open(item, null, null);
		assertEquals("ch2", BookstoreClient.getInstance(app).getAllEpubBookmarks("1").get(0).getOpfId());
	}

	/** Taps on book 1's captioned image, table and video (reported by the page) open their viewers. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the image viewer decodes the PNG
	public void imageTableAndVideoViewersOpen() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		JavaScriptInterface page = reader.mWebViewFragment.mWebview.getJavaScriptInterface();

		// Each callback asks for a viewer activity; started takes that intent so the test can
		// build the viewer itself.
		page.showImagesNormal("images/fig1.png"); // an image without a caption
		idle();
		EpubReaderImageNormal plain = Robolectric.buildActivity(EpubReaderImageNormal.class,
				started(EpubReaderImageNormal.class)).setup().get();
		assertNotNull(((ImageView) plain.findViewById(R.id.epubreader_image_norm)).getDrawable());

		page.showImages("../images/fig1.png", "The red lantern glass.", "Figure 1.");
		idle();
		EpubReaderImageEnhanced image = Robolectric.buildActivity(EpubReaderImageEnhanced.class,
				started(EpubReaderImageEnhanced.class)).setup().get();
		assertNotNull(((ImageView) image.findViewById(R.id.epubreader_image)).getDrawable());
		assertEquals("The red lantern glass.", ((TextView) image.findViewById(R.id.epubreader_imagewebview1)).getText().toString());

		page.showTables("xhtml/tab1.xhtml", "Table 1. Ships in the harbour.");
		idle();
		EpubreaderTable table = Robolectric.buildActivity(EpubreaderTable.class, started(EpubreaderTable.class))
				.setup().get();
		assertTrue(shadowOf((WebView) table.findViewById(R.id.epubreader_table)).getLastLoadDataWithBaseURL().data
				.contains("<td>Heron</td>"));

		// No idle needed here: started drains the looper itself while it waits.
		page.showvdolink("../video/tide.mp4");
		FullScreenVideoAAo video = Robolectric.buildActivity(FullScreenVideoAAo.class, started(FullScreenVideoAAo.class))
				.setup().get();
		String uri = shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getVideoURIString();
		// The video URI must point to a non-empty file on disk.
		assertTrue(uri, new File(Uri.parse(uri).getPath()).length() > 0);
	}

	/** A picked entry of the settings spinner's list opens its drop-down again. */
	@Test
	public void settingSpinnerEntryOpensDropDown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SettingSpinner spinner = new SettingSpinner(activity, null);
		spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				new String[] { "Arial", "Georgia" }));
		activity.setContentView(spinner);
		idle();
		// Picks the second entry as a dialog click with no dialog; the drop-down popup is then
		// shown again.
		spinner.onClick(null, 1);
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/** An image that already fits the size asked for is decoded at full size. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sampledBitmapKeepsFittingSize() throws Exception {
		File png = new File(app.getCacheDir(), "fig.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 120×60 PNG asked for at exactly 120×60 must keep sample size 1; a sample size of 2
			// would halve the width to 60.
			Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(png)) {
			Bitmap bitmap = Utility.decodeSampledBitmapFromDescriptor(in.getFD(), 120, 60);
			assertEquals(120, bitmap.getWidth());
		}
	}

	/** A captioned image whose path has no images folder opens no viewer and stops nothing. */
	@Test
	public void captionedImageOutsideImagesFolder() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		// The path has "figures" where the viewer expects "images"; the call must start nothing
		// and must not throw.
		reader.mWebViewFragment.mWebview.getJavaScriptInterface().showImages("../figures/fig1.png", "The red lantern glass.", "Figure 1.");
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An outside link goes to the browser, a link to another chapter loads it at the anchor. */
	@Test
	public void linksOpenBrowserOrChapter() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		CustomWebView webview = reader.mWebViewFragment.mWebview;
		// An https link starts an ACTION_VIEW intent for the same address.
		webview.getCustomWebViewClient().shouldOverrideUrlLoading(webview, "https://www.example.org/lanterns");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/lanterns", browser.getDataString());

		// The link lacks the xhtml/ folder, yet it matches spine item ch2 by file name; its
		// "#tide" anchor is kept on the web view.
		webview.getCustomWebViewClient().shouldOverrideUrlLoading(webview, "file:///book/OEBPS/ch2.xhtml#tide");
		assertEquals("ch2", reader.mSpineItem.getIdref());
		assertEquals("#tide", webview.anchortag);
		assertTrue(page(reader).contains("The High Tide"));
		// ch9 is in no spine, so the reader stays on ch2.
		webview.getCustomWebViewClient().shouldOverrideUrlLoading(webview, "file:///book/OEBPS/xhtml/ch9.xhtml"); // not in the book
		assertEquals("ch2", reader.mSpineItem.getIdref());
	}

	/** After a link to an anchor and a jump to a bookmark, the next chapter gets the page scripts again. */
	@Test
	public void pageScriptsAfterAnchorAndBookmark() throws Exception {
		EPUPReader reader = open(download("1", "1", "1"), null, null);
		CustomWebView webview = reader.mWebViewFragment.mWebview;
		CustomWebViewClient client = webview.getCustomWebViewClient();
		// The shadow never calls onPageFinished, so the calls are made by hand in order: first
		// chapter, anchor chapter, bookmark chapter with isbookmark set, then a plain load.
		client.onPageFinished(webview, shadowOf(webview).getLastLoadDataWithBaseURL().baseUrl); // the first chapter
		client.shouldOverrideUrlLoading(webview, "file:///book/OEBPS/ch2.xhtml#tide");
		String chapter = shadowOf(webview).getLastLoadDataWithBaseURL().baseUrl;
		client.onPageFinished(webview, chapter); // the anchor's chapter
		webview.isbookmark = true;
		client.onPageFinished(webview, chapter); // a bookmark's chapter
		webview.loadUrl("about:blank");
		client.onPageFinished(webview, chapter); // the next chapter
		// The last loadUrl must be the page scripts, not about:blank, so neither the anchor nor
		// the bookmark turned off script injection.
		assertTrue(shadowOf(webview).getLastLoadedUrl().contains("function show_video_1"));
	}

	/** The position is saved on leaving and the book reopens there; closing clears the auto-open. */
	@Test
	public void lastPositionRestoredOnReopen() throws Exception {
		ShelfItem item = download("1", "1", "1");
		EPUPReader reader = open(item, null, null);
		// Moves to ch2, then leaves through back press and the full pause, stop, destroy
		// lifecycle.
		reader.mWebViewFragment.goNextChapter();
		reader.onBackPressed();
		readerController.pause().stop().destroy();
		assertNull(GoogleVersionPreferences.getGoogleAppVersion(app).getReaderAutoPageOpen());
		// The position is saved under the book id "1", and reopening lands on ch2, the chapter
		// that was showing.
		assertTrue(reader.getSharedPreferences("EpubBookSettings", 0).getString("1", "").startsWith("1@"));

		EPUPReader reopened = open(item, null, null);
		assertEquals("ch2", reopened.mSpineItem.getIdref());
		assertTrue(page(reopened).contains("The ships came in"));
	}
}
