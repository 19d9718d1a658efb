/*
 * Shows an EPUB book in a fragment: it decrypts each chapter of the current book and loads it into
 * a CustomWebView, then handles paging, chapter swipes, table-of-contents jumps and bookmark, note
 * and highlight navigation. onCreateView connects it to the EPUPReader host activity and the
 * shared EPUBManager singleton, and init() then finds the views, applies settings and loads the
 * first page. Every loadBookPage variant ends in onLoadWebViewForSpineNavigation, which reads the
 * chapter from mEpubReader.mSpineItem, so callers set that field and any web view flags first. The
 * reading position (chapter index, current page, opf id) is held in EPUBManager. onStop saves it
 * to preferences and to a type 4 selection record, and the options menu shows whether the current
 * page is bookmarked.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.FloatMath;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.WebViewActionMode;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.Date;
import java.util.HashMap;

public class EPUBReaderFragment extends Fragment  implements EpubSelectionListener, BookmarkLoadListener, WebViewLoadListener {
	private static final int BOOK_MARK=1;
	private static final int NOTES=2;
	private static final int HIGHLIGHT=3;
	
	 protected static final String TAG = "EPUBReader";
	 private boolean ispagedown = false;
		ImageView bookmarkImageView;
		boolean  action_mode_flag = false;
		Dialog dialog = null;
		 Dialog gotoDialog = null;
		public ActionMode mMode;
		private EpubSettingsWindow mSettingsWindow;
		public int height;
		
		/**
		 * Static, so the animator callbacks can reach the web view through it; init() assigns it a
		 * new transport wrapping mWebview each time the view is built.
		 */
		public static WebView.WebViewTransport mWebViewTransport;
		 private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();
		 private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		 EpubSelectionListener mEpubslectionListener ;
		 public TextView mTilteView,chap_number,chap_number_top;
		  public TextView mPageNoView;
		  public RelativeLayout before_swipe_up_bottom;
		  public ImageView next_arrow;
		  public RelativeLayout before_swipe_up_top;
		  public ImageView next_arrow_top;
		public LinearLayout mWebviewLinearLayout;
		public WebViewActionMode myactioncallback;
		 SharedPreferences myReaderPreferences;
		private GoogleVersionPreferences mSharedPreferences;
		private View mEpubReaderView;
		private EPUPReader mEpubReader;
	    public EpubBookmarkUtil mEpubBookmarkUtil;
		private ShelfItem mBookItem;
		public HighlightAndNotesUIHelper mHighlightAndNotesHelper;
	    public CustomWebView mWebview;
		private Security mSecurity;
	   private ServiceClient client;
	   public WebSettings webSettings;
	   /**
	    * Single shared instance handed out by createInstance; it outlives any one activity because
	    * it is static.
	    */
	   public static EPUBReaderFragment mFragment;
	   private EPUBManager manager;
	   private ImageView previous,next;
	    
	    
	    /**
	     * Creates the fragment only on the first call and stores the index argument then; later
	     * calls return the same instance and ignore their index.
	     */
	    public static EPUBReaderFragment createInstance(int index){
	    	if(mFragment==null){
	    		mFragment = new EPUBReaderFragment();
	    		
				Bundle args = new Bundle();
				args.putInt("index", index);
				mFragment.setArguments(args);
		    	}
		    return  mFragment;
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	       // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu on this
	       // fragment.
	       setHasOptionsMenu(true);
	        super.onCreate(savedInstanceState);
	    }
	    
	    @Override
		public void onAttach(Activity activity) {
	        // The host must be an EPUPReader; any other activity fails this cast with a
	        // ClassCastException.
	        mEpubReader = (EPUPReader) activity;
			super.onAttach(activity);
		}
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	// The inflated layout is kept in mEpubReaderView because initWebViewUI looks up every
	    	// child view in it.
	    	mEpubReaderView = inflater.inflate(R.layout.webview_fragment, null);
	    	
	 		mEpubReader = (EPUPReader) getActivity(); 
	 		client = BookstoreClient.getInstance(mEpubReader);
			manager=EPUBManager.getInstance();
			mBookItem = (ShelfItem) manager.getShelfItem();
			mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
			myReaderPreferences = mEpubReader.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
			mSecurity = SecurityProvider.getSecurityModule(mEpubReader, 0);
			// The book's read count is bumped each time the view is created, so it also counts
			// recreations such as rotation.
			client.updateBookReadCount(mBookItem);
			// init() must run before setWindowBrightness(), because the brightness lookup reads
			// mSettingsWindow, which init() creates.
			init();
			setWindowBrightness();
			// Runs after init(), so the first chapter load (for non-enhanced books) has already
			// started when the activity's auto-page state is reset.
			mEpubReader.resetautoPageToNull();
			manager.setReaderInstance(mEpubReader);
			// Created last, so anything called during init() cannot use mHighlightAndNotesHelper
			// yet.
			mHighlightAndNotesHelper = new HighlightAndNotesUIHelper(mEpubReader);
			return mEpubReaderView;
	       
	    }
	    /**
	     * The stored brightness setting is used as a key into the settings window's progress map,
	     * and the mapped float becomes the window's screenBrightness. The stored value must be a
	     * key of that map, or floatValue() is called on null.
	     */
	    private void setWindowBrightness() {
			WindowManager.LayoutParams layout = mEpubReader .getWindow()
					.getAttributes();
			layout.screenBrightness = mSettingsWindow.mProgressHashMap
					.get(GoogleVersionPreferences.getGoogleAppVersion(mEpubReader).getReaderBrightness())
					.floatValue();
			mEpubReader.getWindow().setAttributes(layout);
		}
	    /**
	     * Prepares the reader in a fixed order: views first (initWebViewUI), then the settings
	     * window and the transport that both need mWebview, then the gesture and touch wiring, and
	     * last the first page load.
	     */
	    void init() {
			
			if(manager==null)
			manager=EPUBManager.getInstance();
			mEpubReader.setReaderNavigation();
			manager.setActivity(mEpubReader);
			manager.setBookintialized(true);
			setSystemUIChangeListener();
			// Must come before any line that uses mWebview or the title, page and banner views,
			// because this call assigns them.
			initWebViewUI();
			
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fonts, null);
			mSettingsWindow = new EpubSettingsWindow(mEpubReader, contentView);
			mWebViewTransport = mWebview.new WebViewTransport();
			mWebViewTransport.setWebView(mWebview);
			// KitKat and later draw the web view with a hardware layer, and older versions with a
			// software layer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			if(manager==null)
				manager=EPUBManager.getInstance();
			mEpubReader.setGestureDetector();
			setTitleandPageNoViewVisibility();
			// The host activity handles touches on the web view, which is where its gesture
			// detector turns swipes into the onSwipe and page methods here.
			mWebview.setOnTouchListener(mEpubReader); 
			webSettings=mWebview.getSettings();
			webSettings.setUseWideViewPort(true);
			// Enhanced books skip the initial load here; loadBookPageForEnhancedReader does the
			// same load without the bookmark handling.
			if(!manager.isEnhancedBook()){
			loadBookPage();
			}
		} 
		 /**
		  * Looks up the views from the inflated layout, creates the bookmark helper and applies
		  * the saved theme through EPUBManager.
		  */
		 private void initWebViewUI() {
			 
			 	mWebviewLinearLayout = (LinearLayout) mEpubReaderView.findViewById(R.id.webview_layout);
				mWebview = (CustomWebView)mEpubReaderView.findViewById(R.id.reader_webview);
				bookmarkImageView = (ImageView) mEpubReaderView.findViewById(R.id.bookmark_page);
				mTilteView = (TextView) mEpubReaderView.findViewById(R.id.epubreader_title);
				before_swipe_up_bottom = (RelativeLayout) mEpubReaderView.findViewById(R.id.chapter_view_main);
				before_swipe_up_top = (RelativeLayout) mEpubReaderView.findViewById(R.id.chapter_view_main_top);
				mPageNoView = (TextView) mEpubReaderView.findViewById(R.id.epubreader_pageno);
				chap_number_top = (TextView) mEpubReaderView.findViewById(R.id.chapter_view_top);
				next_arrow_top = (ImageView) mEpubReaderView.findViewById(R.id.next_chap_view_top);
				mEpubBookmarkUtil=new EpubBookmarkUtil(getActivity());
				// The theme is read back from EPUBManager and set again, so the saved theme is
				// applied to the freshly built views.
				manager.setTheme(manager.getTheme(getActivity()),getActivity());
				mWebview.setSoundEffectsEnabled(true);	
		 }	
		
		
		/**
		 * Reader mode 1 hides the title and page number and pushes the bookmark ribbon 60 px down.
		 * Any other mode shows the page number and shows the book name only when it is non-null,
		 * otherwise the title is left invisible but still takes up its space.
		 */
		void setTitleandPageNoViewVisibility(){
			if (manager.getReaderMode() == 1) {
				mTilteView.setVisibility(View.GONE);
				mPageNoView.setVisibility(View.GONE);
				bookmarkImageView.setPadding(0, 60, 0, 0);
			}else{
				if(mBookItem.getName()!=null){
					mTilteView.setVisibility(View.VISIBLE);
				String titleName = mBookItem.getName();
				// Replaces each occurrence of that entity text in the book name with a plain
				// apostrophe before showing it.
				if (titleName.contains("&#8217;")) {
					String title = titleName.replaceAll("&#8217;", "'");
					mTilteView.setText(title);
				} else {
					mTilteView.setText(titleName);
				}
				}else{
					mTilteView.setVisibility(View.INVISIBLE);
				}
				mPageNoView.setVisibility(View.VISIBLE);
			}
		}
		
	    @Override
	    public void onDestroy() {
	    	
	        super.onDestroy();
	    }
	    
	    @Override
	    public void onDestroyView() {
	    	
	
	        super.onDestroyView();
	    }
	    @Override
		public void onStop() {
			// Saves the position before the last viewed date is sent, so both are done while the
			// fragment is still attached.
			updateLastReadPercentage();
			client.updateBookLastViewedDate(mBookItem);
			super.onStop();
		}
		/**
		 * Saves the reading position twice. It writes a preference keyed by book id in the form
		 * chapterIndex@fontType@fontSize@percent, for example chapter 3, type 1, size 18 and
		 * percent "42" give "3@1@18@42". It then creates or updates the book's type 4 selection
		 * record with the same values.
		 */
		private void updateLastReadPercentage() {
			String percent = lastProgressPercent();
			SharedPreferences.Editor prefsEditor;
			prefsEditor = myReaderPreferences.edit();

			String data = manager.getChapterindex()+"@"+mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId()) + "@"+ mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId())+ "@"+percent;
			prefsEditor.putString(mBookItem.getId(), data);
			// The reader setting is shared across books and ends with an @, for example mode 0,
			// type 1, size 18 gives "0@1@18@".
			String reader_setting = manager.getReaderMode() +"@"+ mSharedPreferences.getEpubFontTypeSetting(mBookItem.getId())
					+ "@"+mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId())+"@";
			prefsEditor.putString("Reader_Setting", reader_setting);
			
			// commit() writes synchronously, so the values are stored before the selection record
			// is touched.
			prefsEditor.commit();
			EpubSelectionItem item = EPUBManager.getInstance().getLastSyncPage(manager.
					getShelfItem().getId());
			// One type 4 record per book holds the last read position; an existing one is updated,
			// otherwise a new one is created.
			if(item != null){
				updateLastReadSyncPage(item, percent, data);
			}
			else{
				createLastReadSyncPage(percent, data);
			}
		
		}
		/**
		 * Builds a new type 4 record for the last read position: the TOC title if any, the spine
		 * item's idref, the percent as range, the preference string as display text and the
		 * current time in milliseconds as creation date. Server id 0 and status 1 are set before
		 * it is added.
		 */
		private void createLastReadSyncPage(String percent, String data) {
			EPUBManager manager = EPUBManager.getInstance();
			EpubSelectionItem superBookmark = new EpubSelectionItem();
			TOCItem tocItem = manager.getTocItem();
			if ( tocItem != null) {
				superBookmark.setSelectionDisplayTitle(tocItem.getTitle());
			}
			superBookmark.setSelectionType(4);
			superBookmark.setBookId(manager.getShelfItem().getId());
			superBookmark.setOpfId(mEpubReader.mSpineItem.getIdref());
			superBookmark.setSelectionRange(percent);
			superBookmark.setSelectionDisplayText(data);
			superBookmark.setSelectionCreationDate(todaysDateString());
			superBookmark.setServerId(0);
			superBookmark.setStatus(1);
			manager.addEpubSelection(superBookmark);
		}
		/**
		 * Same fields as createLastReadSyncPage but on the existing record. The creation date is
		 * reset to now and updated is set to false before it is saved through updateEpubSelection.
		 */
		private void updateLastReadSyncPage(EpubSelectionItem superBookmark, String percent, String data) {
			EPUBManager manager = EPUBManager.getInstance();
			TOCItem tocItem = manager.getTocItem();
			if ( tocItem != null) {
				superBookmark.setSelectionDisplayTitle(tocItem.getTitle());
			}
			superBookmark.setSelectionType(4);
			superBookmark.setBookId(manager.getShelfItem().getId());
			superBookmark.setOpfId(mEpubReader.mSpineItem.getIdref());
			superBookmark.setSelectionRange(percent);
			superBookmark.setSelectionDisplayText(data);
			superBookmark.setSelectionCreationDate(todaysDateString());
			superBookmark.setUpdated(false);	
			superBookmark.setStatus(1);
			manager.updateEpubSelection(superBookmark);
		}
		
		
		@Override
		public void onDelete(final EpubSelectionItem item,int selectionType, String opfID){
		  if(opfID.equals(manager.getOpfId())){	
			switch(selectionType){
			case 1:
				// Highlights and notes are marked in the page with an element id of "dt" plus the
				// selection id, so a selection id of 17 removes "dt17".
				String highlight = "Hilite.removeHighlight('dt" + item.getSelectionId() + "');";
				loadJavaScript(highlight,mWebview);
				break;
			case 2:
				String noteRemove = "Hilite.removeNote('dt" + item.getSelectionId() + "');";
				loadJavaScript(noteRemove,mWebview);
				break;
			case 3:
				if(item!=null){
					// Bookmark removal touches views and the menu, so it is posted to the UI
					// thread.
					mEpubReader.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEpubBookmarkUtil.removeBookmark(item);
						ActivityCompat.invalidateOptionsMenu(mEpubReader);
					}
				});
				}
				
				break;
		        default:
		        break;
				
		}
		  }
		}
		/**
		 * Returns the action mode callback; it is null until something assigns myactioncallback.
		 */
		public WebViewActionMode getWebViewActionMode() {
			return myactioncallback;
		}
		
		/**
		 * Both percent getters only forward to mEpubBookmarkUtil, which holds the progress worked
		 * out from page load callbacks.
		 */
		public String lastProgressPercent() {
			return mEpubBookmarkUtil.lastProgressPercent();
		}
		public String getBookMarkPercent() {
			return mEpubBookmarkUtil.getBookMarkPercent();
		}
		/**
		 * Page load start and finish are passed to the bookmark helper so it can track position
		 * and length within the chapter.
		 */
		@Override
		public void onStartPageLoad(String opfId, String bookId) {
			mEpubBookmarkUtil.onStartPageLoad(opfId,bookId);

		}
		@Override
		public void onLoadPageFinished(String opfId, String bookId,
				float totalContentLength, float singleContentLength) {
			mEpubBookmarkUtil.onLoadPageFinished(opfId, bookId, totalContentLength, singleContentLength);

		}
		@Override
		public void addNewBookmark(String page,EpubSelectionItem item) {
			mEpubBookmarkUtil.addNewBookmark(page,item);
			
		}
		@Override
		public void removeBookmark(String page ,EpubSelectionItem item) {
			mEpubBookmarkUtil.removeBookmark(page,item);
			ActivityCompat.invalidateOptionsMenu(mEpubReader);
			
		}
		@Override
		public void removeBookmark(EpubSelectionItem item) {
			mEpubBookmarkUtil.removeBookmark(item);
			ActivityCompat.invalidateOptionsMenu(mEpubReader);
			
		}
		private void setSystemUIChangeListener() {
			mEpubReader.setSystemUIChangeListener();
		}
		/**
		 * Runs the given script in the webview through JavaScriptInterface.
		 */
		private static void loadJavaScript(String javascript,WebView webview) {
			JavaScriptInterface.loadJavascript(javascript,webview);
            		}
		@Override
		public void onNavigateTOC(TOCItem toc) {
			// Clears the pending bookmark flag so the TOC load is not treated as a bookmark
			// restore.
			mEpubReader.isbookmark=false;
			loadChapterToWebviewFromTOC(toc);
		}
		
		CustomWebView getWebview(){
			return mWebview;
		}	
		 /**
		  * Starts the chapter at page 0. If the activity has a pending bookmark, its flag and
		  * percentage move to the web view and the activity flag is cleared, so the jump happens
		  * once. A null percentage becomes an empty string.
		  */
		 public void loadBookPage(){
			manager.setCurrentpage(0);
			if(mEpubReader.isbookmark){
				mWebview.isbookmark=true;
				mEpubReader.isbookmark=false;
				if(mEpubReader.percentage==null){
					mWebview.percentage="";
				}else
					mWebview.percentage=mEpubReader.percentage;
			}
			        onLoadWebViewSetting();
					onLoadWebViewForSpineNavigation();
		}
		 
		 /**
		  * Same load as loadBookPage() but without resetting the current page or using the
		  * bookmark flag.
		  */
		 public void loadBookPageForEnhancedReader(){
			   onLoadWebViewSetting();
				onLoadWebViewForSpineNavigation();
				
			}
		 /**
		  * Books whose account id is the string "0" are decrypted with the activity's key and IV
		  * strings. All others use a random key: the book's stored unique identifier is decrypted
		  * by the security module, and the page is then decrypted with that key and the shared IV.
		  */
		 private void loadChapterBasedOnBookType(String htmpath) {
			 	if(mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(0))){
					String urldata =  DecryptionTool.decryptEpubBookPage(htmpath,mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
					 // The chapter path is passed as the base URL so relative links, images and
					 // styles in the decrypted page resolve against the chapter's folder.
					 mWebview.loadDataWithBaseURL(htmpath,urldata,"application/xhtml+xml", "utf-8", "");
				}
				else{
					GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					String randomKey = mSecurity.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
					String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(htmpath,mEpubReader, randomKey);
					mWebview.loadDataWithBaseURL(htmpath,urldata, "application/xhtml+xml", "utf-8", "");
				}
		}

		/**
		 * Loads the chapter named by a TOC entry: it finds the matching spine item and stores its
		 * opf id, TOC item and index in EPUBManager, then decrypts and loads the file. A
		 * NullPointerException anywhere in this chain is shown as a corrupted book alert.
		 */
		public void loadChapterToWebviewFromTOC(final TOCItem tocItem) {
				mEpubReader.hideActionBarWithActionMode();
			bookmarkImageView.setVisibility(View.INVISIBLE);
			try {
				FlurryImpl.FlURRY_INFO("ChapterOpenEvent", "Reading chapter :: " + tocItem.getTitle());
				String htmpath = manager.getFileSystemURL(tocItem);
				mEpubReader.mSpineItem = manager.getSpineItemFromToc(tocItem);
				manager.setOpfId(mEpubReader.mSpineItem.getIdref());
				manager.setTocItem(mEpubReader.mSpineItem);
				manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
				mWebview.isprevious=false;
				int i = htmpath.lastIndexOf("/");
				String baseurl = htmpath.substring(0, i);
				if (!baseurl.endsWith("/"))
					baseurl.concat("/");
				// During a search the anchor state is left as it is; otherwise a "#" in the path
				// makes the web view jump to that fragment, for example "ch1.xhtml#sec2" gives the
				// tag "#sec2".
				if(!mWebview.isSearch){
					if(htmpath.contains("#")){
						 i=htmpath.lastIndexOf("#");
						mWebview.isanchorLink=true;
						mWebview.anchortag=htmpath.substring(i);
					}else{
						mWebview.isanchorLink=false;
					}
				}
				// History and cache are cleared before each chapter load so the new decrypted data
				// is shown in place of the old page.
				mWebview.clearHistory();
				mWebview.clearCache(true);
				onStartPageLoad(mEpubReader.mSpineItem.getIdref(), mBookItem.getId());
				Logger.debug(EPUPReader.class,"Book Type is  :- " + mBookItem.getBookType());
				if(mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(0))){
					String urldata =  DecryptionTool.decryptEpubBookPage(htmpath,mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
					mWebview.loadDataWithBaseURL(htmpath,urldata,"application/xhtml+xml", "utf-8", "");
				}
				else{
					GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					String randomKey = mSecurity.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
					String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(htmpath,mEpubReader, randomKey);
					mWebview.loadDataWithBaseURL(htmpath,urldata, "application/xhtml+xml", "utf-8", "");
				}
			} catch (NullPointerException e) {
				mEpubReader.showAlert("Error", getString(R.string.book_currupted));
			}
		
		}
		
		/**
		 * The ref argument is not read; the chapter comes from mEpubReader.mSpineItem, so callers
		 * such as goNextChapter set that field first.
		 */
		public void loadBookPage(Itemref ref){
			manager.setCurrentpage(0);
					onLoadWebViewSetting();
					onLoadWebViewForSpineNavigation();
		}
		
		 /**
		  * isSearch is set before the load so onLoadWebViewForSpineNavigation skips anchor
		  * handling and the web view gets the search word. Nothing here resets it afterwards.
		  */
		 public void loadBookPage(String word){
				onLoadWebViewSetting();
				mWebview.isSearch=true;
				mWebview.search_word=word;
				onLoadWebViewForSpineNavigation();
				
			}
		 /**
		  * Sets the web view's target page before loading; unlike loadBookPage() it does not reset
		  * the manager's current page to 0.
		  */
		 public void loadBookPage(int page) {
			 	onLoadWebViewSetting();
				mWebview.pagenavigation=true;
				mWebview.pagetonavigate=page;
				onLoadWebViewForSpineNavigation();
		}

		/**
		 * In scroll mode, scrolling past the bottom of a chapter is handled here. The content
		 * height is scaled to screen pixels, for example height 2000 at scale 1.5 gives 3000. If
		 * scrollY plus the view height reaches that, such as 2200 + 800, the next chapter banner
		 * is shown; otherwise the view flings down.
		 */
		public boolean onSwipeUp(View v) {
			float pageHeight = FloatMath.floor(mWebview.getContentHeight()* mWebview.getScale());
			Animation in = new AlphaAnimation(0.0f, 1.0f);
			Animation out = new AlphaAnimation(1.0f, 0.0f);
			in.setDuration(1000);
			out.setDuration(1000);
			mEpubReader.dissmissSystemUIForSwipe();
			// The previous chapter banner is hidden with a fade out before either branch runs.
			if(before_swipe_up_top.getVisibility()== View.VISIBLE)
		     {
			     before_swipe_up_top.startAnimation(out); 
			     before_swipe_up_top.setVisibility(View.GONE);
			}
			
			if ((mWebview.getScrollY() + mWebview.getHeight()) >= pageHeight) {
					nextChapter();					
				} else {
					mEpubReader.dissmissSystemUIForSwipe();
					mWebview.flingScroll(0, mEpubReader.flingVelocityY);
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
				}
			return true;
		}
		/**
		 * The counterpart of onSwipeUp: at scrollY 0 or above the top, the previous chapter banner
		 * is offered; otherwise the view flings up with the negated velocity.
		 */
		public boolean onSwipeDown(View v) {
			Animation in = new AlphaAnimation(0.0f, 1.0f);
			Animation out = new AlphaAnimation(1.0f, 0.0f);
			in.setDuration(1000);
			out.setDuration(1000);
			mEpubReader.dissmissSystemUIForSwipe();
			if(before_swipe_up_bottom.getVisibility()== View.VISIBLE)
		     {
			     before_swipe_up_bottom.startAnimation(out); 
			     before_swipe_up_bottom.setVisibility(View.GONE);
			}
			if (mWebview.getScrollY() <= 0) {					
					previousChapter();					
				} else {
					mEpubReader.dissmissSystemUIForSwipe();
					mWebview.flingScroll(0, -mEpubReader.flingVelocityY);
					ActivityCompat.invalidateOptionsMenu(mEpubReader);
				}
			return true;
		}
		/**
		 * Does not load the chapter itself. It slides in the top banner, hides the action bar and
		 * ends any action mode, and loading happens only when the banner is tapped
		 * (webViewAnimationDown). At spine index 0 a toast is shown.
		 */
		private void previousChapter() {
			int currentOpfindex = mEpubReader.mSpineItem.getIndex();
			if ((currentOpfindex - 1) >= 0) {
				if (before_swipe_up_bottom.getVisibility()== View.VISIBLE
						|| before_swipe_up_top.getVisibility()== View.GONE) {
					before_swipe_up_top.startAnimation(getVerticalSlideAnimation(-40, 0,400,0));
					before_swipe_up_top.setVisibility(View.VISIBLE);
					before_swipe_up_bottom.setVisibility(View.GONE);
					ActionBar actionBar = mEpubReader.getActionBar();
					if (actionBar.isShowing()) {
						if (myactioncallback != null) {
							myactioncallback.finishActionMode();
						}
						actionBar.hide();
					}
					before_swipe_up_top.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 webViewAnimationDown();
							
						}
					});
				}
			} else {
				Toast toast = Toast.makeText(mEpubReader,getString(R.string.no_more_chapter),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
		}

		/**
		 * Shows the bottom banner if a later spine item exists, for example index 8 of 10 items
		 * passes (9 <= 9) but index 9 gets the toast. Tapping the banner runs webViewAnimationUp,
		 * which loads the next chapter.
		 */
		private void nextChapter() {
			int currentOpfindex = mEpubReader.mSpineItem.getIndex();
			if ((currentOpfindex + 1) <= (manager.getSpineListSize() - 1)) {
				before_swipe_up_bottom.startAnimation(getVerticalSlideAnimation(40, 0,400,0));
				before_swipe_up_bottom.setVisibility(View.VISIBLE);
				before_swipe_up_top.setVisibility(View.GONE);
				before_swipe_up_bottom.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 webViewAnimationUp();
					}
				});
				
			} else {
				Toast toast = Toast.makeText(mEpubReader,getString(R.string.no_more_chapter),Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}
		}
		/**
		 * Builds a slide that does not move on X and moves on Y from fromYPosition to toYPosition
		 * in absolute pixels, for example 40 to 0 slides the view up from 40 px below. The
		 * listener's callbacks are empty.
		 */
		private Animation getVerticalSlideAnimation(int fromYPosition, int toYPosition, int animationDuration, int startTime) {
			TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE,fromYPosition,TranslateAnimation.ABSOLUTE,toYPosition);
			translateAnimation.setDuration(animationDuration);
		    translateAnimation.setInterpolator(new AccelerateInterpolator());
		    translateAnimation.setStartOffset(startTime);
		    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
		    
		        public void onAnimationStart(Animation animation) {
		        }
		        
		        public void onAnimationRepeat(Animation animation) {
		                
		        }
		        
		        public void onAnimationEnd(Animation animation) {
		            
		        }
		    });
		    return translateAnimation;
			}
		/**
		 * Page back within a chapter. If the current page is above 0 it goes down by one and the
		 * view is redrawn; at page 0 it moves to the previous chapter when one exists, else a
		 * toast is shown. Negative page values do nothing.
		 */
		public void previousPage() {
			int page = manager.getCurrentpage();
			if (page > 0) {
				manager.setCurrentpage(page - 1);
				System.out.println("Mode name is " + android.os.Build.VERSION.SDK_INT);
				mEpubReader.dissmissSystemUIForSwipe();
				 // On SDK levels above 13 except 16 the page turn is animated; on the others the
				 // page's scrollTo script is run directly.
				 if(android.os.Build.VERSION.SDK_INT >13 && android.os.Build.VERSION.SDK_INT!=16)
					 webViewAnimationLeft();
		        else{
		        	loadJavaScript("scrollTo(" + manager.getCurrentpage()
							+ "," + mWebview.getWidth() + ")", mWebview);
		    	ActivityCompat.invalidateOptionsMenu(mEpubReader);
		        }
		     	
			} else if (page == 0) {
				int chapterIndex = manager.getChapterindex();
				if ((chapterIndex - 1) >= 0) {
					goPreviousChapter();
				} else {
					Toast toast = Toast.makeText(mEpubReader,getString(R.string.no_more_chapter),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
		}
		/**
		 * Chains two 25 ms animators on the web view, the second starting when the first ends.
		 * When the second starts, the page's scrollTo is called through the shared transport with
		 * the current page number and the measured width, and the menu is refreshed.
		 */
		public void webViewAnimationLeft() {
			ObjectAnimator moverOut = ObjectAnimator.ofFloat(mWebview,
					"-translationX", 0, mWebview.getMeasuredWidth());
			moverOut.setDuration(25);
			final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "-translationX",
					-mWebview.getMeasuredWidth(), 0);
			moverIn.setDuration(25);
			moverOut.setInterpolator(mAccelerateDecelerateInterpolator);
			moverIn.setInterpolator(mAccelerateDecelerateInterpolator);
			moverOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					moverIn.start();
					super.onAnimationEnd(animation);
				}

			});
			moverIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mEpubReader.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							mWebViewTransport.getWebView().loadUrl("javascript:scrollTo("
									+ manager.getCurrentpage() + "," + mWebview.getMeasuredWidth()
									+ ")");
							ActivityCompat.invalidateOptionsMenu(mEpubReader);
						}
					});

					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			moverOut.start();
			
		}

		/**
		 * Slides the page down out of view in 400 ms and back in from above. As the return slide
		 * starts, the top banner is hidden, the previous chapter is loaded and ispagedown is set,
		 * so the new chapter arrives while it slides in.
		 */
		public void webViewAnimationDown() {
			ObjectAnimator moverOut = ObjectAnimator.ofFloat(mWebview,
					"translationY", 0, mWebview.getMeasuredHeight());
			moverOut.setDuration(400);
			moverOut.setInterpolator(mAccelerateInterpolator);
			final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY",
					-mWebview.getMeasuredHeight(), 0);
			moverIn.setDuration(400);
			moverIn.setInterpolator(mAccelerateInterpolator);
			moverOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					moverIn.start();
					super.onAnimationEnd(animation);
				}

			});
			moverIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					before_swipe_up_top.setVisibility(View.GONE);
					goPreviousChapter();
					ispagedown = true;
					mEpubReader.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
								
							ActivityCompat.invalidateOptionsMenu(mEpubReader);
						}
					});
					
					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});

			moverOut.start();
			
		}

		/**
		 * Slides the page up out of view in 400 ms. At the end it hides the view, loads the next
		 * chapter and slides it back up from below in 700 ms, then shows it again and refreshes
		 * the menu.
		 */
		public void webViewAnimationUp() {
			ObjectAnimator moverOut = ObjectAnimator.ofFloat(mWebview,
					"translationY", 0, -mWebview.getMeasuredHeight());
			moverOut.setDuration(400);
			moverOut.setInterpolator(mAccelerateInterpolator);
			final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "translationY",
					mWebview.getMeasuredHeight(), 0);
			moverIn.setDuration(700);
			moverIn.setInterpolator(mAccelerateInterpolator);
			moverOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mWebview.setVisibility(View.INVISIBLE);
					goNextChapter();
					moverIn.start();
				}
			});

			moverIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {

					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mWebview.setVisibility(View.VISIBLE);
					mEpubReader.runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							ActivityCompat.invalidateOptionsMenu(mEpubReader);
						}
						});
					super.onAnimationEnd(animation);
				}
			});
			moverOut.start();			
		}

		/**
		 * Same chained 25 ms pair as webViewAnimationLeft; nextPage uses it after moving the
		 * current page forward, so the scrollTo call shows the new page.
		 */
		public void webViewAnimationRight() {
			ObjectAnimator moverOut = ObjectAnimator.ofFloat(mWebview,
					"-translationX", 0, mWebview.getMeasuredWidth());
			moverOut.setDuration(25);
			final ObjectAnimator moverIn = ObjectAnimator.ofFloat(mWebview, "-translationX",
					-mWebview.getMeasuredWidth(), 0);
			moverIn.setDuration(25);
			moverOut.setInterpolator(mAccelerateDecelerateInterpolator);
			moverIn.setInterpolator(mAccelerateDecelerateInterpolator);
			moverOut.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					moverIn.start();
					super.onAnimationEnd(animation);
				}

			});
			moverIn.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					mEpubReader.runOnUiThread(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							mWebViewTransport.getWebView().loadUrl("javascript:scrollTo("
									+ manager.getCurrentpage() + ","
									+ mWebview.getMeasuredWidth() + ")");
							ActivityCompat.invalidateOptionsMenu(mEpubReader);
						}

					});

					super.onAnimationStart(animation);
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					super.onAnimationEnd(animation);
				}
			});
			moverOut.start();
		}
		/**
		 * Moves the activity's spine item to the manager's next chapter and loads it; callers
		 * check that one exists first, as nextPage and nextChapter do.
		 */
		public void goNextChapter() {
			mWebview.isprevious = false;
			mEpubReader.mSpineItem = manager.getNextChapter();
			mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
			loadBookPage(mEpubReader.mSpineItem);
		}
		public void goPreviousChapter() {
				// Sets the web view's isprevious flag to true, while goNextChapter sets it to
				// false, before the previous chapter is loaded.
				mWebview.isprevious=true;
				mEpubReader.mSpineItem = manager.getPreviousChapter();
				mEpubReader.setChapterIndex(mEpubReader.mSpineItem.getIndex());
				loadBookPage(mEpubReader.mSpineItem);
			}
		/**
		 * Page forward within a chapter while the page is below the last, for example with 5 pages
		 * page 3 becomes 4. From the last page it moves to the next spine item if there is one,
		 * otherwise a toast is shown.
		 */
		public void nextPage() {
			int page = manager.getCurrentpage();
			if ((page) < (manager.getChapterPageCount() - 1)) {
				manager.setCurrentpage(page + 1);
				mEpubReader.dissmissSystemUIForSwipe();
				webViewAnimationRight();
				

			} else {
				if ((mEpubReader.mSpineItem.getIndex() + 1) <= (manager.getSpineListSize() - 1)) {
					goNextChapter();
				} else {
					Toast toast = Toast.makeText(mEpubReader,getString(R.string.no_more_chapter),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
		}
		/**
		 * Current time as milliseconds since the epoch, written as a decimal string.
		 */
		private String todaysDateString() {
			return new Date().getTime()+"";

		}
		@Override
		public void onNavigate(HashMap<String, String> hashmap) {
			Logger.debug(getClass(),"the value is" +hashmap.toString());
			String type=hashmap.get("selectionType");
			// Integer.parseInt throws NumberFormatException if the selectionType entry is missing
			// or not a number.
			int selection_type=Integer.parseInt(type);
			String chapterNo=hashmap.get("opfId");
			String spantagId=hashmap.get("classId");
			// The spine item is replaced before the null checks below; an unknown opf id leaves it
			// null and no load happens.
			mEpubReader.mSpineItem=manager.getSpineItemFromOpfId(chapterNo);
			if(mEpubReader.getActionBar().isShowing()){
				mEpubReader.hideActionBarWithActionMode();
				
			}
			bookmarkImageView.setVisibility(View.INVISIBLE);
			switch(selection_type){
			case 1:
				Logger.debug(getClass(),"spantagId" +spantagId);	
				if (mEpubReader.mSpineItem != null) {
					mEpubReader.chapterIndex=mEpubReader.mSpineItem.getIndex();
					mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
					manager.setOpfId(chapterNo);
					onStartPageLoad(chapterNo,mBookItem.getId());
					onLoadWebviewWithNBHNavigation(spantagId);
					}
				break;
			case 2:
				Logger.debug(getClass(),"spantagId" +spantagId);
				if(mEpubReader.mSpineItem!=null){
					mEpubReader.chapterIndex=mEpubReader.mSpineItem.getIndex();	
					mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
					manager.setOpfId(chapterNo);
					onStartPageLoad(chapterNo,mBookItem.getId());
					onLoadWebviewWithNBHNavigation(spantagId);
				}		
				break;
				
			case 3:
				mEpubReader.percentage=hashmap.get("selectionPercentage");
				mEpubReader.isbookmark=true;
				Logger.debug(getClass(),"The OPF Id is" +chapterNo);
				if(mEpubReader.mSpineItem!=null){
					mEpubReader.chapterIndex=mEpubReader.mSpineItem.getIndex();
					mEpubReader.setChapterIndex(mEpubReader.chapterIndex);
					manager.setOpfId(chapterNo);
					loadBookPage();
				}
				break;
			
			}
		}
		@Override
		public void onLoadWebViewForSpineNavigation() {
			mEpubReader.hideActionBarWithActionMode();
           bookmarkImageView.setVisibility(View.INVISIBLE);

		    try {
		     
		     FlurryImpl.FlURRY_INFO("ChapterOpenEvent", "Reading chapter :: " + mEpubReader.mSpineItem.getIdref());
		     String opfId = mEpubReader.mSpineItem.getIdref();
			 String htmpath = manager.getCompleteChapterUrl(mEpubReader.mSpineItem);
			 manager.setOpfId(mEpubReader.mSpineItem.getIdref());
			 manager.setTocItem(mEpubReader.mSpineItem);
			 manager.setChapterindex(mEpubReader.mSpineItem.getIndex());
			 int i = htmpath.lastIndexOf("/");
			 if(!mWebview.isSearch){
				if(htmpath.contains("#")){
					i=htmpath.lastIndexOf("#");
					mWebview.isanchorLink=true;
					mWebview.anchortag=htmpath.substring(i);
				}else{
			    mWebview.isanchorLink=false;
			    }
			  }
			 mWebview.clearHistory();
			 mWebview.clearCache(true);
			 onStartPageLoad(opfId,mBookItem.getId());
			 if(Logger.isDebugLevel()){
			 Logger.debug(EPUPReader.class," EPUB URL :- " + htmpath);
			 }
			 Logger.debug(EPUPReader.class,"Book Type is  :- " + mBookItem.getBookType());
			 loadChapterBasedOnBookType(htmpath);
		    } catch (NullPointerException e) {
		     mEpubReader.showAlert("Error", getString(R.string.book_currupted));
		    }
		    Logger.debug(getClass(),"loadChapterToWebview::Invalidate Options Menu");
		}

		@Override
		public void onLoadWebviewWithAnchorLink(String anchorlink) {
		  
		}
		
		@Override
		public void onLoadWebviewWithNBHNavigation(String classId) {
			  try {
				  String htmpath = manager.getCompleteChapterUrl(mEpubReader.mSpineItem);
				  mWebview.isHighlightLink=true;
					mWebview.highlighttag=classId;
					String baseurl = htmpath;
					manager.setTocItem(mEpubReader.mSpineItem);
					Logger.debug(getClass(),"Is highlight tag is true " +mWebview.highlighttag);
					mWebview.clearHistory();
				    mWebview.clearCache(true);
				    if(mBookItem.getAccountId() != null && mBookItem.getAccountId().equals(Integer.toString(0))){
						String urldata =  DecryptionTool.decryptEpubBookPage(htmpath,mEpubReader.key_string,mEpubReader.iv_string,mEpubReader);
						 mWebview.loadDataWithBaseURL(baseurl, urldata,"application/xhtml+xml", "utf-8", "");
					}
					else{
						GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
						String randomKey = mSecurity.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
						String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(htmpath,mEpubReader, randomKey);
						mWebview.loadDataWithBaseURL(baseurl,urldata, "application/xhtml+xml", "utf-8", "");
					}
			  }catch (NullPointerException e) {
				  mEpubReader.showAlert("Error", getString(R.string.book_currupted));
			  }
			  Logger.debug(getClass(),"loadChapterToWebview::Invalidate Options Menu");
			  ActivityCompat.invalidateOptionsMenu(mEpubReader);
			 
		}

		
		    @Override
			public void onLoadWebviewForTOCItem(TOCItem tocItem) {
			}
		    
         @Override
         public void onLoadWebViewSetting() {
				before_swipe_up_bottom.setVisibility(View.GONE);
				before_swipe_up_top.setVisibility(View.GONE);
		   int size = mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId());
			   if (size != 0 && size > 0) {
					webSettings.setDefaultFontSize(size);
				}
     }
   
   @Override
	public void onPrepareOptionsMenu(Menu menu) {
			MenuItem item = menu.getItem(1);
			String percentWebview = getBookMarkPercent();
			if (percentWebview!=null) {
				int i=percentWebview.indexOf("@");
				String percentage=percentWebview.substring(0, i);
				String page_num=percentWebview.substring(i+1);
				String page;
				if(page_num==null){
					page="Page 0";
				}
				else{
				page="Page "+page_num;
				}
				if(mEpubBookmarkUtil.isPageBookmarked(page)){
				bookmarkImageView.setVisibility(View.VISIBLE);
				  item.setIcon(R.drawable.reader_bookmark_selected);
				}
				else
				{	
					int theme = myReaderPreferences.getInt("reader_theme", 0);
					// Theme 1 uses the sepia icon, and themes 0 and 2 the default one; any other
					// value keeps the current icon.
					switch(theme){
					case 0:
						item.setIcon(R.drawable.reader_bookmark);
						break;
					case 1:
						item.setIcon(R.drawable.sepia_reader_bookmark);
						break;
					case 2:
						item.setIcon(R.drawable.reader_bookmark);
						break;
					}
				
					bookmarkImageView.setVisibility(View.INVISIBLE);
				
				}
				super.onPrepareOptionsMenu(menu);
			}
		}
   @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	   if(myReaderPreferences != null){
		  int theme = myReaderPreferences.getInt("reader_theme", 0);
		  switch(theme){
		  case 0:
			  inflater.inflate(R.menu.epubreader_mainmenu_default, menu);
			  break;
		  case 1:
			  inflater.inflate(R.menu.epubreader_mainmenu_sepia, menu);
			  break;
		  case 2:
			  inflater.inflate(R.menu.epubreader_mainmenu_default, menu);
			  break;
		  }
	  }
		super.onCreateOptionsMenu(menu, inflater);
	}
}
