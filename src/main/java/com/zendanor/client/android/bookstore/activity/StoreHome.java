/*
 * Runs the bookstore's catalog screen: a paged grid of catalog items with a page-range status
 * line, left and right arrows, an options menu and search. createView(Bundle) builds the layout
 * and the catalog adapter, then calls createView() and setNavigation. Menu choices, view clicks
 * and ACTION_SEARCH intents all change the adapter's offset, page or sort and then call
 * updateNavigationStatus and setNavigation. The lifecycle methods register a bookshelf-refresh
 * receiver while the screen is in the foreground. They also restore or dismiss the account dialog,
 * apply the reader brightness and open a stored auto-open book through ReaderActivity.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CatalogsAdapter;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.view.MultiPageListView;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

public class StoreHome extends BaseActivity {

	/**
	 * Captured in createView(Bundle); resume() writes the reader brightness into it and reapplies
	 * it to the window, so resume needs createView(Bundle) to have run first.
	 */
	WindowManager.LayoutParams windowAttributes;

	/**
	 * Built once from the grid's page geometry; on later createView(Bundle) calls it is only
	 * resized, so its paging and filter state carry over.
	 */
	private BaseAdapter baseAdapter;

	private ImageView bookshelfArrowleft;

	private ImageView bookshelfArrowright;

	/**
	 * The query from the latest ACTION_SEARCH intent; it is the LIKE filter and is appended to the
	 * navigation text.
	 */
	private String lastSearchFilter;

	private TextView pageStatus;

	private LoadBookshelfReceiver loadBookshelfReceiver;

	public static int deviceWidth;

	public static int deviceHeight;

	/**
	 * Raised when a query is submitted from the SearchView. updateNavigationStatus lowers it the
	 * first time it sees zero items, so the not-found toast shows once per search.
	 */
	boolean searched;

	public static boolean firstLaunch = false;

	private ImageView accountButtonImage;

	private ImageView storeLogo;

	private MultiPageListView pageListView;
	
	/**
	 * Set by createView() when a book id is stored for auto open, and cleared by the runnable that
	 * resume() posts once that book has been opened.
	 */
	private boolean autoOpenEnabled;
	
	private GoogleVersionPreferences mVersionPreferences;

	/**
	 * Method called when activity is created. Initialising all the components
	 * of the StoreHome class. setting Store Dimentions and page components.
	 * 
	 */
	@Override
	protected void createView(Bundle savedInstanceState) {
		// Check log level
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "createView method -");
		}
		// Set Content view for Store Activity
		setContentView(R.layout.store_home);
		
		/** added for auto open feature**/
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		windowAttributes = getWindow().getAttributes();
		
		// Register receiver for loadBookshelfReceiver
		registerReceiver(loadBookshelfReceiver, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.refresh.bookshelf"));

		pageListView = (MultiPageListView) findViewById(R.id.store_home_body_grid);

		/*
		 * Initialise navigationStatus text view with the name of the Category
		 */
		navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
		navigationStatus.setText(catename);

		loadBookshelfReceiver = new LoadBookshelfReceiver();

		pageStatus = (TextView) findViewById(R.id.store_navigator_text2);
		// Initialise left and right arrows and set their values
		bookshelfArrowleft = (ImageView) findViewById(R.id.store_page_leftnavigator);
		setleftArrow(bookshelfArrowleft);
		bookshelfArrowright = (ImageView) findViewById(R.id.store_page_rightnavigator);
		setrightArrow(bookshelfArrowright);

		accountButtonImage = (ImageView) findViewById(R.id.store_account_button);

		// The page item count, column count and maximum row height come from the grid view, so the
		// adapter's page size matches what the grid can show.
		if (baseAdapter == null) {
			baseAdapter = new CatalogsAdapter(this, client,
					pageListView.getPageItemCount(),
					pageListView.getPageColumnCount(),
					pageListView.getMaxRowHeight(), this);

			setAdapter(baseAdapter);

		} else {
			baseAdapter.update(pageListView.getPageItemCount(),
					pageListView.getPageColumnCount(),
					pageListView.getMaxRowHeight());
		}

		pageListView.setAdapter(baseAdapter);
		pageListView.setSmoothScrollbarEnabled(true);
		enablehome = false;
		updateNavigationStatus();
		createView();

		setNavigation();

	};

	/**
	 * Creates the Page view
	 */
	@Override
	public void createView() {

		navigationStatus.setText(catename);

		enablehome = false;

		bookshelfArrowleft.setEnabled(enablehome);
		// ImageView.setAlpha(int) takes 0 to 255, so 50 leaves the disabled left arrow faint but
		// visible.
		bookshelfArrowleft.setAlpha(50);
		
		/*
		 * Check For Auto Open Feature
		 */
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		// Only a non-null stored id arms auto open; a null leaves the flag as it was.
		if(mVersionPreferences.getReaderAutoPageOpen()!=null){
			autoOpenEnabled = true;
		}
	}

	/**
	 * Shows a network alert when no catalogs are available and the device is offline
	 */
	@Override
	public void setConnectionAlert() {
		// The alert needs both an empty catalog list and no network; with catalogs already stored,
		// the store opens offline without a prompt.
		if (client.getCatalogsCount() == 0) {
			if (!isOnline()) {
				showAlert("Network not Available", "Network");
			}
		}

	}

	/**
	 * method called to create a Menu options
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.catalogmenu, menu);
		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Below Honeycomb there is no action-view SearchView, so onOptionsItemSelected calls
		// onSearchRequested for the same menu item instead.
		if (AndroidVersion.getVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			SearchView searchView = (SearchView) menu.findItem(
					R.id.search_icon_new_cat).getActionView();
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setSubmitButtonEnabled(true);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					final MenuItem menuItem = menu
							.findItem(R.id.search_icon_new_cat);
					menuItem.collapseActionView();
					// Returning false below lets the SearchView send its default ACTION_SEARCH
					// intent to onNewIntent; the flag is raised first so an empty result there can
					// be reported.
					searched = true;
					System.out.println("onKeyeS***");
					return false;

				}

				@Override
				public boolean onQueryTextChange(String query) {
					return false;
				}
			});

		}
		return true;

	};

	/**
	 * Initializing the click actions for store activity Action
	 * for clicking on menu options or items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;
		switch (item.getItemId()) {
		case R.id.all_books_icon_new_cat:
			// Choosing All resets the label and goes back to offset 0 and page 1 before resorting
			// with the current sort order, so the full listing starts on its first page.
			catename = " " + getResources().getString(R.string.all);
			adapter.setOffSet(0);
			adapter.setCurrentPage(1);
			adapter.sortBy(Constants.SORTBY_ALL, null, currentSortOrder);
			navigationStatus.setText(catename);

			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.account_icon_new_cat:
			// mAccountDialogIsVisible records that dialog 1 is up, so onResume can show it again
			// or dismiss it.
			showDialog(1);
			mAccountDialogIsVisible = true;
			break;
		case R.id.sort_icon_new_cat:
			showDialog(6);
			break;

		case R.id.category_icon_new_cat:
			showDialog(7);
			updateNavigationStatus();
			break;

		case R.id.search_icon_new_cat:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Search Button clicked =");
			}
			if (AndroidVersion.getVersion() < Build.VERSION_CODES.HONEYCOMB) {
				onSearchRequested();
			}
			updateNavigationStatus();
			break;
		case R.id.mybookshelf_cat:
			// The shelf opens for a signed-up user or when CP books exist. Otherwise bookshelfbool
			// is stored as true before the account dialog appears.
			if (client.isSignedUp()
					|| client.getCPBooksCount() > 0) {
				Intent bookself = new Intent(StoreHome.this, Bookshelf.class);
				startActivity(bookself);
				finish();
			} else {
				editor.putBoolean(bookshelfbool, true);
				editor.commit();
				showDialog(1);
				mAccountDialogIsVisible = true;
			}
			break;
		case R.id.store_home_sync:
			
			if (isOnline()) {
				// Do something in response to the click
				View refreshbutton = findViewById(R.id.store_home_sync);
				// The Sync task receives the refresh button view along with the client; offline,
				// only an alert is shown.
				Sync syncTask = new Sync(this, client, refreshbutton);
				syncTask.execute();
			} else {
				showAlert(getResources()
						.getString(R.string.network_not_available),
						getResources().getString(R.string.network));
			}
			break;
		case R.id.faq_cat:
			// Both the FAQ and about dialogs are shown with showBackOnDialog cleared.
			showBackOnDialog = false;
			showDialog(4);
			break;
		case R.id.aboutus_cat:
			// No back button apearing on the dialog
			showBackOnDialog = false;
			showDialog(3);
			break;
		default:
			// Unknown ids go to the base class, and its answer is returned.
			isProcessed = super.onOptionsItemSelected(item);
		}
		return isProcessed;

	}

	/**
	 * This hook is called when the user signals the desire to start a search.
	 * Overriding the onSearchRequested()
	 */
	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering a receiver that is not registered throws IllegalArgumentException; the
		// catch keeps onPause from failing and only logs it.
		try {
			unregisterReceiver(loadBookshelfReceiver);
		} catch (final Exception exception) {
			if (Logger.isErrorLevel()) {
				Log.e("StoreHome",
						"unregistering of loadBookshelfReceiver got exception");
			}
		}
	}

	/**
	 * Applies the reader brightness, refreshes the page and opens the
	 * auto-open book if one is set
	 */
	@Override
	protected void resume() {
		windowAttributes.screenBrightness = mVersionPreferences.getReaderBrightness();
		getWindow().setAttributes(windowAttributes);
		//refreshing the books views so that if any latest updates are updated like screen brightness and local access
		adapter.refreshPage();
		/*
		 * If Auto Open Feature is enabled.
		 */
		if(autoOpenEnabled){
			Handler handler = new Handler();
	    	// The lookup and reader launch are posted to a Handler on the current thread's looper,
	    	// so they run after resume() returns rather than inside it.
	    	handler.postAtTime(new Runnable() {	
	    		@Override
	    		public void run() {
	    			/*
	    			 * Check for Previously downloaded Book.
	    			 */
	    			   ShelfItem item = client.getBookItemFromBooksTable(mVersionPreferences.getReaderAutoPageOpen()); 
	    			   callReaderDirectly(item);
	    			  // Clearing the flag stops later resumes from reopening the book unless
	    			  // createView() arms it again.
	    			  autoOpenEnabled=false;
	    		}
	    		   
	       }, 5000);
		}
		FlurryImpl.startFlurry(this);
	};
	/**
	 * This method is called to open reader directly
	 * for the given shelf item.
	 * @param  item  ShelfItem
	 */
	private void callReaderDirectly(ShelfItem item) { 
	  final Intent intent = new Intent(this, ReaderActivity.class);
      // The reader gets only the shelf item's id, under the catalog extra key.
      intent.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog",item.getId());
      startActivity(intent);          		
	}
	/**
	 * Dismisses the account dialog if it is visible
	 */
	@Override
	protected void destroyView() {

		// Dialog 1 is dismissed only when the flag says it is showing; the flag is then lowered to
		// match.
		if (mAccountDialogIsVisible) {
			dismissDialog(1);
			mAccountDialogIsVisible = false;
		}

	}

	/* On resuming of the Store activity status updated while be updated */
	@Override
	protected void onResume() {
		super.onResume();
		if (Logger.isDebugLevel()) {
			Log.d("Login", "onResume from Store Home:" + mAccountDialogIsVisible);
		}
		// Pairs with the unregister in onPause, so the receiver listens only while the screen is
		// resumed.
		registerReceiver(loadBookshelfReceiver, new IntentFilter(
				"com.zendanor.artistnetwork.android.bookstore.refresh.bookshelf"));

		// A still-visible account dialog is shown again while the user is not signed up. Once
		// signed up it is dismissed and removed, so the next showDialog(1) builds it fresh. With
		// no dialog up, nothing is done beyond logging.
		if (mAccountDialogIsVisible && !(client.isSignedUp())) {

			if (Logger.isDebugLevel()) {
				Log.d("Login",
					"From onResume StoreHome:::"
							+ (mAccountDialogIsVisible && !(client
									.isSignedUp())));
			}
			showDialog(1);
			mAccountDialogIsVisible = true;
		} else if (mAccountDialogIsVisible) {
			dismissDialog(1);
			removeDialog(1);
			mAccountDialogIsVisible = false;
		} else {
			if (!mAccountDialogIsVisible) {
				if (Logger.isDebugLevel()) {
					Log.d("Login", "From onResume StoreHome>>>>"
							+ mAccountDialogIsVisible);
				}
			}
		}

	}

	/**
	 * Updates the navigation status text with the current page range and
	 * the total item count
	 */
	@Override
	public void updateNavigationStatus() {
		// For example, first position 1, last 12 and a total of 40 give "1 - 12 <of_store text>
		// 40".
		String status = baseAdapter.getFirstPosition() + " - "
				+ baseAdapter.getLastPosition() + " "
				+ getResources().getString(R.string.of_store) + " "
				+ baseAdapter.getTotalItemsCount();

		if (baseAdapter.getTotalItemsCount() != 0) {
			pageStatus.setText(status);
		} else {
			// With no items, the placeholder text replaces the range. If a search caused the empty
			// result, a not-found toast also appears.
			pageStatus.setText(R.string.txt_showing);
			if (searched) {
				searched = false;
				Toast.makeText(getApplicationContext(),
						R.string.search_results_not_found, Toast.LENGTH_LONG)
						.show();
			}
			
			
		}

	}

	/**
	 * Method called when to finish the session of the store activity
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryImpl.endFlurry(this);

	}

	/**
	 * Showing the alart for user updates
	 */
	@Override
	public void showAlert(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.txt_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Populating the store content for searching the result of the is basically
	 * a receiver
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onNewIntent method -" + intent.getAction());
		}
		super.onNewIntent(intent);
		// Calling equalsIgnoreCase on the constant means a null action just fails the test.
		if (Intent.ACTION_SEARCH.equalsIgnoreCase(intent.getAction())) {
			lastSearchFilter = intent.getStringExtra(SearchManager.QUERY);

			if (navigationStatus != null) {
				navigationStatus.setText(getResources().getString(R.string.all)
						+ ">>" + lastSearchFilter);
			} else {
				navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
				navigationStatus.setText(lastSearchFilter);
			}
			// Offset and page are reset before the LIKE sort, so the search results start on their
			// first page.
			adapter.setOffSet(0);
			adapter.setCurrentPage(1);
			baseAdapter.sortBy(Constants.SORTBY_LIKE, lastSearchFilter);
			updateNavigationStatus();
			setNavigation();

		}
	}

	/**
	 * Handling the click event from the user of the image or image text box or
	 * book name and redirecting to book details page in reader app
	 */
	@Override
	public void handleClickEvents(View view) {
		// Besides the arrows, the page-status text acts as next page and the category text as
		// previous page. Each move is followed by a status and arrow update.
		switch (view.getId()) {
		case R.id.rightarrow:
		case R.id.store_page_rightnavigator:
		case R.id.store_navigator_text2:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to next page  =" + view.getId());
			}
			baseAdapter.moveNext();
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.leftarrow:
		case R.id.store_page_leftnavigator:
		case R.id.store_navigator_text1:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), " Scroll to previous page  =" + view.getId());
			}

			baseAdapter.movePrevious();
			updateNavigationStatus();
			setNavigation();
			break;
		case R.id.store_button_border:
		// These item views only log here; no dialog is opened.
		case R.id.store_button_imageview:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
			}
			break;

		case R.id.store_category_button:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Category Button clicked =" + view.getId());
			}
			System.out.println("ScreenDialog.SCREEN_CATEGORY");
			showDialog(7);
			break;

		case R.id.bookshelf_button_border:
		case R.id.bookshelf_button_imageview:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Start the bookshelf activity =" + view.getId());
			}
			// Unlike the menu entry, only sign-up status is checked here: CP books alone do not
			// open the shelf, and no preference is written.
			if (client.isSignedUp()) {
				Intent bookself = new Intent(StoreHome.this, Bookshelf.class);
				startActivity(bookself);
				finish();
			} else {
				showDialog(1);

			}
			break;
		case R.id.store_home_book_info_rightpane:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Show Bookinfo dialog =" + view.getId());
			}
			showDialog(8);
			break;
		default:
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "onClick id=" + view.getId());
			}
		}
	}

	@Override
	public void deleteDownloaded() {

	}

	public BaseAdapter getAdapter() {
		// Returns the adapter field inherited from the base class, not baseAdapter.
		return adapter;
	}

	@Override
	public void pause() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the Bookshelf started by LoadBookshelfReceiver; when it ends with
		// RESULT_OK, this screen closes too.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The flag is lowered first so a later onResume does not bring the account dialog back.
		setmAccountDialogIsVisible(false);
		super.onBackPressed();
	}

	/**
	 * Handles the bookshelf-refresh broadcast: marks bookshelfbool, closes the account dialog and
	 * opens Bookshelf for a result.
	 */
	class LoadBookshelfReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent source) {
			editor.putBoolean(bookshelfbool, true);
			editor.commit();

			dismissDialog(1);
			mAccountDialogIsVisible = false;
			Intent bookself = new Intent(StoreHome.this, Bookshelf.class);
			// A UserName extra on the broadcast is passed on to Bookshelf; without it, none is
			// sent.
			if (source.hasExtra("UserName")) {
				bookself.putExtra("UserName", source.getExtras().getString("UserName"));
			}
			startActivityForResult(bookself, 1);
			// The login progress dialog is stopped only after the Bookshelf launch has been
			// requested.
			login.stopProgressDialog();

		}

	}
}
