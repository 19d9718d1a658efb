/*
 * Base activity for the bookstore screens that pages a shared adapter, keeps the page arrows and
 * the navigation label in step with it, and builds the numbered full-screen dialogs (1
 * account/login, 2 new account, 6 title sort, 7 category, 10 search). Subclasses build their
 * layout in createView(Bundle) and hand over the adapter and both arrow views through setAdapter,
 * setleftArrow and setrightArrow; setNavigation uses them without null checks. Each touch goes
 * through dispatchTouchEvent to a GestureDetector, and a horizontal fling moves the adapter a
 * page. Four broadcast receivers are created in onCreate, registered in onResume and unregistered
 * in onPause. The static sort order, orientation flag and dialog flags are shared by every
 * subclass instance.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.asynctask.Login;
import com.zendanor.client.android.bookstore.asynctask.NewAccount;
import com.zendanor.client.android.bookstore.asynctask.logout;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * BaseActivity is a base class for all Activities and provides methods to
 * create and manage views and also handle OnClick events
 * 
 * 
 */
public abstract class BaseActivity extends Activity implements GestureDetector.OnGestureListener {

	protected ProgressDialog mDialog;
	/**
	 * Set by onConfigurationChanged: true when the display is wider than tall, false when taller
	 * than wide, and left as it was for a square display.
	 */
	public static boolean config_change = false;
	/**
	 * Minimum horizontal travel, in pixels, between the start and end of a fling;
	 * SWIPE_THRESHOLD_VELOCITY below is the minimum horizontal speed in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;

	private static final int SWIPE_THRESHOLD_VELOCITY = 150;

	public static String bookshelfbool = "false";

	/**
	 * Set to true each time the login dialog (id 1) gets its listeners attached; nothing in this
	 * class clears it.
	 */
	public static boolean Back_key = false;

	/**
	 * "account" preferences, opened in onCreate after createView, so createView cannot use
	 * settings or editor yet; the login dialog stores and reads "UserName" here.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * Second preferences file, named by PREFS_NAME_OLD; it is only read when "account" has no user
	 * name, and its value is then copied into "account".
	 */
	SharedPreferences settings_old;
	SharedPreferences.Editor editor_old;
    /**
     * The four receivers are built in onCreate but are only registered between onResume and
     * onPause.
     */
    private UrlnotFoundReceiver urlnotReceiver;
	/**
	 * Gets every touch from dispatchTouchEvent; this activity is its listener, so flings reach
	 * onFling.
	 */
	private GestureDetector detector;

	/**
	 * Supplied by the subclass through setleftArrow; setNavigation dims and disables it on the
	 * first page.
	 */
	private ImageView bookshelfArrowleft;

	/**
	 * Client singleton fetched at the start of onCreate, before createView, so subclass views can
	 * already use it; onResume and the login dialog query it.
	 */
	protected ServiceClient client;

	private ImageView bookshelfArrowright;

	/**
	 * Scratch flag for setNavigation; after that method runs it holds the left arrow's enabled
	 * state.
	 */
	boolean enablehome = false;

	// getting the last sorted order

	public static int currentSortOrder = Constants.SORTBY_TITLE_ASC;

	/**
	 * Found by id in onCreate after createView has set the layout; the refresh receiver and the
	 * category handler look it up again.
	 */
	public TextView navigationStatus;

	/**
	 * Name of the older preferences file; UserId_old below is the key the stored user name is read
	 * under.
	 */
	public static String PREFS_NAME_OLD = "login";

	public static String UserId_old = "hi";

	/**
	 * Copied into each FullScreenDialog's showBack in onCreateDialog and onPrepareDialog; this
	 * class only reads it.
	 */
	boolean showBackOnDialog;

	/**
	 * Label in the login dialog whose text switches between the sign-out message and the new-user
	 * text.
	 */
	TextView signout;
	/**
	 * Last dialog built by onCreateDialog, whatever its id; validateInput dismisses this one.
	 * currentDialog is only assigned when the login dialog (id 1) is created.
	 */
	public FullScreenDialog dialog;
	public FullScreenDialog currentDialog;
	/**
	 * Paged data source set by the subclass; the receivers and onFling check it for null, but
	 * setNavigation, defaultSort and the dialog handlers use it directly.
	 */
	protected BaseAdapter adapter;
	/**
	 * Passed to createView again when onConfigurationChanged rebuilds the view.
	 */
	protected Bundle savedInstanceState;
	public Login login;
	/**
	 * Error label of the new-account dialog, assigned only when dialog 2 gets its listeners, so
	 * validateInput depends on that dialog having been prepared.
	 */
	TextView rerror;
	/**
	 * Text for the navigation label: "All" after a sync refresh, or the name built from the chosen
	 * category.
	 */
	public String catename = "All";
    
