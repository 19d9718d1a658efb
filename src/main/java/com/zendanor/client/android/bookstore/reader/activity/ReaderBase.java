/*
 * Base for reader screens: turns the launch Intent into state on the EPUBManager singleton and
 * routes touch gestures to abstract page actions. onCreate sets up the overlay action bar, gets
 * the client, manager and preferences, and resets the chapter index to 0 and reader mode to 1. It
 * then runs extractIntent before createView, so subclasses build their view with the book,
 * chapter, mode, percentage and key strings already set. The start chapter comes from a
 * server-synced selection item matched by OPF id, or else from the intent's chapter_index. Fling
 * and scroll callbacks turn distance and speed into onSwipe calls.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;

/**
 * This is the base class for reader activities for various book
 * types like EPUB, Dropbox etc
 */
public abstract class ReaderBase extends FragmentActivity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * onFling uses the minimum distance (pixels) and minimum velocity (pixels per second) that a
	 * movement must exceed to count as a swipe in one direction.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;

	/**
	 * Set only from the catalog extra in extractIntent; onCreate and showAlert dereference it.
	 */
	protected ShelfItem mBookItem;
	/**
	 * Passed as the view argument to every onSwipe callback.
	 */
	protected View onTouchView;
	private Intent intent;
	protected ClipData.Item chapterItem;
	protected GestureDetector detector;
	protected TOCItem tocItem;

	GoogleVersionPreferences mGooglePreferences;

	/**
	 * Local copy only; the index actually used lives in the manager through setChapterIndex and
	 * getChapterIndex.
	 */
	protected int chapterIndex = 0;
	protected ServiceClient client;
    /**
     * The singleton shared with ReaderActivity, so chapter, mode, key strings and spine data set
     * here are visible to every screen that uses it.
     */
    public EPUBManager manager;
	public Itemref mSpineItem;

    private String bookId;
	private int brightness;

	/**
	 * Both key strings are also pushed into the manager when they arrive in the intent.
	 */
	public String iv_string;
	public String key_string;
	/**
	 * Absolute vertical fling speed, capped at 3000 and refreshed on every fling.
	 */
	public int flingVelocityY = 0;
	/**
	 * Taken from the intent's last_percent unless a server sync item exists, in which case its
	 * selection range is used.
	 */
	public String percentage = "";
    public String lastprogress = "";

	/**
	 * Ends up true whenever last_percent was present, because that branch runs after
	 * getLocalChapterIndex resets it to false.
	 */
	public boolean isbookmark = false;

	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this comes ahead of
		// super.onCreate and createView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		if ((getActionBar() != null) && Build.VERSION.SDK_INT >= 11) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.reader_header));
			getActionBar().hide();
		}

		super.onCreate(savedInstanceState);
		client = BookstoreClient.getInstance(this);
        manager = EPUBManager.getInstance();
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(this);
		// Puts the manager back to chapter 0 and reader mode 1 before extractIntent may override
		// both.
		setChapterIndex(chapterIndex);
		manager.setReaderMode(1);
        extractIntent(getIntent());
		// Needs a non-null mBookItem with a non-null name, which only the catalog extra provides;
		// an intent with just app.bookid leaves mBookItem unset.
		String titleName = mBookItem.getName();
		String title = null;
		if(titleName.contains("&#8217;"))
		{
			title = titleName.replaceAll("&#8217;", "'");
			setTitle(title);
		}else{
			setTitle(titleName);
		}

		// Runs last, so subclasses see everything extractIntent has set.
		createView(savedInstanceState);
	}

 
	  /**
	   * Every option item, including home/up, acts as back and is reported as handled.
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
		  onBackPressed();
		  return true;
	  }
	 

	/**
	 * Takes (title, msg), the reverse of ReaderActivity.showAlert's (msg, title). The cleanup
	 * rules are the same: "not@ipc" ids leave the books table, and Ok deletes DEFAULT_PATH/uId/id,
	 * then finishes.
	 */
	protected void showAlert(String title, String msg) 
	{
        // In case of Invalid books Delete the entry from database
        if(mBookItem.getId().startsWith("not@ipc")){
            client.deleteBookFromBooksTable(mBookItem.getId());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                String uId = null;
                // Ids without an underscore use getuId, and the others use getcpUid.
                if(!mBookItem.getId().contains("_")) {
                     uId = mGooglePreferences.getuId();
                }else{
                     uId = mGooglePreferences.getcpUid();
                }

				String filepath = DownloadBookQueue.DEFAULT_PATH+File.separatorChar+uId+File.separatorChar+mBookItem.getId();
                File file = new File(filepath);
                // The deletion result is only logged; the dialog closes and the activity finishes
                // either way.
                if(manager.deleteDir(file))
                    Log.i("ReaderBase", "File deleted::" + filepath);

                dialog.dismiss();
                finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}


	/**
	 * Static, so font size, font style and theme are shared by every reader instance in the
	 * process; the defaults are 24, "Arial" and "White".
	 */
	public static int fontsize = 24;
	public static String fontstyle = "Arial";
	public static String theme = "White";

	public static int getFontsize() {
		return fontsize;
	}

	public static void setFontsize(int fontsize) {
		ReaderBase.fontsize = fontsize;
	}

	public static String getFontstyle() {
		return fontstyle;
	}

	public static void setFontstyle(String fontstyle) {
		ReaderBase.fontstyle = fontstyle;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	/**
	 * Writes through to the manager, so the index stays visible to anything else that holds the
	 * singleton.
	 */
	public void setChapterIndex(int chapterindex) {
		manager.setChapterindex(chapterindex);
	}

	public int getChapterIndex() {
		return manager.getChapterindex();
	}

	/**
	 * Called at the end of onCreate, after the intent has been applied.
	 */
	public abstract void createView(Bundle savedInstanceState);

	public abstract void handleOnClick(View v);
	
	public abstract boolean onScrolling(int x, int y);

	public abstract boolean onSwipeLeft(View v);

	public abstract boolean onSwipeRight(View v);

	public abstract boolean onSwipeUp(View v);

	public abstract boolean onSwipeDown(View v);

	public abstract void startBookPageCount();

	public abstract void onLongclick(MotionEvent e);
	
	public abstract void ondoubletap();

	public abstract String getBookMarkPercent();
	
	public abstract String lastProgressPercent();

	/**
	 * Forwards header menu clicks to the subclass's handleOnClick.
	 */
	public void onHeaderMenu(View v) {
		v.getId();
		handleOnClick(v);
	}

	public void onStop() {
		super.onStop();
	}

    protected void extractIntent(Intent intent) {
		
		manager = EPUBManager.getInstance();
		EpubSelectionItem lastReadSyncItem = null;
		// The sync item is looked up only when the manager already holds a shelf item from an
		// earlier init. It uses that item's id, read before this intent's book is parsed.
		if(manager!=null && manager.getShelfItem() != null)
		{
			Logger.debug(ReaderBase.class, "extractIntent() -last read page is not null");
			lastReadSyncItem = manager.getLastSyncPage(manager.getShelfItem().getId());
		}
		else
		{
			Logger.debug(ReaderBase.class, "extractIntent() -last read page is null");
		}

		if (Logger.isDebugLevel()) {
			Logger.debug(ReaderBase.class, "extractIntent() -"
					+ intent.getAction());
		}
		// Ids starting with "drop" switch the manager into Dropbox mode; all other ids clear it.
		if (intent.hasExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog")) {
			mBookItem = (ShelfItem) intent.getSerializableExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog");
			if (mBookItem.getId().startsWith("drop")) {
                manager.setIsDropbox(true);
			} else
                manager.setIsDropbox(false);
		} else if (intent.hasExtra("app.bookid")) {
			bookId = intent
					.getStringExtra("app.bookid");
		} else {
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), " BookId/Book not found ");
		}
		// The chapter is computed only when the extra exists. A sync item takes priority over the
		// intent value.
		if (intent.hasExtra("chapter_index")) {
			chapterIndex = getLastReadSyncPage(lastReadSyncItem);
			Logger.debug(getClass(), "extractIntent()last read chapter index is "+chapterIndex);
		}
		// The same value, defaulting to 1, sets both the reader mode and the navigation mode.
		if (intent.hasExtra("Reader_Mode")) {
			int readerMode = intent.getIntExtra("Reader_Mode",1);
            manager.setReaderMode(readerMode);
            manager.setReaderNavigation(readerMode);
		}
		if (intent.hasExtra("last_percent")) {
			
			if(lastReadSyncItem == null)
			{
				percentage = intent.getStringExtra("last_percent");
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is "+percentage);
			}
			else
			{
				percentage = lastReadSyncItem.getSelectionRange();
				Logger.debug(ReaderBase.class, "extractIntent() -last read percentage is "+percentage);
			}
			
			isbookmark = true;
		}
		if (intent.hasExtra("iv_string")) {
			iv_string = intent.getStringExtra("iv_string");
            manager.setIvString(iv_string);
		}
		if (intent.hasExtra("key_string")) 
		{
			key_string = intent.getStringExtra("key_string");
            manager.setKeyString(key_string);
		}
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(),
					"Opening Book Name " + mBookItem.getName());
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Stored before the swipe checks, so it updates even when no swipe fires.
		flingVelocityY = (int) java.lang.Math.abs(velocityY);

		if (flingVelocityY > 3000)
			flingVelocityY = (3000);
		// Checks left, right, up and down in that order. For example, 200 px leftward at 500 px/s
		// calls onSwipeLeft. Any exception is swallowed, and the fling is reported as consumed.
		try {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeLeft(onTouchView);

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeRight(onTouchView);

			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeUp(onTouchView);

			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeDown(onTouchView);

			}

			// Fallback for movements below the thresholds: any net upward movement, even 5 px,
			// counts as swipe up, and any net downward movement counts as swipe down.
			int swipeUp = (int) (e1.getY() - e2.getY());
			int swipeDown = (int) (e2.getY() - e1.getY());

			if (swipeUp > 0) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeUp(onTouchView);

			} else if (swipeDown > 0) {
				if (Logger.isInfoLevel()) {
				}
				return onSwipeDown(onTouchView);

			}
		} catch (Exception e) {
		}

		// Reached when there is no vertical movement after the threshold checks, or after an
		// exception.
		return true;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Vertical movement of more than 10 px either way refreshes the options menu and returns
		// false; smaller movements return true.
		boolean ret = false;
		int up = (int) (e1.getY() - e2.getY());

		int down = (int) (e2.getY() - e1.getY());
		if (up > 10) {
			if (Logger.isInfoLevel()) {
			}
			ActivityCompat.invalidateOptionsMenu(this);
		} else if (down > 10) {
			if (Logger.isInfoLevel()) {
			}
			ActivityCompat.invalidateOptionsMenu(this);
		} else {
			ret = true;
		}

		return ret;

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Delegates to the subclass hook and always consumes the double tap.
		ondoubletap();
		return true;
	}

	/**
	 * Prefers the server-synced position when a sync item exists, and otherwise uses the intent's
	 * chapter_index.
	 */
	private int getLastReadSyncPage(EpubSelectionItem item) 
	{
        int returnIndex = 0;
        if(item != null)
        {
            returnIndex = syncServerReadChapter(item);
        }
        else
        {
            returnIndex = getLocalChapterIndex();
        }
        return returnIndex;
	}

    /**
     * Treats chapter_index (default 0) as a position in the spine list, sets the manager to that
     * spine item's own index, and makes it the TOC item. Only NullPointerException is caught,
     * which leaves the manager unchanged. The return value is the intent's index, not the spine
     * item's. isbookmark is reset to false.
     */
    private int getLocalChapterIndex()
    {
        Intent intent = getIntent();
        chapterIndex = intent.getIntExtra("chapter_index", 0);
        isbookmark = false;
        try {
            mSpineItem = EPUBManager.getInstance().getSpineList().get(chapterIndex);

            setChapterIndex((mSpineItem != null) ? mSpineItem.getIndex() : 0);
            EPUBManager.getInstance().setTocItem(mSpineItem);
        } catch (NullPointerException e) {
        }
        return chapterIndex;
    }

	/**
	 * Falls back to the local index when the sync item has no OPF id or the book has no table of
	 * contents. Otherwise it finds the spine item with that OPF id and uses its index, falling
	 * back again when no spine item matches.
	 */
	private int syncServerReadChapter(EpubSelectionItem lastReadSyncItem) {
        int returnIndex = 0;
        if(manager == null || lastReadSyncItem.getOpfId() == null || manager.getEPub().getTableOfContents() == null)
        {
            returnIndex = getLocalChapterIndex();
        }
        else
        {
            mSpineItem = manager.getSpineItemFromOpfId(lastReadSyncItem.getOpfId());
            if(mSpineItem != null)
            {
                chapterIndex = mSpineItem.getIndex();
                setChapterIndex(chapterIndex);
                returnIndex = chapterIndex;
            }
            else
            {
                returnIndex = getLocalChapterIndex();
            }
        }
		return returnIndex;
	}

}
