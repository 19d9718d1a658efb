/*
 * Robolectric tests of the path an .ipef file takes through the app. Helpers write an .ipef file
 * whose field values are AES-encrypted with DecryptionTool's IPEF key and IV. They also encrypt
 * entitlement-reply fields with a key derived from DecryptionTool.IEF_SECRET plus TIME. One test
 * checks that .ipef intents resolve to SplashScreen and that a refused registration leaves no
 * device id, shelf row or pending URL and makes the shelf show the revoked notice. A second drives
 * BackgroundProcess's post-grant steps through download, shelf and reader, and a third shelves an
 * expired book and checks that it is dimmed and refused.
 */
package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zendanor.client.android.bookstore.activity.StoreTestSupport.set;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReaderFragment;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.stubs.server.BookstoreServer;
import com.zendanor.stubs.server.EntitlementServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** An .ipef file opened from outside; the licence stand-in refuses it. Behind the licence: a CP book. */
@RunWith(RobolectricTestRunner.class)
public class IpefTest {

	/**
	 * TIME is the transactiontime put in every reply here and also the input to ief()'s key, so
	 * the reply and its encrypted fields must share this one value.
	 */
	static final String BK = BookstoreServer.CP_BK, BIV = BookstoreServer.CP_BIV, TIME = "1765000000";
	Application app;

	@Before
	public void setUp() throws Exception {
		// Static state outlives a single Robolectric test, so the EPUBManager field is cleared by
		// reflection and the reader fragment is dropped. The download paths are then set from this
		// test's external storage directory, so downloads land where the assertions look.
		StoreTestSupport.freshApp();
		set(EPUBManager.class, null, "epubManager", null);
		EPUBReaderFragment.mFragment = null;
		DownloadBookQueue.DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/book";
		DownloadBookQueue.EBOOKS_PATH = Environment.getExternalStorageDirectory() + "/ebooks";
		app = RuntimeEnvironment.getApplication();
	}

	/** An .ipef file as a portal hands it out: values encrypted with the shared IPEF key. */
	File ipefFile(String id) throws Exception {
		// Each pair in fields becomes a tag whose text is the Base64 of its AES/CBC/PKCS5
		// ciphertext. The two endpoint tags stay plain so the app talks to the stub entitlement
		// and bookstore servers.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<ipcPreEntitlement>\n");
		String[] fields = { "itemSystemID", id, "itemSiteID", "site1", "itemFormat", "epub", "info1", "user1",
				"info2", "inst1", "info3", "x", "nonce", "n-1" };
		// fields holds tag/value pairs, so i steps by 2: i=0 writes itemSystemID with the
		// encrypted id, i=2 writes itemSiteID with "site1", and so on up to i=12 for nonce, seven
		// tags in all.
		for (int i = 0; i < fields.length; i += 2)
			xml.append("  <" + fields[i] + ">" + crypt("AES/CBC/PKCS5Padding", DecryptionTool.IPEF_KEY.getBytes(),
					DecryptionTool.IPEF_IV, fields[i + 1]) + "</" + fields[i] + ">\n");
		xml.append("  <entitlementEndPoint>" + EntitlementServer.BASE + "</entitlementEndPoint>\n"
				+ "  <portalEndPoint>" + BookstoreServer.BASE + "</portalEndPoint>\n</ipcPreEntitlement>\n");
		// The name has spaces and ends in .ipef, as a browser download would; mkdirs makes the
		// Download folder in case the fresh storage directory lacks it.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/My book " + id + ".ipef");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Encrypts the UTF-8 bytes of plain and returns standard Base64. The IV string is turned into
	 * bytes with the platform charset. With NoPadding the input must be a multiple of 16 bytes or
	 * doFinal throws IllegalBlockSizeException.
	 */
	static String crypt(String transformation, byte[] key, String iv, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv.getBytes()));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** A protected field of the entitlement reply (IEF key from transactiontime). */
	static String ief(String plain, boolean padded) throws Exception {
		// The AES-128 key is the first 16 of the 32 SHA-256 bytes of IEF_SECRET followed by TIME
		// in ASCII, so it can be rebuilt from the reply's transactiontime.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
				.digest((DecryptionTool.IEF_SECRET + TIME).getBytes(StandardCharsets.US_ASCII)), 16);
		// bk and biv go through NoPadding, so their plaintext length must already be a multiple of
		// 16; the other fields use PKCS5 padding.
		return crypt(padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding", key, DecryptionTool.IEF_IV, plain);
	}

