/*
 * Acts as the launch step for opening a book. onCreate reads the shelf item and the two key
 * strings from the starting Intent, sets the screen title, and starts a ReadBook task on the
 * thread-pool executor. The task's background step initializes the EPUBManager for EPUB items and,
 * for ids without an underscore, syncs bookmarks and highlights, sending status text to the
 * progress label. With no exception, onPostExecute passes the item, the key strings and the saved
 * reading position to EPUPReader and finishes this screen. Otherwise it maps the error message to
 * an alert whose Ok button deletes the book's download folder.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;

/**
 * This Activity is the top level stub to spawn different book readers upon
 * detecting book type.
 *
 */
public class ReaderActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Obtained in onCreate before extractIntent runs, because extractIntent uses it to resolve a
	 * catalog id into a shelf item; showAlert also uses it to remove invalid books from the books
	 * table.
	 */
	protected ServiceClient client;
	/**
	 * Supplies the user ids that showAlert uses to build the download folder path.
	 */
	GoogleVersionPreferences mGooglePreferences;
	/**
	 * The EPUB initialization in doInBackground runs only while this is null.
	 */
	private EPub epub;
	private Context context;
	/**
	 * Copied from the incoming Intent only when the extra is present, then forwarded unchanged to
	 * the EPUPReader intent, so it stays null when the extra is absent.
	 */
	private String iv_string;
	private String key_string;
	/**
	 * Static, so it outlives this instance; extractIntent sets it from the shelf item's id or from
	 * the catalog extra.
	 */
	public static String bookId;
	/**
	 * Created at most once per instance in onCreate; the back key cancels it.
	 */
	private ReadBook readBookTask;
	/**
	 * Static and exposed through getShelfItem. onCreate, showAlert and ReadBook all dereference
	 * it, so one of the two extras in extractIntent must have filled it; if neither is present,
	 * the value left by an earlier open remains.
	 */
	private static ShelfItem shelfItem;
	private ProgressBar progressBar;
	private TextView mProgressText;

	/**
	 * Called when the book is opened. The current implementation assumes a
	 * single book is opened at a time.
	 */
    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// getActionBar exists only from API 11, so the action bar is hidden and the fullscreen
		// flag is set only on those versions.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().hide();
			hideStatusBar();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_ui);

		client = BookstoreClient.getInstance(this);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);

		// Kept so onPostExecute can open SharedPreferences and GoogleVersionPreferences.
		context = this;
		// Must run before the title lines, because it fills shelfItem.
		extractIntent(getIntent());
		String titleName = shelfItem.getName();
        String title = null;
        // Names may contain the HTML numeric entity &#8217;, and every occurrence is replaced with
        // a plain apostrophe, so "Tom&#8217;s Tale" becomes "Tom's Tale".
        if(titleName != null && titleName.contains("&#8217;"))
        {
            title = titleName.replaceAll("&#8217;","'");
            setTitle(title);
        }else{
            setTitle(titleName);
        }


		progressBar = (ProgressBar) findViewById(R.id.reader_toc_progresss1);
		mProgressText = (TextView) findViewById(R.id.bookOpenProgress);

		// The null check allows only one task per instance. A recreated activity is a new instance
		// with a null field, so it starts its own task.
		if (readBookTask == null) {
			// THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
			// queuing it on the serial default. doInBackground ignores the single empty-string
			// argument.
			readBookTask = new ReadBook();
			readBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"");
		}
	}

	/**
	 * The fullscreen flag is added to a copy of the window attributes, and that copy has to be
	 * written back with setAttributes before it takes effect.
	 */
	private void hideStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}
	/**
	 * Clears FLAG_FULLSCREEN, which reverses hideStatusBar.
	 */
	@SuppressWarnings("unused")
	private void showStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * The shelf extra takes priority: it carries the serialized ShelfItem itself. The catalog
	 * extra carries only an id, which is looked up through client. If neither extra is present,
	 * only a debug line is logged and the statics keep their earlier values.
	 */
	protected void extractIntent(Intent intent) {
		if (Logger.isDebugLevel()) {
			Logger.debug(ReaderActivity.class, "extractIntent() -"
					+ intent.getAction());
		}
		if (intent
				.hasExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf")) {
			shelfItem = (ShelfItem) intent
					.getSerializableExtra("com.zendanor.artistnetwork.android.bookstore.reader.shelf");
			bookId = shelfItem.getId();
		} else if (intent
				.hasExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog")) {
			bookId = intent
					.getStringExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog");
			shelfItem = client.getShelfItem(bookId);
		} else {
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), " BookId/Book not found ");
		}

		// Each key string is read only when its extra exists; otherwise the field stays at its
		// previous value.
		if (intent.hasExtra("iv_string")) {
			iv_string = intent.getStringExtra("iv_string");
		}
		if (intent.hasExtra("key_string")) {
			key_string = intent.getStringExtra("key_string");
		}

	}

	/**
	 * Only calls super, so a new intent neither re-reads the extras nor restarts the task.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/**
	 * Added back key clik functionality to cancel the running request in the
	 * backgroud.
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// cancel(true) may interrupt the background thread. AsyncTask then calls onCancelled
		// instead of onPostExecute, so no reader is started. The key event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(),
						" Inside For Back Key on Reader activity ");
			}
			readBookTask.cancel(true);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Return the Shelf Item for the current Book
	 */
	public static ShelfItem getShelfItem() {
		return shelfItem;
	}

	
	  /**
	   * Hides only the spinner; the progress text keeps its current visibility.
	   */
	  protected void onPause() {
		  progressBar.setVisibility(View.GONE);
		  super.onPause();
	  }
	 

	/**
	 * Empty handler required by AdapterView.OnItemClickListener.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Ids starting with "not@ipc" are deleted from the books table at once, before the dialog is
     * shown. The dialog cannot be cancelled, so the only way out is Ok, which deletes the book's
     * folder and finishes the activity.
     */
    public void showAlert(String msg,String title)
	{

        // In case of Invalid books Delete the entry from database
        if(shelfItem.getId().startsWith("not@ipc")){
            client.deleteBookFromBooksTable(shelfItem.getId());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
                String uId = null;
                // The same underscore rule as the sync step in doInBackground: ids without an
                // underscore use getuId, and the others use getcpUid.
                if(!shelfItem.getId().contains("_")) {
                    uId = mGooglePreferences.getuId();
                }else{
                    uId = mGooglePreferences.getcpUid();
                }

                // Builds DEFAULT_PATH/uId/bookId; for example, id "123" maps to
                // DEFAULT_PATH/<uId>/123.
                String filepath = DownloadBookQueue.DEFAULT_PATH+File.separatorChar+uId+File.separatorChar+shelfItem.getId();
                File file = new File(filepath);
                EPUBManager manager = EPUBManager.getInstance();
                // The deletion result is only logged; dismiss and finish run whether or not the
                // folder was removed.
                if(manager.deleteDir(file))
                    Log.i("ReaderActivity", "File deleted::" + filepath);
				
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}


    /**
     * AsyncTask whose String parameters are ignored. Its progress values are status messages for
     * the label, and its result is the caught exception, where null means success.
     */
    public class ReadBook extends  AsyncTask<String,String,Exception> {

        @SuppressLint("NewApi")
		@Override
        protected void onCancelled(Exception result) {
            // Runs after a back-key cancel; it only logs the result.
            Log.i("", "Inside OnCancelled::"+result);
            super.onCancelled(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the spinner and the "open book" text
            // appear first.
            progressBar.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(getResources().getString(R.string.open_book));
        }

        @Override
        protected Exception doInBackground(String... params) {
            Exception exception = null;
            // Book Initialization
            if (shelfItem.isEPUB()) {
                if ( epub == null ) {
                    Logger.isDebugLevel();
                    try {
                        EPUBManager	manager = EPUBManager.getInstance();
                        // Clears search data left by a previously opened book before init.
                        manager.setSearchData(null);

                        publishProgress(getResources().getString(R.string.open_book));
                        manager.init(shelfItem, ReadBook.this);
                        // Sync bookmarks and highlights with the server
                        if (!shelfItem.getId().contains("_")) {
                            publishProgress(getResources().getString(R.string.sync_bookmrks));
                            BookstoreClient.getInstance(ReaderActivity.this).syncOnlineBookMarks();
                            publishProgress(getResources().getString(R.string.sync_highlights));
                            BookstoreClient.getInstance(ReaderActivity.this).syncOnlineHighlights();
                            // Two iterations of 500 ms give a pause of about one second after
                            // syncing. An interrupt from cancel(true) makes sleep throw, and the
                            // generic catch below catches it.
                            for (int count = 0; count != 2; count++) {
                                Thread.sleep(500);
                            }
                        }
                    } catch (ParserException e) {
                        exception = e;
                        e.printStackTrace();
                    } catch (Exception e) {
                        exception = e;
                        e.printStackTrace();
                    }
                }
            }
            return exception;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            // Every publishProgress call here passes a single string, so only values[0] is shown.
            mProgressText.setText(values[0]);
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // The text label is hidden on both outcomes, but the spinner stays visible until
            // onPause.
            mProgressText.setVisibility(View.INVISIBLE);
            if(result==null)
            {
                // Spawn Reader based on Book Type
                if (shelfItem.isEPUB()) {
                    if (Logger.isDebugLevel()) {
                        Logger.debug(getClass(), "Book Type EPUB ");
                    }

                    Intent epubReaderIntent = new Intent(
                            ReaderActivity.this, EPUPReader.class);
                    epubReaderIntent
                            .putExtra(
                                    "com.zendanor.artistnetwork.android.bookstore.reader.catalog",
                                    shelfItem);

                    epubReaderIntent.putExtra("iv_string", iv_string);
                    epubReaderIntent.putExtra("key_string", key_string);

                    // "EpubBookSettings" stores one entry per book id: an "@"-separated string
                    // that records where reading stopped.
                    SharedPreferences myPrefs = context
                            .getSharedPreferences(
                                    "EpubBookSettings",
                                    Context.MODE_PRIVATE);
                    GoogleVersionPreferences mSharedPreferences = GoogleVersionPreferences
                            .getGoogleAppVersion(context);
                    String progress_percent;
                    String settings = myPrefs.getString(
                            shelfItem.getId(), null);
                    myPrefs.getString("Reader_Setting", "nothing");
                    // With no saved entry, the reader opens at chapter 0 with last_percent "0.0"
                    // and reader mode 1.
                    if (settings == null) {
                        Logger.debug(getClass(), "Book Type EPUB setting is nothing");
                        epubReaderIntent.putExtra(
                                "chapter_index", 0);
                        progress_percent = Float.toString(0f);
                        epubReaderIntent.putExtra("last_percent", progress_percent);
                        epubReaderIntent.putExtra(
                                "Reader_Mode", 1);

                    } else {
                        Logger.debug(getClass(), "Book Type EPUB setting is !nothing");
                        String[] set = settings.split("@");
                        int chapter_index = Integer.parseInt(set[0]);
                        epubReaderIntent.putExtra(
                                "chapter_index",	chapter_index);

                        epubReaderIntent.putExtra("last_percent", set[3]);
                        // The reader mode comes from GoogleVersionPreferences by book id, not from
                        // the EpubBookSettings entry.
                        int readermode  = mSharedPreferences
                                .getEpubNavigationSetting(shelfItem.getId());
                        epubReaderIntent.putExtra("Reader_Mode", readermode);

                    }
                    // finish() right after the start means back from the reader does not return to
                    // this loading screen.
                    startActivity(epubReaderIntent);
                    finish();
                }
            }
            else{
                // The message text chooses the alert. A null message shows nothing and leaves the
                // screen open. A missing container file on a book read before (read count > 0)
                // triggers a reload instead of an alert.
                String error = result.getMessage();
                System.out.println("Error Message::"+error);
                if(error == null){

                }else if(error.contains("Epub File Not Available")){
                    showAlert("Book not Available,Please Download Again","Error");
                }else if(error.contains("Memory Not Available")){
                    showAlert("No space left on device","Error");
                }else if(error.contains("Container File Not Available")){
                    if(shelfItem.getReadCount() > 0)
                        loadBookAgain();
                    else
                        showAlert("Book can't open","Error");
                }else if(error.contains("OPF File Not Available") || error.contains("NCX File Not Available")){
                    showAlert(getString(R.string.book_currupted),"Error");
                }else{
                    showAlert(error,"Error");
                }
            }
        }
        /**
         *	For Currupted books Re-Load the books again 
         */
        public void loadBookAgain()
        {
            // Deletes external-storage/book/<id>, a different folder from the DEFAULT_PATH one
            // that showAlert removes. A new ReadBook runs only if deletion succeeds, and it uses
            // the serial executor and is not stored in readBookTask. Because epub is still null,
            // init runs again.
            String filepath = Environment.getExternalStorageDirectory().getPath()
                    + File.separatorChar + "book" + File.separatorChar
                    + shelfItem.getId();
            Log.i("ReaderActivity", "Path to delete::"+filepath);
            File file = new File(filepath);
            EPUBManager manager = EPUBManager.getInstance();
            if(manager.deleteDir(file))
            {
                Log.i("ReaderActivity", "File deleted::" + filepath);
                new ReadBook().execute();
            }
        }

    }
}
