/*
 * Tracks which pages of the loaded chapter carry bookmarks and reports the reader's position as a
 * fraction of the chapter. Page-load callbacks drive a background thread. onStartPageLoad fetches
 * every bookmark for the book and opf id from the service client. onLoadPageFinished then turns
 * each active bookmark of that opf into a "Page N" key from the web view's geometry and stores it
 * in a fresh map. Reader mode 1 measures height and vertical scroll; modes 2 and 3 use width and
 * page counts. Add, remove and lookup act on that map, which stays null until the first finish
 * step runs.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.BookmarkLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This class is responsible for reading existing Bookmarks and
 * also for marking any bookmark when user navigates to some
 * page.
 *
 */
public class EpubBookmarkUtil implements BookmarkLoadListener{

	private EPUBManager manager;
	private CustomWebView mCustomWebview;	
	private Context mContext;
	private static final String PAGE= "Page ";
	private ServiceClient mController;
	/**
	 * Written by a start thread and read by a finish thread. When a finish follows a start that is
	 * still running, the join in run keeps the read after the write.
	 */
	private List<EpubSelectionItem> mEpubSelctionList;
	/**
	 * Keys look like "Page 3". Each finish step replaces the whole map, so entries from an earlier
	 * chapter are dropped.
	 */
	private HashMap<String, EpubSelectionItem> mEpubBookmarkMap;
	private EpubBookmarkLoadThread mEpubBookmarkLoadThread;
	private EpubBookmarkLoadHandler mEpubBookmarkLoadHandler;
	public final static int ON_LOADSTART = 0;
	public final static int ON_LOAD_FINISH = 1;
	/**
	 * Zoom factor of the web view, written on the UI thread and read on the calling thread.
	 */
	float scale;

	private void getAllBookmarks(String bookId,String opfId){
		mEpubSelctionList = mController.getAllBookMarksForEpub(bookId, opfId);
	}


	/**
	 * Keeps only items whose status is above 0 and whose opf id matches. When two bookmarks fall
	 * on the same page, the first in the list wins. A null list leaves the map empty.
	 */
	private void onFinishLoading(String bookId,String opfId, float totalContentLength, float singleContentLength){
		Logger.debug(getClass(), "onFinishLoading:: total content length and single content length" + bookId+" ::"+opfId + "::"+ totalContentLength + "::"+singleContentLength);
		mEpubBookmarkMap = new HashMap<String, EpubSelectionItem>();
		if(mEpubSelctionList!=null){
			for(EpubSelectionItem item : mEpubSelctionList){
				if(item.getStatus() > 0){
					if(item.getOpfId().equals(opfId)){
					String page = getPageKeyforBookmark(item,totalContentLength,singleContentLength);
					if(mEpubBookmarkMap!=null){
				    if(!mEpubBookmarkMap.containsKey(page)){
						mEpubBookmarkMap.put(page, item);
					    }
					}
				}
		   }
		}
		}
	}
			
	/**
	 * Returns null for any mode other than 1, 2 or 3.
	 */
	private String getPageKeyforBookmark(EpubSelectionItem item,float totalContentLength,float singleContentLength){
		String page = null;
		if(manager.getReaderMode() == 1 ){
        page = getBookmarkPageForVerticalMode(item, totalContentLength, singleContentLength);
		}
		else if(manager.getReaderMode() == 2 || manager.getReaderMode() == 3){
		page = getBookmarkPageForHorizontalMode(item,totalContentLength,singleContentLength);
		}
		return page;		
		}


	/**
	 * The context must be an EPUPReader whose web view fragment already exists, since the cast and
	 * field reads happen here.
	 */
	public EpubBookmarkUtil(Context mContext){
		this.mContext= mContext ;
		manager = EPUBManager.getInstance();
		mCustomWebview = ((EPUPReader)mContext).mWebViewFragment.mWebview;
		mController = BookstoreClient.getInstance(this.mContext);	

	}

	
	public  boolean isPageBookmarked(int pageNo){
		return checkBookMark(pageNo);
	}

	@Override
    public void addNewBookmark(String page,EpubSelectionItem item){
		// Ignored until a finish step has created the map; an existing key is overwritten with the
		// new item.
		if(mEpubBookmarkMap!=null){
		mEpubBookmarkMap.put(page,item);
		}
	}

	private boolean checkBookMark(int pageNo) {
		float contentHeight = 0;
		if(manager.getReaderMode()== 2){
			contentHeight=manager.getWebviewWidth();
		}else if(manager.getReaderMode()==1){
			contentHeight=manager.getWebviewHeight();
		}
		return false;
	}


