/*
 * A launch screen activity that decides where the app opens and what it does with a book file it
 * was started with. onCreate applies the saved brightness and asks a security module whether root
 * access is given; if it is, the activity finishes. Otherwise it creates a master key, shows the
 * splash layout and prepares the download directory. Unless the launch data names a .pdf or .epub
 * file, it then runs InitTask off the UI thread. InitTask loads the client, resolves the launch
 * URI to a local file and gets a status string from BackgroundProcess or Verification. Its
 * onPostExecute turns that status into an Intent for Bookshelf or StoreHome and finishes the
 * splash.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendanor.android.commons.Util;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.BackgroundProcess;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.security.RootAccess;
import com.zendanor.ioffline.security.SecureUUID;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SplashScreen extends Activity {

	/**
	 * Key for the extra that tells the next activity whether the launch was "ipef" or "notipef".
	 */
	static String LAUNCH = "launch";
	private Security mSecurity;
	private ProgressBar progressBar;
	/**
	 * Written by InitTask on its worker thread and read back in onPostExecute, which resets it
	 * after starting the next screen.
	 */
	private boolean isLaunchedthroughIpef = false;
	ServiceClient client;
	WindowManager.LayoutParams windowAttributes;
	private String mDownloadDirectory;
	private BookstoreHttpClient mBookstoreHttpClient;
	private String file_path = "";
	/**
	 * Local path resolved from the launch URI; both extractContentUri and
	 * LaucnchedThroughIpefClick write it, and InitTask only processes it when it is not null.
	 */
	private String launchedFile = null;
	private SharedPreferences mDownloadUrlPreferences;
	private GoogleVersionPreferences mGooglePreferences;
	
	/**
	 * Checks whether the activity was launched to open an ipef file
	 * @param intent Intent coming from the OS
	 */
	private boolean LaucnchedThroughIpefClick(Intent intent) {
		// The result is true only when the URI resolves to a file that exists. A content URI typed
		// as pdf or epub, an https URI or any other scheme returns false without a toast.
		Uri uri = intent.getData();
		String type = intent.getType();
		Logger.debug(getClass(), "Pick completed:uri.. " + uri + " " + type);
		String path;
		if (uri != null) {
			path = uri.toString();
			if (path != null && path.toLowerCase().startsWith("file://")) {
				launchedFile = uri.getPath();
				Logger.debug(getClass(), "Uri not null pick completed path is : "
						+ launchedFile);
				return checkPhysicalFile(launchedFile);
			} else if (path != null && path.toLowerCase().startsWith("content://")) {
				if (!"application/pdf".equals(type) && !"application/epub+zip".equals(type)) {
					launchedFile = extractContentUri(uri);
					Logger.debug(getClass(), "Uri not null pick completed path is : "
							+ launchedFile);
					return checkPhysicalFile(launchedFile); 
				}
			} else if (path!=null && path.startsWith("http://")) {
				// mDownloadDirectory must already be set, which onCreate does before it starts
				// InitTask; each download overwrites the same temp.ipef.
				File tempfile = new File(mDownloadDirectory + File.separator + "temp.ipef");
				mBookstoreHttpClient = BookstoreHttpClient.getInstance();
				launchedFile = mBookstoreHttpClient.downloadIpefFile(tempfile,path);
				return checkPhysicalFile(launchedFile);
			}
		}
		return false;
	}
	
	private void updateBooksToShelfMappingForAllBooks() {
		// Loads the current books and hands them to the one-time shelf update, which runs only
		// while the preference flag is still false.
		List<ShelfItem> bookList = client.getAllFromBooksTable();
		Logger.debug(getClass(), "book list"
				+ (bookList != null ? bookList.size() : "book list is null"));
		if(!mGooglePreferences.isAllBookShelfUpdated() ) {
			createAllBooksShelfandMapExistingBooks(bookList);
		}
	}

	private void createAllBooksShelfandMapExistingBooks(
			List<ShelfItem> bookList) {
		addAllBooksToAllBookShelf(bookList);
	}

	private void addAllBooksToAllBookShelf(List<ShelfItem> bookList) {
		if (bookList != null) {
			createAllBooksAndOtherShelf(bookList);
		}
		// The bookshelf table is cleared only when there are at least two books, so a list of one
		// book leaves it as is.
		if (bookList != null && bookList.size() > 1) {
			deleteAllBooksFromTable();
		}
		updateAllBooksAccountId(bookList);
		// Setting the flag makes the one-time update in updateBooksToShelfMappingForAllBooks skip
		// on later launches.
		mGooglePreferences.setAllBookShelfUpdate(true);
	}

	
	private void deleteAllBooksFromTable() {
		Logger.debug(getClass(), "delete  books table");
		client.deleteAllFromBookshelfTable();
	}

	
	private void updateAllBooksAccountId(List<ShelfItem> bookList) {
	}

	private void createAllBooksAndOtherShelf(List<ShelfItem> bookList) {
	}


	/**
	 * Method to check if the file exits physically in that directory
	 * @param file
	 */
	private boolean checkPhysicalFile(String file) {
		if (file != null && new File(file).exists()) {
			return true;
		} else {
			// This method is called from doInBackground, so the toast is posted to the UI thread
			// instead of being shown directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SplashScreen.this, "ipef file is not available",
							Toast.LENGTH_SHORT).show();
				}
			});		
		}
		return false;
	}

	/**
	 * Process the uri incase of native app launig pdf epub documents
	 * which is passed as a content uri
	 * @param uri
	 */
	private String extractContentUri(Uri uri) {
		String file = null;
		Cursor cursor = null;
		try {
			// The result is the value of the MediaStore DATA column in the first row, or null when
			// the query returns no cursor or no rows.
			cursor = getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				launchedFile = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				file = launchedFile;
			}
		} catch (IllegalArgumentException ex) {
			// Column not available: no file path
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onActivityResult method -");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the Activity is being created. Initializes screen/UI
	 * components and other required modules.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Brightness is applied before super.onCreate, and the root check comes right after it, so
		// a rooted device still gets the window change before finishing.
		Util.isDebugMode(this);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		mDownloadUrlPreferences = getSharedPreferences("pending_download_url", MODE_PRIVATE);
		windowAttributes = getWindow().getAttributes();
        // Apply the saved reader brightness to this window
        windowAttributes.screenBrightness = mGooglePreferences.getReaderBrightness();
        getWindow().setAttributes(windowAttributes);
		
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onCreate method -");
		}
		super.onCreate(savedInstanceState);
		mSecurity = (RootAccess) SecurityProvider.getSecurityModule(this,
				1);
		boolean rootAccessVaild =  mSecurity.isRootAccessGiven();
		// When root access is reported, the activity finishes and skips the layout, directory
		// setup and InitTask entirely.
		if ( rootAccessVaild) {
			finish();
		} else {
			mSecurity = (SecureUUID) SecurityProvider.getSecurityModule(this,
					0);
			mSecurity.createMasterKey();
		initScreenObjects();
		initDownoadDirectory();
		// extractIntent returns "" rather than null when nothing matches, so launches with no data
		// or other extensions still start InitTask; only "pdf" and "epub" skip it.
		String intentExtra = extractIntent(this.getIntent());
		if (intentExtra != null) {
			if (!intentExtra.equals("pdf")
					&& !intentExtra.equals("epub")) {
				InitTask task = new InitTask();
				// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
				// instead of waiting behind them on the serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}
	 }
			
	}
	
    private String extractIntent(Intent intent) {
    	String value = "";
    	// Reads the activity's own intent rather than the parameter. Matching is case-sensitive,
    	// so "book.PDF" gives "".
    	Uri uri = getIntent().getData();
    	getIntent().getType();
    	if (uri != null && uri != null) {
			if (uri.getScheme().equals("file")) {
				file_path = uri.getPath();
				if (file_path.endsWith(".pdf")) {
					value = "pdf";
				} else if (file_path.endsWith(".epub")) {
					value = "epub";
				} else if (file_path.endsWith(".ipef")) {
					value = "ipef";
				}
			}

		}
		
		return value;
	}

	/**
	 * Initialize the download directories .
	 */
	private void initDownoadDirectory() {
		// Files land in <external storage>/ebooks/ief, while the .nomedia marker below goes in the
		// ebooks root.
		String mRootDirectory = Environment.getExternalStorageDirectory()
				+ "/ebooks/";
		File file = new File(mRootDirectory + File.separator + "ief");

		if (!file.exists()) {
			System.out.println("Directory not found: creating..");
			file.mkdirs();
		} else {
			System.out.println("Directory found: ..");
		}
		mDownloadDirectory = file.getAbsolutePath();
		// Keep the media scanner out of this directory
			file = new File(mRootDirectory + File.separator + ".nomedia");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void initScreenObjects() {
		setContentView(R.layout.store_splash);
	}

	/**
	 * Called by the system when the device configuration changes while the
	 * activity is running. Handles screen rotation
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onConfigurationChanged method -");
		}
		// Setting the layout again picks up the resources for the new configuration.
		initScreenObjects();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onDestroy method -");
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onKeyDown method keyCode=" + keyCode);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onResume method -");
		}
		super.onResume();
	}

	/**
	 * Runs the slow start-up work off the UI thread. doInBackground always returns null, so
	 * onPostExecute acts on WebServiceStatus, not on its argument.
	 */
	class InitTask extends AsyncTask<String, Integer, Exception> {
		private String WebServiceStatus = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};
		
		@Override
		protected Exception doInBackground(String... params) {
			// The first pass gets the client; the next four each sleep 200 ms, so the splash stays
			// up at least about 800 ms. sleep is static and pauses the task's own thread.
			for (int i = 0; i < 5; i++) {
				try {
					if (i == 0) {
						// Method is a lazy loading the resource initialized here.
						client = BookstoreClient.getInstance(SplashScreen.this);
					} else {
						Thread thread = new Thread();
						thread.sleep(200);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			isLaunchedthroughIpef = LaucnchedThroughIpefClick(getIntent());
			
			// checkPhysicalFile only returns true for a non-null path, so the null check always
			// passes once the first condition holds.
			if(isLaunchedthroughIpef && launchedFile != null){
				
				BackgroundProcess backgroundProcess = new BackgroundProcess(SplashScreen.this);
				WebServiceStatus = backgroundProcess.doInBackground(launchedFile);
				
			}
			else if(!isLaunchedthroughIpef) {
				Verification verification = new Verification(SplashScreen.this);
				WebServiceStatus = verification.doWebService();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);
			// Runs on the UI thread; a BookstoreException from the sync is printed, and navigation
			// goes on anyway.
			if(mGooglePreferences.getCatalogMigration() || mGooglePreferences.getBookshelfsMigration()) {
				try {
					client.doSync(null);
				} catch (BookstoreException e) {
					e.printStackTrace();
				}
			}
			Intent intent;
			if (isLaunchedthroughIpef) {
				intent = new Intent(SplashScreen.this, Bookshelf.class);
				intent.putExtra(LAUNCH, "ipef");
				
				// The first four checks are separate ifs. The ES_1006, Url_Not_Proper and else
				// chain below runs after them. For example, "expired" shows its toast and then
				// also reaches the final else, which sets the same flag again.
				if(WebServiceStatus.equals("processed")) {
					Toast.makeText(SplashScreen.this, "Book already exists in bookshelf", Toast.LENGTH_LONG).show();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("Splash",3333);
				}
				
				if(WebServiceStatus.equals("expired")) {
					Toast.makeText(SplashScreen.this, "Book is expired", Toast.LENGTH_LONG).show();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("Splash",3333);
				}
				if(WebServiceStatus.equals("expired today")) {
					Toast.makeText(SplashScreen.this, "Book will expired today", Toast.LENGTH_LONG).show();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("Splash",3333);
				}
				if(WebServiceStatus.equals("END_PORTEL_MISMATCH")) {
					Toast.makeText(SplashScreen.this, "Authentication Failed: cannot download books from this portal", Toast.LENGTH_LONG).show();
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("Splash",3333);
					// finish() only marks the splash to close, so startActivity below still opens
					// Bookshelf.
					finish();
				}
				if(WebServiceStatus.equals("ES_1006")) {
					Logger.debug(getClass(), "App is Revoked :: Passing Message to user");
					// This branch and the Url_Not_Proper branch set no reorder flag, unlike the
					// others.
					intent.putExtra("app_upgrade", true);
					intent.putExtra("Splash",3333);
				}else if(WebServiceStatus.equals("Url_Not_Proper")) {
					Toast.makeText(SplashScreen.this, "Sorry , Url is not proper , unable to download", Toast.LENGTH_SHORT).show();
					intent.putExtra("Splash",3333);
				}else{
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("Splash",3333);
				}
			} else {
				intent = new Intent(SplashScreen.this, StoreHome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("Splash",3333);
				intent.putExtra(LAUNCH, "notipef");
			}
			startActivity(intent);
			isLaunchedthroughIpef = false;
			finish();
		}
		
	}
	/**
	 * The empty body leaves out the call to super, so Back does not close the splash while
	 * InitTask runs.
	 */
	@Override
	public void onBackPressed() {
	}
}