	/**
	 * Set to true when a sort or category choice starts; nothing in this class resets it.
	 */
	protected boolean backKeyDisabled;
	/**
	 * Points at this activity; used as the context for dialogs, system services and the async
	 * tasks.
	 */
	protected Context context = this;

	// for maintaining the sort order for correct action
	protected String categoryFilter = "All";
	private DownloadConfigListner downloadConfig;
	private RefreshReceiver refreshReceiver;
	private Connectiochange connectionchange;

	/**
	 * Parent category id that onPrepareDialog passes to the category view; showSubCategory sets it
	 * only for the length of one showDialog(7) call.
	 */
	public String pid = "0";
	// maintains the accounts dialog state across the app
	public static boolean mAccountDialogIsVisible = false;
    String logout="logout";

	/**
	 * Releases what the view holds before the activity is destroyed
	 */
	protected abstract void destroyView();

	/**
	 * Contains event handling logic
	 * 
	 * @param v
	 *            View object
	 */
	protected abstract void handleClickEvents(View v);

	/**
	 * Contains initialization needed after view is created
	 */
	public abstract void createView();

	public abstract void pause();

	/**
	 * Called once from onCreate, after the view exists and the preferences are open.
	 */
	public abstract void setConnectionAlert();

	public abstract void deleteDownloaded();

	
	/**
	 * Order matters: the client comes first so createView can use it, the view is built before
	 * navigationStatus is looked up, and the receivers are only constructed here because onResume
	 * registers them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = BookstoreClient.getInstance(context);
		IUIManager.instance.setTitleVisible(this, true);
		refreshReceiver = new RefreshReceiver();
		connectionchange = new Connectiochange();
		downloadConfig = new DownloadConfigListner();
		// the receivers are registered in onResume (registered here too, each broadcast came twice)
		urlnotReceiver = new UrlnotFoundReceiver();
		createView(savedInstanceState);
		settings = getSharedPreferences("account", MODE_PRIVATE);
		editor = settings.edit();
		System.out.println("orientationcha");
		setConnectionAlert();
		// This activity is both the context and the gesture listener, so the fling callbacks below
		// receive the detected gestures.
		detector = new GestureDetector(this, this);
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
	}

	/**
	 * Builds the subclass layout; called from onCreate and again, inside a try that ignores
	 * exceptions, on each configuration change while an adapter is set.
	 */
	protected abstract void createView(Bundle savedInstanceState);

	// inner class