	/**
	 * Returns "fraction@page". Mode 1 example: view height 800, scrollY 1600 and content height
	 * 1000 at scale 2 give page round((1600+800)/800) = 3 and fraction 1600/2000, so "0.800000@3".
	 * Modes 2 and 3: page 3, width 400 and content width 4000 give "0.300000@3", and a zero page
	 * count or width gives "0.000000@" plus the current page. Other modes return null.
	 */
	public String getBookMarkPercent(){
		String percent = null ;
		if(manager.getReaderMode()==1){
			int viewheight = mCustomWebview.getHeight();
			((EPUPReader)mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 scale = mCustomWebview.getScale();
				}
			});
			float contentHeight= mCustomWebview.getContentHeight() * scale;
			System.out.println("getScrollY"+mCustomWebview.getScrollY());
			float currentScrollPosition =mCustomWebview.getScrollY();
			float totalscroll = currentScrollPosition + viewheight;
		    int pagenum =  Math.round(totalscroll /viewheight);
		    float percentWebview = currentScrollPosition /contentHeight;
		    String fraction = getDecimalFormat(percentWebview);
		    percent=fraction+"@"+pagenum;
		}else if(manager.getReaderMode() == 2 || manager.getReaderMode() == 3){
		    float horizontalcontentWidth =  manager.getWebviewContentWidth();
		    int current = manager.getCurrentpage();
		    int totalpage = manager.getChapterPageCount();
		    float width =  manager.getWebviewWidth();
	    	float scrollpercent = 0;
		    if(totalpage==0||width==0){
		    	String fraction = getDecimalFormat(scrollpercent);
		    	percent=fraction+"@"+current;
		    } 
		    else{
			scrollpercent =  (float) (current * width)/horizontalcontentWidth;
		    String fraction = getDecimalFormat(scrollpercent);
	    	percent=fraction+"@"+current;
		    }
		}
		return percent;
	}
	/**
	 * Six decimals, e.g. 0.3f becomes "0.300000"; String.format without a locale uses the device's
	 * default decimal separator.
	 */
	private String getDecimalFormat(Float f) {
		return String.format("%.6f",f);
	}

	/**
	 * Blocks until the UI thread has read the scale. On the UI thread itself, runOnUiThread runs
	 * the read at once, so the latch is released before the wait.
	 */
	private String getBookmarkPageForVerticalMode(EpubSelectionItem item,float contentHeight,float viewHeight){
		// On the load thread the scale is read on the UI thread and waited for.
		final CountDownLatch scaled = new CountDownLatch(1);
		((EPUPReader)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 scale = mCustomWebview.getScale();
				 scaled.countDown();
			}
		});
		try {
			scaled.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		contentHeight= contentHeight * scale;
		float scrollpercent = 0.0f;
		try {
			 scrollpercent = Float.parseFloat(item.getSelectionRange());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Inverts the mode-1 position: fraction 0.8, content height 1000, scale 2 and view height
		// 800 give (1600+800)/800, i.e. "Page 3", matching getBookMarkPercent. An unparseable
		// range counts as 0 and yields "Page 1".
		float bookmarkScrollPosition = scrollpercent * contentHeight;
		float totalscroll = bookmarkScrollPosition + viewHeight;
		return PAGE+ Integer.toString(Math.round(totalscroll /viewHeight));
	}

	private String getBookmarkPageForHorizontalMode(EpubSelectionItem item,float horizontalcontentWidth,float horizontalviewWidth){
		float scrollpercent = 0.0f;
		try {
			scrollpercent = Float.parseFloat(item.getSelectionRange());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Unlike vertical mode, no page is added: 0.3 × 4000 / 400 rounds to "Page 3", the current
		// page getBookMarkPercent reports for those numbers.
		float scrollwidth = scrollpercent * horizontalcontentWidth;
        return PAGE+ Integer.toString(Math.round(scrollwidth /horizontalviewWidth));
	}
	
 
public String lastProgressPercent(){
	String percent = null ;
	if(manager.getReaderMode()==1){
		((EPUPReader)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 scale = mCustomWebview.getScale();
			}
		});
		float contentHeight= mCustomWebview.getContentHeight() * scale;
		
		int viewheight = mCustomWebview.getHeight();
		float currentScrollPosition =mCustomWebview.getScrollY();
	    float percentWebview = currentScrollPosition /contentHeight;
	    percent ="" +percentWebview;
	}else if(manager.getReaderMode() == 2 || manager.getReaderMode() == 3){
	   int current = manager.getCurrentpage();
	    int totalpage = manager.getChapterPageCount();
	    float width =  manager.getWebviewWidth();
	    float horizontalcontentWidth =  manager.getWebviewContentWidth();
    	float scrollpercent = 0;
	    if(totalpage==0||width==0){
	    	percent =getDecimalFormat(scrollpercent);
	    } 
	    else{
		scrollpercent =  (float) (current * width)/horizontalcontentWidth;
		percent =getDecimalFormat(scrollpercent);
    	
	    }
	}
	return percent;
}

	
	private void invalidateOptionMenu(Context context) {
		
		
	}
	
	private class EpubBookmarkLoadThread extends Thread{
		private int loadType = -1;
		private String bookId,opfId;
		private float toatlContentLength,singleContentLength;
		/**
		 * Set only on a finish thread started while another load thread was still alive.
		 */
		private Thread previous;
		EpubBookmarkLoadThread(int loadType,String opfId,String bookId,float toatlContentLength,float singleContentLength)
		{
			this.loadType = loadType;
			this.opfId = opfId;
			this.bookId = bookId;
			this.toatlContentLength = toatlContentLength;
			this.singleContentLength = singleContentLength;
		}
		
		@Override
		public void run() {
			// A step that follows a running one waits for it, so a finish maps the fetched list.
			if(previous!=null){
				try {
					previous.join();
				} catch (InterruptedException e) {
					// An interrupt during the wait ends the step without doing its work.
					return;
				}
			}
			switch (loadType) {
			case ON_LOADSTART:
				// A start step interrupted before this check skips the fetch; once getAllBookmarks
				// has begun, the interrupt does not stop it.
				if(!isInterrupted()){				
					getAllBookmarks(bookId,opfId);
				}
				else{
					return;
				}				
				break;
			case ON_LOAD_FINISH:
				if(!isInterrupted()){

					onFinishLoading(bookId,opfId,toatlContentLength,singleContentLength);
					
				}
				else{
					return;
				}				
				break;
			default:
				break;
			}			
			// The thread has no Runnable, so Thread.run does nothing here.
			super.run();
			
		}		
		
	}
	
	private class EpubBookmarkLoadHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {		
			super.handleMessage(msg);
		}	
	}
	@Override
	public void onLoadPageFinished(String opfId, String bookId,float toatlContentLength,float singleContentLength) {
		Logger.debug(getClass(), "onLoadPageFinished::"+opfId+"   ::: "+bookId);
		// A running step is not interrupted: the finish step waits for it, so a fetch under way
		// is neither skipped nor overtaken.
		if(mEpubBookmarkLoadThread!=null ){
			if(mEpubBookmarkLoadThread.isAlive()){
				Thread previous = mEpubBookmarkLoadThread;
				mEpubBookmarkLoadThread = null;
				mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,opfId,bookId,toatlContentLength,singleContentLength);
				// Assigned before start so that run sees it when it reaches the join.
				mEpubBookmarkLoadThread.previous = previous;
				mEpubBookmarkLoadThread.start();
			}else{
				mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,opfId,bookId,toatlContentLength,singleContentLength);
				mEpubBookmarkLoadThread.start();
			}
		}else{
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOAD_FINISH,opfId,bookId,toatlContentLength,singleContentLength);
			mEpubBookmarkLoadThread.start();
		}

	}

	@Override
	public void onStartPageLoad(String opfId, String bookId) {
		Logger.debug(getClass(), "onStartPageLoad::"+opfId+"   ::: "+bookId);
		if(mEpubBookmarkLoadThread!=null){
			if(mEpubBookmarkLoadThread.isAlive()){
				// Interrupting only sets the flag, and the new start thread does not wait for the
				// old one.
				mEpubBookmarkLoadThread.interrupt(); 
				mEpubBookmarkLoadThread = null;
				mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,opfId,bookId,0,0);
				mEpubBookmarkLoadThread.start();
			}else{
				mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,opfId,bookId,0,0);
				mEpubBookmarkLoadThread.start();
			}
		}else{
			mEpubBookmarkLoadThread = new EpubBookmarkLoadThread(ON_LOADSTART,opfId,bookId,0,0);
			mEpubBookmarkLoadThread.start();
		}


	}
	@Override
	public void removeBookmark(String page,EpubSelectionItem item) {
		if(mEpubBookmarkMap!=null){
		EpubSelectionItem removedItem = mEpubBookmarkMap.get(page);
		mEpubBookmarkMap.remove(page);
		if(removedItem!=null){
		    removedItem = mController.getEpubSelectionItemfromTable(removedItem.getSelectionId());
		}
		if(removedItem == null){
			return;
		}
		if(removedItem.getServerId() > 0){
			Logger.debug(getClass(), "Bookmark is removed from DB server id greater than zero");
			removedItem.setUpdated(false);
			removedItem.setStatus(0);
			mController.updateEpubSelection(removedItem);			
		}else{
			Logger.debug(getClass(), "Bookmark is removed from DB");
			mController.deleteEpubSelection(removedItem.getSelectionId());
		}
		}

	}
	@Override
	public void removeBookmark(EpubSelectionItem item) {
		EpubSelectionItem removedItem = null;
		String page= null;
		if(manager.getReaderMode() == 1 ){
			page = getBookmarkPageForVerticalMode(item, mCustomWebview.getContentHeight(), mCustomWebview.getHeight());
	       }
		    else{
			page = getBookmarkPageForHorizontalMode(item,manager.getWebviewContentWidth(),manager.getWebviewWidth());
		     }
        if(page!= null && mEpubBookmarkMap!=null){
			removedItem =mEpubBookmarkMap.get(page);
		}
		if(removedItem!=null){
			mEpubBookmarkMap.remove(page);
		}		
	}

	/**
	 * Expects keys of the form "Page N"; returns false while no map exists.
	 */
	public boolean isPageBookmarked(String pageNo){
		if(mEpubBookmarkMap!=null){
		if(mEpubBookmarkMap.containsKey(pageNo))
		    return true;
		else
			return false;
		}
		else
			return false;
	}
	
}