	static String b64(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Formats millis in GMT as day-month-two-digit-year, hour:minute and zone, separated by '|'.
	 * This is the form used below for the stored server Date and the subscription end date.
	 */
	static String gmt(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	@Test
	public void ipefFileIsRefusedByTheLicenceServerAndTheShelfTellsTheAppIsRevoked() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ipefFile("b1")));
		// the manifest sends .ipef files (file, http, content) to the splash, and no PDF or EPUB
		assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://portal.example/get/my.book.ipef")), 0).activityInfo.name);
		assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("content://files/7"), "application/octet-stream"), 0).activityInfo.name);
		assertNull(app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.pdf")), 0));

		// setup() runs the splash's create, start and resume. The splash's registration is
		// refused, and it goes on to start the bookshelf with app_upgrade and LAUNCH "ipef" as
		// extras.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, view).setup().get();
		Intent next = StoreTestSupport.nextStarted(splash);
		assertEquals(Bookshelf.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("app_upgrade", false));
		assertEquals("ipef", next.getStringExtra(SplashScreen.LAUNCH));
		// After the bookshelf intent has been read, no further activity is queued, so the refusal
		// did not open anything else.
		assertNull(shadowOf(app).getNextStartedActivity());
		// refused at registration: no device id, no book, no pending download
		assertNull(app.getSharedPreferences("uuid", 0).getString("UUID", null));
		assertNull(BookstoreClient.getInstance(app).getBookshelfItemFromBookshelfTable("b1_7"));
		assertFalse(app.getSharedPreferences("pending_download_url", 0).contains("b1_7"));

		// Building the bookshelf from the splash's own intent is what makes it show the revoked
		// message as its latest AlertDialog.
		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, next).setup().get();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(shelf.getString(R.string.app_revoked_msg), shadowOf(notice).getMessage().toString());
	}

	@Test
	public void grantedCpBookIsShelvedDownloadedAndOpensInTheReaderWithItsKeys() throws Exception {
		BookstoreServer.grantBook("reader@example.com", "1"); // the content pack: book 1 of user 1000
		ServiceClient client = BookstoreClient.getInstance(app);
		String url = BookstoreServer.BASE + "/files/1000/1.ief";
		// The generated file is parsed here, giving BackgroundProcess the .ipef fields it reads
		// when it handles a grant.
		IpcPreEntitlement ipef = new IpcPreEntitlement(ipefFile("1").getPath());
		// the reply a granting entitlement server would send, read as BackgroundProcess reads it
		String reply = "{\"errorCode\":\"\",\"message\":\"ok\",\"data\":{\"transactiontime\":\"" + TIME
				+ "\",\"itemName\":\"" + b64("The Lantern Keeper") + "\",\"itemDescription\":\"" + b64("CP copy")
				+ "\",\"itemCoverArtURL\":\"" + b64(BookstoreServer.BASE + "/covers/1.png")
				+ "\",\"itemSystemID\":\"" + ief("1", true) + "\",\"itemContentPack\":\"" + ief(url, true)
				+ "\",\"expires\":\"" + ief("31-12-30|23:59|GMT", true) + "\",\"bk\":\"" + ief(BK, false)
				+ "\",\"biv\":\"" + ief(BIV, false) + "\"}}";
		// The reply's data object is turned into XML and wrapped in an ipcPreEntitlement root, the
		// shape IefParserData parses.
		IefParserData ief = new IefParserData("<ipcPreEntitlement>"
				+ XML.toString(new JSONObject(reply).get("data")) + "</ipcPreEntitlement>");
		// BackgroundProcess's steps after a grant: shelf row, download broadcast, pending URL
		BackgroundProcess process = new BackgroundProcess(app);
		set(BackgroundProcess.class, process, "m_ipef", ipef);
		set(BackgroundProcess.class, process, "m_ief", ief);
		// insertDB writes the shelf row. insertPendingBookUrls is private, so it is reached by
		// reflection; it stores the content-pack URL, BK and BIV joined by '@' under the shelf id.
		process.insertDB();
		Method pending = BackgroundProcess.class.getDeclaredMethod("insertPendingBookUrls", IefParserData.class);
		pending.setAccessible(true);
		pending.invoke(process, ief);

		ShelfItem book = client.getBookshelfItemFromBookshelfTable("1_7");
		assertEquals(8, book.getDownloadStatus());
		assertEquals("0", book.getAccountId());
		assertEquals(Integer.valueOf(13), book.getBookType());
		assertEquals("The Lantern Keeper", book.getName());
		assertEquals(url + "@" + BK + "@" + BIV, app.getSharedPreferences("pending_download_url", 0).getString("1_7", null));

		// Waits until the row reaches status 2 and the client stops running, so the unpacked
		// chapter file checked next is complete.
		StoreTestSupport.waitFor(() -> client.getBookshelfItemFromBookshelfTable("1_7").getDownloadStatus() == 2 && !client.isrun());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "book/1111/1_7/OEBPS/xhtml/ch1.xhtml").exists());

		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, new Intent().putExtra(SplashScreen.LAUNCH, "ipef"))
				.setup().visible().get();
		ImageView cover = (ImageView) shelf.findViewById(R.id.bookshelf_item_booktemplate);
		// Full alpha 255 marks a readable book, against 60 for the expired one in the last test.
		assertEquals(255, cover.getImageAlpha());
		cover.performClick();
		Intent open = StoreTestSupport.nextStarted(shelf);
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		// The reader intent carries the same BK and BIV that were stored in the pending URL.
		assertEquals(BK, open.getStringExtra("key_string"));
		assertEquals(BIV, open.getStringExtra("iv_string"));

		ReaderActivity opening = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
		// ReaderActivity only forwards to EPUPReader. idle() lets the reader load its first page
		// before the WebView is inspected.
		Intent read = StoreTestSupport.nextStarted(opening);
		EPUPReader reader = Robolectric.buildActivity(EPUPReader.class, read).setup().visible().get();
		StoreTestSupport.idle();
		assertEquals(BK, reader.key_string);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(reader.mWebViewFragment.mWebview).getLastLoadDataWithBaseURL();
		// Double slashes are collapsed because the base URL may join directories with an extra
		// '/'. The page data must hold the chapter's readable text.
		assertTrue(page.baseUrl, page.baseUrl.replace("//", "/").endsWith("/book/1111/1_7/OEBPS/xhtml/ch1.xhtml"));
		assertTrue(page.data.contains("Every evening Ada"));
	}

	@Test
	public void expiredCpBookIsDimmedAndRefused() throws Exception {
		ServiceClient client = BookstoreClient.getInstance(app);
		// now is real time and is saved as the last server Date. The end date lies 2 × 86400000 ms
		// = 48 hours before it, so the book is past its entitlement against that Date.
		long now = Instant.now().toEpochMilli();
		// the last server time (as a verify reply leaves it) and a downloaded CP book whose entitlement ended
		app.getSharedPreferences("uuid", 0).edit().putString("Date", gmt(now)).commit();
		// The row matches a granted, downloaded book: account "0", type 13, format 7, status 2.
		// Only the end date sets it apart.
		ShelfItem item = new ShelfItem();
		item.setId("5_7");
		item.setName("Expired Atlas");
		item.setAccountId("0");
		item.setBookType(13);
		item.setFormat(7);
		item.setDownloadStatus(2);
		item.setThumbImageDownloadURL(BookstoreServer.BASE + "/covers/5.png");
		item.setSubscriptionEndDate(gmt(now - 2 * 86400000L));
		client.addBookshelfBook(item);
		// A pending URL with keys is stored too, so the refusal comes from the date alone and not
		// from missing keys.
		SharedPreferences.Editor pending = app.getSharedPreferences("pending_download_url", 0).edit();
		pending.putString("5_7", BookstoreServer.BASE + "/files/1000/5.ief@" + BK + "@" + BIV).commit();

		Bookshelf shelf = Robolectric.buildActivity(Bookshelf.class, new Intent().putExtra(SplashScreen.LAUNCH, "ipef"))
				.setup().visible().get();
		ImageView cover = (ImageView) shelf.findViewById(R.id.bookshelf_item_booktemplate);
		assertEquals(60, cover.getImageAlpha());
		cover.performClick();
		StoreTestSupport.idle();
		assertEquals(shelf.getString(R.string.book_expired),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No reader is started after the expiry notice.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