	class RefreshReceiver extends BroadcastReceiver {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("intent.getString "
					+ intent.getStringExtra("ItemId"));
			// With no adapter the broadcast is ignored. A SyncIntent extra equal to "syncIntent"
			// resets the list to page 1 under "All"; any other value, or no extra, just reloads
			// the current page. Either way the page counter and arrows are updated afterwards.
			if (adapter != null) {
				if (intent.getStringExtra("SyncIntent") != null) {
					if (intent.getStringExtra("SyncIntent").equals("syncIntent")) {
						intent.putExtra("SyncIntent", "xyz");
						catename = "All";
						adapter.setOffSet(0);
						adapter.setCurrentPage(1);
						adapter.sortBy(Constants.SORTBY_ALL, null);
						// defaultSort resets offset and page again and filters "All" with
						// currentSortOrder, so that call decides the final order after the plain
						// sortBy above.
						defaultSort();
						if (navigationStatus != null) {
							navigationStatus.setText(catename);
						} else {
							// Covers a label that was missing from the layout when onCreate looked
							// it up.
							navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
							navigationStatus.setText(catename);
						}
					} else {
						adapter.refreshPage();
					}
				} else {
					adapter.refreshPage();
				}
				updateNavigationStatus();
				setNavigation();
			}
		}
	}

	// inner class

	class Connectiochange extends BroadcastReceiver {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast on the connection-change action shows this alert; the message and
			// title are literal strings, not resources.
			showAlert("Connection not available", "NetWork");
		}
	}

	// inner class
	class UrlnotFoundReceiver extends BroadcastReceiver {
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("intent.getString "
					+ intent.getStringExtra("ItemId"));
			// For a DownloadUrl extra of "downloadnu", "connection" or "fileNotFoundException",
			// the broadcast's item id and that same extra are passed to the adapter as item id and
			// connection id. Other values, or no extra, skip that step, and every case then
			// reloads the current page.
			if (adapter != null) {

				if (intent.getStringExtra("DownloadUrl") != null) {

					if (intent.getStringExtra("DownloadUrl").equals(
							"downloadnu")) {
						adapter.setItemId(intent.getStringExtra("ItemId"));
						adapter.setConnectionId(intent
								.getStringExtra("DownloadUrl"));
						System.out.println("intent.getStringExtra()"
								+ intent.getStringExtra("ItemId"));
					} else if (intent.getStringExtra("DownloadUrl").equals(
							"connection")) {
						adapter.setItemId(intent.getStringExtra("ItemId"));
						adapter.setConnectionId(intent
								.getStringExtra("DownloadUrl"));
						System.out.println("intent.getStringExtra()"
								+ intent.getStringExtra("ItemId"));

					} else if (intent.getStringExtra("DownloadUrl").equals(
							"fileNotFoundException")) {
						adapter.setItemId(intent.getStringExtra("ItemId"));
						adapter.setConnectionId(intent
								.getStringExtra("DownloadUrl"));
						System.out.println("intent.getStringExtra()"
								+ intent.getStringExtra("ItemId"));
					}
				}
				adapter.refreshPage();
			}
		}
	}

	/**
	 * Handles the shelf image broadcast: it reads the CatalogItem stored under "book.id" and
	 * starts a DownloadConfig task for that item's id. item.getId() is called without a check, so
	 * the broadcast has to carry that extra.
	 */
	class DownloadConfigListner extends BroadcastReceiver {
		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			CatalogItem item = null;
			if (intent != null && intent.hasExtra("book.id")) {
				item = (CatalogItem) intent.getExtras().get("book.id");
			}
			DownloadConfig download = new DownloadConfig(context,
					BookstoreClient.getInstance(context), item.getId());
			download.execute();
		}
	}

	/**
	 * Returning true makes detector.onTouchEvent report the down event as consumed, and
	 * dispatchTouchEvent returns that result.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * e1 is where the fling started and e2 where it ended. A move to the left pages forward and a
	 * move to the right pages back, and both need more than 150 px of travel and more than 150
	 * px/s of horizontal speed. Example: start x=400, end x=200 at velocityX=-300 gives a
	 * difference of 200 and a speed of 300, so moveNext runs. The method returns false whether or
	 * not a page changed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (adapter != null) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				adapter.moveNext();
				updateNavigationStatus();
				setNavigation();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				System.err.println("onFling Right Swipe");
				adapter.movePrevious();
				updateNavigationStatus();
				setNavigation();
			}
		}
		return false;
	}

	/**
	 * Long press, scroll, show-press and single tap do nothing; only flings page the adapter.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Updates the current page number and total pages to be displayed
	 */
	protected abstract void updateNavigationStatus();

	/**
	 * Runs only for configuration changes the activity declares it handles. The view is rebuilt
	 * and any exception from that is dropped, then the display shape picks config_change and the
	 * page is reloaded. Example: an 800x1280 display is taller than wide, so config_change becomes
	 * false. A square display skips the refresh.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onConfigurationChanged method -");
		super.onConfigurationChanged(newConfig);

		if (adapter != null) {
			try {
				
				createView(savedInstanceState);

				updateNavigationStatus();
				setNavigation();
				
				
			} catch (Exception e) {

			}

			Display getOrient = getWindowManager().getDefaultDisplay();
			if (getOrient.getWidth() != getOrient.getHeight()) {
				if (getOrient.getWidth() < getOrient.getHeight()) {
					config_change = false;
					adapter.refreshPage();
					updateNavigationStatus();
					setNavigation();
				} else {
					config_change = true;
					adapter.refreshPage();
					updateNavigationStatus();
					setNavigation();
				}
			}

		}
	}

	/**
	 * Unregisters exactly the four receivers that onResume registered; unregistering a receiver
	 * that is not registered throws IllegalArgumentException, so the two methods have to stay
	 * paired.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(downloadConfig);
		unregisterReceiver(connectionchange);
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(urlnotReceiver);
	}

	/**
	 * Each backup shelf item with download status 3 or 5 gets its own download broadcast, but only
	 * while the client has no download basket.
	 */
	@Override
	protected void onResume() {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onResume method -");

		if (client.getBackup() != null) {
			for (ShelfItem item : client.getBackup()) {
				if (item.getDownloadStatus() == 3
						|| item.getDownloadStatus() == 5) {
					if (client.getDownloadBasket() == null) {
						Intent intent = new Intent(
								"com.zendanor.artistnetwork.android.bookstore.downloadbook");
						intent.putExtra("book.id", item);
						context.sendBroadcast(intent);
					}
				}
			}
		}
		// registered before resume() reads the data, so a refresh sent after that read is not missed
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.refresh.ui"));
		resume();
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView titleView = (TextView) findViewById(titleId);
		super.onResume();

		// These three are registered after super.onResume, and broadcasts sent on their actions
		// while the activity is paused are not received.
		registerReceiver(urlnotReceiver, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound"));
		registerReceiver(connectionchange, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.activity.connection.change"));
		registerReceiver(downloadConfig, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.downloadimageshelf"));

	}

	protected abstract void resume();

	/**
	 * The alert cannot be cancelled with back or an outside tap; only its OK button closes it.
	 */
	public void showAlert(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * True only when there is an active network that is connected or connecting; no active
	 * network, or any exception during the lookup (which is printed), gives false.
	 */
	boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
				return ni.isConnectedOrConnecting();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onActivityResult method -");
		super.onActivityResult(requestCode, resultCode, data);
	}

	
    /**
     * destroyView runs before super.onDestroy, so the subclass can still release its view state
     * while the activity is intact.
     */
    @Override
    protected void onDestroy() {

        if (Logger.isDebugLevel())
            Logger.debug(getClass(), "onDestroy method -");
        
        destroyView();
        
        super.onDestroy();

    }
	/**
	 * Called to create dialog instance
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "onCreateDialog method -");

		// Each dialog id gets a new FullScreenDialog carrying the current static sort order.
		dialog = new FullScreenDialog(this, id, currentSortOrder);
		// the login dialog becomes the current dialog
		if (id == 1)
			currentDialog = dialog;

		// Every dialog gets a reference to the last login dialog created, or null if none has been
		// created yet.
		dialog.dialog = currentDialog;
		dialog.showBack = showBackOnDialog;
		// updateListenersorting only acts on id 7 and updateListener on ids 1, 2, 6 and 10; other
		// ids get no listeners here.
		updateListenersorting(dialog);
		updateListener(dialog);
		return dialog;
	}

	/**
	 * Called to prepare dialog instance
	 * 
	 * 
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// The listeners are attached again each time a dialog is shown, so they capture the
		// widgets and state of that showing.
		super.onPrepareDialog(id, dialog);

		updateListenersorting((FullScreenDialog) dialog);
		updateListener((FullScreenDialog) dialog);

		// The category view of every prepared dialog reloads for pid; showSubCategory sets pid
		// just before showDialog(7), so at other times this loads parent "0".
		if (dialog != null) {
			//for clear the text1 in category fields
			((FullScreenDialog) dialog).category.refreshPage(pid);
			
			((FullScreenDialog) dialog).dialog = currentDialog;
			((FullScreenDialog) dialog).showBack = showBackOnDialog;
		}
		System.out.println("onPrepareDial" + dialog + "," + currentDialog);

	}

	/**
	 * Handles clicks on the common store views
	 * 
	 * 
	 * @param v
	 *            the view that has been clicked
	 */
	public void onViewClick(View v) {
		// The "all" and sort buttons only log here; the account border and button open the login
		// dialog (id 1); every other view goes to the subclass's handleClickEvents.
		switch (v.getId()) {
		case R.id.store_all_button:
		case R.id.store_btn_sortby_all:
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), " Sort all =" + v.getId());

			break;
		case R.id.store_sort_button:
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "A_Z Sort Button clicked =" + v.getId());

			break;
		case R.id.store_account_border:

		case R.id.store_account_button:
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "Show Bookinfo dialog =" + v.getId());

			showDialog(1);
			break;
		default:
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "handleClickEvents ");

			handleClickEvents(v);
			break;
		}
	}

	/**
	 * Enables or disables the navigation arrows depending on the visible page
	 */
	public void setNavigation() {

		// The right arrow is disabled and dimmed to alpha 50 of 255 when the last visible position
		// equals the item count, and the left arrow when the first visible position is 1. Example:
		// 25 items with 21–25 showing gives a disabled right arrow and an enabled left arrow.
		if (adapter.getLastPosition() == adapter.getTotalItemsCount()) {
			enablehome = false;
			bookshelfArrowright.setEnabled(enablehome);
			bookshelfArrowright.setAlpha(50);
		} else {
			enablehome = true;
			bookshelfArrowright.setAlpha(255);
			bookshelfArrowright.setEnabled(enablehome);
		}

		if (adapter.getFirstPosition() == 1) {
			enablehome = false;
			bookshelfArrowleft.setEnabled(enablehome);

			bookshelfArrowleft.setAlpha(50);
		} else {
			enablehome = true;
			bookshelfArrowleft.setAlpha(255);
			bookshelfArrowleft.setEnabled(enablehome);
		}
	}

	/**
	 * Updates the click listeners for the given dialog
	 * 
	 * @param dialog
	 *            the dialog for which the listeners are to be attached
	 */

	private void updateListenersorting(FullScreenDialog dialog) {
		// Only the category dialog (id 7) is handled here.
		switch (dialog.getDialogId()) {
		case 7: {

			final ListView listview = (ListView) dialog
					.findViewById(R.id.store_category_list);

			CategoryAdapter categoryAdapter = (CategoryAdapter) listview.getAdapter();
			// The category list is invalidated each time the dialog is prepared, so it redraws
			// from its adapter.
			categoryAdapter.notifyDataSetInvalidated();

			// "all" filters with SORTBY_ALL, "yettodownload" and "downloaded" sort by download
			// state and leave categoryFilter as it was, and any other id filters by that category.
			// Each choice starts again at page 1, offset 0, and keeps currentSortOrder.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (Logger.isDebugLevel())
						Logger.debug(BaseActivity.class, "Sort By Category ");
					// disabling the back key during execution
					backKeyDisabled = true;
					// Looked up again so the label is current for the layout in use.
					navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
					// retrieving the selected category
					Category category = (Category) ((Adapter) parent
							.getAdapter()).getItem(position);

					if (category != null) {
						if (category.getId()
								.equalsIgnoreCase("all")) {
							categoryFilter = "ALL";
							adapter.setOffSet(0);
							adapter.setCurrentPage(1);
							adapter.filterByCategory(Constants.SORTBY_ALL, null, currentSortOrder);
							navigationStatus
									.setText(R.string.all);
							updateNavigationStatus();
							setNavigation();

						} else if (category
								.getId()
								.equalsIgnoreCase("yettodownload")) {
							adapter.setOffSet(0);
							adapter.setCurrentPage(1);
							adapter.sortBy(Constants.SORTBY_YETTODOWNLOAD,
									null, currentSortOrder);
							updateNavigationStatus();
							setNavigation();
						} else if (category
								.getId()
								.equalsIgnoreCase("downloaded")) {
							adapter.setOffSet(0);
							adapter.setCurrentPage(1);
							adapter.sortBy(Constants.SORTBY_DOWNLOADED,
									null, currentSortOrder);
							updateNavigationStatus();
							setNavigation();
						} else {

							
							categoryFilter = category.getId();
							adapter.setCurrentPage(1);
							adapter.setOffSet(0);
							adapter.filterByCategory(Constants.SORTBY_CATEGORY,
									categoryFilter, currentSortOrder);
							updateNavigationStatus();
							setNavigation();

						}
					}
					// updating the status of sort operation performed along
					// with category
					catename = getResources().getString(R.string.all)
							+ " >> " + category.getName();
					// The label is normally the all-string, " >> " and the category name, e.g.
					// "All >> Fiction" for "Fiction"; a category named "all" in any case shows
					// just " " plus its name.
					if (category.getName().equalsIgnoreCase("all")) {
						catename = category.getName();
						navigationStatus.setText(" " + catename);
					} else {
						navigationStatus.setText(catename);
					}
					// Static flag on CategoryAdapter, reset before the dialog closes.
					CategoryAdapter.subcategoriesVisible=false;
					dismissDialog(7);
				}
			});
		}
			break;
		}
	}
     
	/**
	 * showDialog calls onCreateDialog and onPrepareDialog before it returns, so they see this pid;
	 * resetting it to "0" afterwards makes later category dialogs load from "0".
	 */
	public void showSubCategory(String pid) {
			Log.i("","showSubCategory"+pid);
		 this.pid=pid;
		 
		 showDialog(7); 
		 this.pid="0";
		 
	}

	/**
	 * important note:when the user clicks the sub category the navigation
	 * status is updated correspondingly
	 * 
	 * 
	 */

	void updateCategoryOnNavigation(String text) {
		navigationStatus.setText(text);
	}

	/**
	 * Ids 1, 2, 6 and 10 get their listeners here; other ids are left unchanged.
	 */
	private void updateListener(FullScreenDialog dialog) {
		switch (dialog.getDialogId()) {

		case 1: {
			Back_key = true;
			signout = (TextView) dialog
					.findViewById(R.id.store_login_newuser_label);
			final TextView loginLabel=(TextView)dialog
					.findViewById(R.id.store_login_label);
			final Button submit = (Button) dialog
					.findViewById(R.id.store_login_submit);
			final EditText uName = (EditText) dialog
					.findViewById(R.id.store_login_username);
			final EditText pwd = (EditText) dialog
					.findViewById(R.id.store_login_password);
			final TextView error = (TextView) dialog
					.findViewById(R.id.store_login_error_label);
			// Default typeface on both fields; the transformation hides the typed password.
			uName.setTypeface(Typeface.DEFAULT);
			pwd.setTypeface(Typeface.DEFAULT);
			pwd.setTransformationMethod(new PasswordTransformationMethod());
			error.setVisibility(View.INVISIBLE);
			loginLabel.setText(R.string.store_login_text);
			// When signed in, the label shows the stored user name, the fields are hidden and
			// disabled, and the button signs out. If "account" has no name yet, the name is taken
			// from the older file and committed to "account", so later openings read it from
			// there.
			if (client.isSignedUp()) {
				
				System.out.println("isSignedUp()");
				if (settings.getString("UserName", "").equalsIgnoreCase("")) {

					settings_old = getSharedPreferences(PREFS_NAME_OLD, MODE_PRIVATE);
					loginLabel.setText(getResources().getString(
							R.string.txt_username_prefix)
							+ " "
							+ settings_old.getString(UserId_old, ""));
					editor.putString("UserName",
							settings_old.getString(UserId_old, ""));
					editor.commit();
				} else {
					loginLabel.setText(getResources().getString(
							R.string.txt_username_prefix)
							+ " " + settings.getString("UserName", ""));

				}
				loginLabel.setMinWidth(463);
				signout.setText(R.string.txt_signout_msg);
				uName.setVisibility(View.INVISIBLE);
				pwd.setVisibility(View.INVISIBLE);
				uName.setEnabled(false);
				pwd.setEnabled(false);
				submit.setText(R.string.btn_signout);

			} else {
				
				// When signed out, both fields are visible and enabled and the button signs in.
				loginLabel.setText(R.string.store_login_text);
				signout.setText(R.string.txt_new_user);
				uName.setVisibility(View.VISIBLE);
				pwd.setVisibility(View.VISIBLE);
				uName.setEnabled(true);
				pwd.setEnabled(true);
				submit.setText(R.string.btn_signin);

			}

			// On Done or Go from the password field the keyboard is hidden, and while signed out
			// the trimmed name and password are checked. If both are non-blank, the fields are
			// cleared and a Login task starts, or an offline alert shows. If either is blank, the
			// error appears and the login label is hidden. Done and Go are reported as handled
			// even when signed in.
			TextView.OnEditorActionListener textlistener = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if ((actionId == EditorInfo.IME_ACTION_DONE)
							|| (actionId == EditorInfo.IME_ACTION_GO)) {

						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (!client.isSignedUp()) {
							System.out.println("isSignedUp()*************");

								signout.setText(R.string.txt_new_user);
								loginLabel.setText(R.string.store_login_text);
								uName.setVisibility(View.VISIBLE);
								pwd.setVisibility(View.VISIBLE);

								String username = uName.getText()
										.toString().trim();
								String password = pwd.getText().toString()
										.trim();
								if (StringUtil.isNotBlank(username)
										&& StringUtil.isNotBlank(password)) {
									// The fields are cleared before the network check, so an
									// offline attempt has to be typed again.
									uName.setText(null);
									pwd.setText(null);
									if (!isOnline()) {

										showAlert(
												getResources()
														.getString(
																R.string.network_not_available),
												getResources().getString(
														R.string.network));
									} else {

										login = new Login(context, client,
												username, password,
												BaseActivity.this);
										login.execute();

										loginLabel.setText(R.string.store_login_text);
										error.setVisibility(View.INVISIBLE);
										dismissDialog(1);

									}
                                    
								} else {
									error.setVisibility(View.VISIBLE);
									loginLabel.setVisibility(View.INVISIBLE);
								}

							}

						handled = true;
						}
					

					return handled;
				}

				
			};
			pwd.setOnEditorActionListener(textlistener);
			System.out
					.println("isSignedUpaaaaaaa=" + client.isSignedUp());
			
			
			// Shared by the submit button and the new-account label and dispatched by view id.
			// Submit while signed out repeats the editor-action login path, but leaves the login
			// label visible when a field is blank. Submit while signed in starts a logout task if
			// online; exceptions from starting it are ignored.
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("","view"+v.getId());
					if (v.getId() == R.id.store_login_submit) {
						if (Logger.isDebugLevel())
							Logger.debug(
									getClass(),
									"Login Button Clicked"
											+ client.isSignedUp());
						if (!client.isSignedUp()) {
							InputMethodManager imm=(InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							signout.setText(R.string.txt_new_user);
							
							loginLabel.setText(R.string.store_login_text);
								System.out.println("Please sign in with your X**"+ loginLabel.getWidth());
								uName.setVisibility(View.VISIBLE);
								pwd.setVisibility(View.VISIBLE);

								String username = uName.getText()
										.toString().trim();
								String password = pwd.getText().toString()
										.trim();
								if (StringUtil.isNotBlank(username)
										&& StringUtil.isNotBlank(password)) {
									uName.setText(null);
									pwd.setText(null);
									if (!isOnline()) {

										showAlert(
												getResources()
														.getString(
																R.string.network_not_available),
												getResources().getString(
														R.string.network));
									} else {

										login = new Login(context, client,
												username, password,
												BaseActivity.this);
										login.execute();

										loginLabel.setText(R.string.store_login_text);
									FlurryImpl.setUser(username);
										dismissDialog(1);

									}

								} else {
									error.setVisibility(View.VISIBLE);
								}

						} else {

							if (isOnline()) {
								try {

									logout logout = new logout(context, client,
											BaseActivity.this);
									logout.execute();

									dismissDialog(1);

								} catch (Exception e) {

								}
							} else {

								showAlert(
										getResources().getString(
												R.string.network_not_available),
										getResources().getString(
												R.string.network));
							}

						}

					} else if (v.getId() == R.id.store_login_newaccount) {
						if (Logger.isDebugLevel())
							Logger.debug(getClass(), "New Account  Clicked");
						showDialog(2);
						// The new-account dialog is shown before the login dialog is dismissed.
						dismissDialog(1);

					}
				}
			};

			submit.setOnClickListener(listener);
			dialog.findViewById(R.id.store_login_newaccount).setOnClickListener(listener);

		}
			break;
		case 2: {

			// In the new-account dialog, Enter moves focus from name to password to confirmation,
			// and Enter on the confirmation runs validateInput.
			final Button register = (Button) dialog
					.findViewById(R.id.fullscreen_register_submit);
			final EditText ruName = (EditText) dialog
					.findViewById(R.id.fullscreen_register_username);
			ruName.setTextColor(android.graphics.Color.BLACK);

			final EditText rpwd = (EditText) dialog
					.findViewById(R.id.fullscreen_register_password);
			rpwd.setTextColor(android.graphics.Color.BLACK);
			rerror = (TextView) dialog
					.findViewById(R.id.fullscreen_register_error_label);
			final EditText confirm = (EditText) dialog
					.findViewById(R.id.fullscreen_confirm_password);
			confirm.setTextColor(android.graphics.Color.BLACK);
			rerror.setVisibility(View.INVISIBLE);

			ruName.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						ruName.clearFocus();
						rpwd.requestFocus();
						handled = true;
					}
					return handled;
				}
			});

			rpwd.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						rpwd.clearFocus();
						confirm.requestFocus();
						handled = true;
					}
					return handled;
				}
			});

			confirm.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						confirm.clearFocus();
						validateInput(
								ruName.getText().toString().trim(),
								rpwd.getText().toString().trim(),
								confirm.getText().toString().trim());
						handled = true;
					}
					return handled;
				}
			});

			TextView.OnEditorActionListener textlistener_new = new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if ((actionId == EditorInfo.IME_ACTION_GO)
							|| (actionId == EditorInfo.IME_ACTION_DONE)) {
						// hiding the keyboard on done button click
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						if (Logger.isDebugLevel())
							Logger.debug(getClass(),
									"Create New account Button Clicked");
						String username = ruName.getText().toString().trim();
						String password = rpwd.getText().toString().trim();
						// Name and password are trimmed, but the match test compares the untrimmed
						// password and confirmation texts: "abc " and "abc" fail it and show the
						// error.
						if (StringUtil.isNotBlank(username)
								&& StringUtil.isNotBlank(password)
								&& rpwd.getText().toString()
										.equals(confirm.getText().toString())) {
							if (!isOnline()) {

								showAlert(
										getResources().getString(
												R.string.network_not_available),
										getResources().getString(
												R.string.network));
							} else {
								NewAccount newacc = new NewAccount(context,
										client, username, password,
										BaseActivity.this);
								newacc.execute();
								rerror.setVisibility(View.GONE);
								// Inside these listeners dialog is the method parameter, so this
								// dismisses the new-account dialog itself.
								dialog.dismiss();

							}
						} else {
							System.out.println("els***");
							rerror.setText(R.string.error_wrong_info);
							rerror.setVisibility(View.VISIBLE);
						}
						handled = true;
					}
					return handled;
				}

			};

			confirm.setOnEditorActionListener(textlistener_new);

			// Also set on the three text fields, but only the submit button's id passes the check,
			// so taps on the fields do nothing here.
			View.OnClickListener rlistener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == R.id.fullscreen_register_submit) {
						if (Logger.isDebugLevel())
							Logger.debug(getClass(),
									"Create New account Button Clicked");
						String username = ruName.getText().toString().trim();
						String password = rpwd.getText().toString().trim();
						if (StringUtil.isNotBlank(username)
								&& StringUtil.isNotBlank(password)
								&& rpwd.getText().toString()
										.equals(confirm.getText().toString())) {
							if (!isOnline()) {

								showAlert(
										getResources().getString(
												R.string.network_not_available),
										getResources().getString(
												R.string.network));
							} else {
								NewAccount newacc = new NewAccount(context,
										client, username, password,
										BaseActivity.this);
								newacc.execute();
								rerror.setVisibility(View.GONE);
								dialog.dismiss();

							}
						} else {
							System.out.println("els***");
							rerror.setText(R.string.error_wrong_info);
							rerror.setVisibility(View.VISIBLE);
						}
					}
				}
			};

			register.setOnClickListener(rlistener);

			ruName.setOnClickListener(rlistener);
			rpwd.setOnClickListener(rlistener);
			confirm.setOnClickListener(rlistener);

		}
			break;
		case 10: {
			Log.i("","search has been clicked");
			final EditText searchBox = (EditText) dialog
					.findViewById(R.id.search_text);
			ImageView btnSearch = (ImageView) dialog
					.findViewById(R.id.icon_search_last_page);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed text becomes a SORTBY_LIKE filter applied from page 1; the
					// search dialog stays open afterwards.
					String searchFilter = searchBox.getText().toString()
							.trim();

					adapter.setOffSet(0);
					adapter.setCurrentPage(1);
					adapter.sortBy(Constants.SORTBY_LIKE,
							searchFilter);
					updateNavigationStatus();
					setNavigation();
				
				}
			});
		}

			break;
		case 6: {

			final ListView listview = (ListView) dialog
					.findViewById(R.id.store_sort_list);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (Logger.isDebugLevel())
						Logger.debug(BaseActivity.class,
								"Sort By Title/Author " + position);

					backKeyDisabled = true;

					// Row 0 sorts by title ascending and row 1 by title descending, with a
					// checkmark on the tapped row. The choice is also saved in the static
					// currentSortOrder, which later category filters and new dialogs use. Other
					// rows only close the dialog.
					ImageView img = (ImageView) view
							.findViewById(R.id.checkmark);

					if (position == 0) {
						img.setVisibility(View.VISIBLE);
						dialog.sorting.checkedIndex = 0;
						listview.invalidateViews();
						adapter.setCurrentPage(1);
						adapter.setOffSet(0);
						adapter.sortBy(
								Constants.SORTBY_TITLE_ASC, null);
						updateNavigationStatus();
						setNavigation();
						currentSortOrder = Constants.SORTBY_TITLE_ASC;

					}

					else if (position == 1) {
						img.setVisibility(View.VISIBLE);
						dialog.sorting.checkedIndex = 1;
						listview.invalidateViews();

						adapter.setCurrentPage(1);
						adapter.setOffSet(0);
						adapter.sortBy(
								Constants.SORTBY_TITLE_DESC, null);
						updateNavigationStatus();
						setNavigation();
						currentSortOrder = Constants.SORTBY_TITLE_DESC;
					}		
					dismissDialog(6);

				}
			});
		}
			break;

		}
	}

	public void deleteAllBookmarkDatabase() {

		// Opens the bookmark store, deletes every PDF bookmark and closes it again.
		BookmarksDAO book = new BookmarksDAO(context);
		book.open();
		book.deleteAllPdfBookmarks();
		book.close();

	}

	/**
	 * Validates the the input on the display
	 * 
	 */

	void validateInput(String userName, String password, String passwordConfirm) {
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "Create New account Button Clicked");

		// Same check as the register button: trimmed name and password must not be blank, and the
		// password must equal the confirmation. Here dialog is the field, so the dismissed dialog
		// is the one onCreateDialog built last.
		if (StringUtil.isNotBlank(userName)
				&& StringUtil.isNotBlank(password)
				&& password.equals(passwordConfirm)) {
			if (!isOnline()) {

				showAlert(getResources()
						.getString(R.string.network_not_available),
						getResources().getString(R.string.network));
			} else {
				NewAccount newacc = new NewAccount(context, client, userName,
						password, BaseActivity.this);
				newacc.execute();
				rerror.setVisibility(View.GONE);
				dialog.dismiss();

			}
		} else {
			System.out.println("els***");
			rerror.setText(R.string.error_wrong_info);
			rerror.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Subclasses have to call this before any paging, since setNavigation and defaultSort use the
	 * adapter without a null check.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Method for getting left arrowview from child activities
	 * 
	 */

	public void setleftArrow(ImageView left) {
		bookshelfArrowleft = left;
	}

	/**
	 * Method for getting right arrowview from child activities
	 */
	public void setrightArrow(ImageView right) {
		bookshelfArrowright = right;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Normal dispatch runs first so child views still get each touch; its result is ignored
		// and the gesture detector's result is returned.
		super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev);

	}

	/**
	 * @return the mAccountDialogIsVisible
	 */
	public boolean ismAccountDialogIsVisible() {
		return mAccountDialogIsVisible;
	}

	/**
	 * @param mAccountDialogIsVisible
	 *            the mAccountDialogIsVisible to set
	 */
	public static void setmAccountDialogIsVisible(
			boolean mAccountDialogIsVisible) {
		BaseActivity.mAccountDialogIsVisible = mAccountDialogIsVisible;
	}

	/**
	 * Resets the list to "All" at page 1 with currentSortOrder and refreshes the label and arrows;
	 * it needs adapter and navigationStatus to be set.
	 */
	public void defaultSort() {
		categoryFilter = "All";
		adapter.setOffSet(0);
		adapter.setCurrentPage(1);
		adapter.filterByCategory(Constants.SORTBY_ALL, null, currentSortOrder);
		navigationStatus.setText(R.string.all);
		updateNavigationStatus();
		setNavigation();
	}

}
