package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.stubs.server.BookstoreServer;
import com.zendanor.stubs.server.EntitlementServer;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the store tests: stand-ins up, app singletons of an earlier test dropped, waits. A store test
 * class that extends it gets a fresh app before each test and lets that test's work end after it.
 */
abstract class StoreTestSupport {

	@Before
	public void startFreshApp() throws Exception {
		freshApp();
	}

	@After
	public void letWorkEnd() throws Exception {
		quiesce();
	}

	/** Starts the stand-ins and forgets what the app's singletons kept from an earlier test's app. */
	static void freshApp() throws Exception {
		BookstoreServer.start();
		EntitlementServer.start();
		quiesce();
		set(BookstoreClient.class, null, "instance", null);
		set(StorageFactory.class, null, "instance", null);
		set(PersistentStorage.class, null, "persist", null);
		set(GoogleVersionPreferences.class, null, "mGoogleAppVersion", null);
		set(BookstoreHttpClient.class, null, "mBookstoreHttpClient", null);
		BaseActivity.mAccountDialogIsVisible = false;
		BaseActivity.currentSortOrder = 5;
		CategoryAdapter.subcategoriesVisible = false;
	}

	/**
	 * Lets the work a test left running end (its tasks, syncs and downloads; call it after each test) and
	 * empties its image queue: their threads would else write into this test's data (Robolectric finds providers
	 * by authority) or spin on dead data.
	 */
	static void quiesce() throws Exception {
		Object client = get(BookstoreClient.class, null, "instance");
		if (client == null)
			return;
		Object images = get(BookstoreClient.class, client, "imageBasket");
		if (images != null)
			((java.util.Collection<?>) get(images.getClass(), images, "concurrentQueue")).clear();
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		tasksDone.await(30, TimeUnit.SECONDS);
		DownloadBookQueue books = (DownloadBookQueue) get(BookstoreClient.class, client, "basket");
		for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
			boolean busy = Boolean.TRUE.equals(get(BookstoreClient.class, client, "isSyncInProgress"))
					|| (books != null && books.isRunning());
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(100);
		}
	}

	private static Object get(Class<?> type, Object owner, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void set(Class<?> type, Object owner, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(owner, value);
	}

	/** Lets background work report to the main looper until done (at most ~20 s). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!done.getAsBoolean())
				Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app was asked to start (waits for it). */
	static Intent nextStarted(Activity from) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The StoreHome of the last launchStore(), to pause or resume it as Android would. */
	static ActivityController<StoreHome> store;

	/** Launches like the launcher, lets the splash finish, and opens the StoreHome it starts. */
	static StoreHome launchStore() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = nextStarted(splash);
		assertTrue(next.getComponent().getClassName().endsWith("StoreHome"));
		store = Robolectric.buildActivity(StoreHome.class, next).setup().visible();
		return store.get();
	}

	/** All texts shown under a view, one per line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.append(t.toString().trim()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}
}
