/*
 * Holds the one parsed EPUB open in the reader and translates between its table of contents,
 * manifest items and spine. init extracts and parses the book, replaces the static lists, re-keys
 * stored bookmarks, and then builds four lookup maps in a fixed order: spine idref to spine item,
 * manifest id to TOC entry, spine item to file URL, and TOC entry to spine item. Later lookups
 * either read those maps or scan the lists in order, so most methods need init to have run first.
 * It also keeps reader state such as page counts, webview sizes, mode and the chapter position. It
 * passes bookmark and highlight storage calls to the service client, decrypts AES-CBC chapter
 * files, and applies reader themes saved in shared preferences.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderBase;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EPUBManager {

	private static final String TAG ="EPUBManager"; 
    /**
     * Manifest content items of the current book. The field is static, so it is shared by every
     * caller; it is set by init, or lazily by getBookContents.
     */
    public static List<Item> bookContents;
	private  List<Item> chapters;
	/**
	 * Every spine itemref in reading order, including non-linear ones; linearSpineList holds the
	 * linear subset that chapter navigation walks.
	 */
	public static List<Itemref> spineList;		
	public static List<Itemref> linearSpineList;
	/**
	 * TOC entries, or null when the book has no table of contents; getItemSize,
	 * getNextChapter(int) and the other TOC lookups index into it directly.
	 */
	public static List<TOCItem> items;
	private EPub book;
	private int chapterCount;
	/**
	 * Position in linearSpineList used by getNextChapter and getPreviousChapter. Starting at -1
	 * makes the first getNextChapter return element 0.
	 */
	private int index = -1; 
	/**
	 * Computed once when the class loads, from the external storage root at that moment.
	 */
	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separatorChar + "book"; 
	private ServiceClient mController;
	private String cacheDirectory;
	private TOCItem tocitem;
	private  ArrayList<SearchData> search_data_list;
	private static EPUBManager epubManager;
	private boolean isDropbox = false;
	
	private CatalogItem mBookitem;
	private String opfId;
	private ReaderBase activity;	
    
    private Context context;
    private Security mSecurity;
	private boolean isReaderIsRunning;
	
	
	private int reader_mode = 1;
	private int reader_navigation = 4;
	
    private int book_pagecount=0; 
    private int chapter_pagecount=0;
    private int currentpage=0;

    private float webviewHeight=0.0f;
    private float webviewWidth=0.0f;
	private float webviewContentWidth=0.0f;
    private boolean bookintialized=false;
    private List<Integer> pageCountList;
	
	boolean isEnhancedBook=false;
	private EPUPReader mEpupReader;
	/**
	 * Keyed by spine idref; built first because prepareSpineItemsFromTocList and
	 * getSpineItemFromOpfId read it.
	 */
	private HashMap<String,Itemref>mSpineHashMap;
	/**
	 * Keyed by manifest item id; for each file it holds the last TOC entry that points into that
	 * file.
	 */
	private HashMap<String,TOCItem>mTocHashMapsFromSpine;
	private HashMap<Itemref,String>mBookContentPathHashMap;
	private HashMap<TOCItem,Itemref>mSpineHashMapFromTocItem;
	/**
	 * Stored for callers only; decryptEpubBookPage takes its key and IV as parameters, not from
	 * these fields.
	 */
	private String ivString;
	private String keyString;
	
	private EPUBManager () {
		// The client is obtained before context is assigned, so the context used afterwards is the
		// one the client reports.
		mController = BookstoreClient.getInstance(context);
		context = mController.getContext();
		mSecurity = SecurityProvider.getSecurityModule(context,Constants.SWITCHCONSTANT);
		mSpineHashMap=new HashMap<String, Itemref>();
		mTocHashMapsFromSpine=new HashMap<String, TOCItem>();
		mBookContentPathHashMap=new HashMap<Itemref, String>();
		mSpineHashMapFromTocItem=new HashMap<TOCItem, Itemref>();
	}
    
	/**
	 * Creates the instance on the first call and returns that same instance afterwards, so state
	 * carries over from one book to the next until init overwrites it.
	 */
	public static EPUBManager getInstance() {
		if(epubManager == null){ 
			epubManager = new EPUBManager();
		}
		
		return epubManager;
	}
	
	/**
	 * Any exception from extraction or parsing reaches the caller. If parseBook returns null, book
	 * becomes null while the lists and maps keep the previous book's values.
	 */
	public void init(CatalogItem bookItem, ReaderActivity.ReadBook task) throws Exception {
		Logger.isDebugLevel();
		 
		this.mBookitem = bookItem;
		cacheDirectory = Utility.getExtractedBookPath(bookItem,context);
		if(Logger.isDebugLevel()) Logger.debug(getClass()," Extracting EPUB "+cacheDirectory);
			
		bookItem.getDownloadedFileLocation();
		
		// The book is parsed from the extracted folder under the cache directory and identified by
		// the catalog id.
		ExtractEpub extractEpub = new ExtractEpub(cacheDirectory);
		book = extractEpub.parseBook(cacheDirectory, bookItem.getId());
			
			if(book != null)
			{
				// The lists and maps hold the previous book until they are set anew here.
				items = null;
				mSpineHashMap.clear();
				mTocHashMapsFromSpine.clear();
				mBookContentPathHashMap.clear();
				mSpineHashMapFromTocItem.clear();
				if(book.getTableOfContents()!=null)
				{
					items = book.getTableOfContents().getItems();
				}
				spineList = book.getSpine().getItemrefs();
				linearSpineList = book.getSpine().getLinearItemRefs();
				bookContents = book.getAllBookContent();
				// Runs after items and bookContents are assigned, because the re-keying scans both
				// lists. It runs before the maps are built because it does not use them.
				updateBookmarksDBonMigration(bookItem);
				// Order matters: prepareSpineItemsFromTocList reads mSpineHashMap, and the path
				// map calls getRootPath, which needs book to be set.
				prepareHashMapFromSpineList(spineList);
				prepareTocHashMapFromSpineList();
				prepareHashMapPathForSpineItems();
				prepareSpineItemsFromTocList();
				// One less than the number of spine items, for example 12 items gives 11.
				chapterCount = spineList.size()-1;
	
			}
			if(task.isCancelled()){
			}
	}
	
	
	
	/** Re-keys stored bookmarks from TOC ids to the matching spine (manifest) ids. */
	public void updateBookmarksDBonMigration(CatalogItem bookItem ){ 
		// Bookmarks are fetched before the TOC check, so a book without a TOC still costs one
		// query and is then left unchanged.
		List<EpubSelectionItem> bookmarks=mController.getAllEpubBookmarks(bookItem.getId());
		if(items==null)
		{
			return;
		}
		 for(int i=0;i<items.size();i++)
         {      
        	 TOCItem toc=items.get(i); 
        	 for(int j=0;j<bookmarks.size();j++)
        	 {
        		 // Stored ids are compared with TOC ids ignoring case. Each hit is re-keyed to a
        		 // spine id found by whole-href equality with the TOC href less its fragment, and
        		 // that id is null when no content href equals it.
        		 if(bookmarks.get(j).getOpfId().equalsIgnoreCase(toc.getId()))
        		 {
     	        	// For example, the TOC href "Text/ch3.xhtml#s2" becomes "Text/ch3.xhtml"
     	        	// before it is looked up.
     	        	String opfIdSpine=getOpfItembasedonHref(toc.getCompleteHref().split("#")[0]);      	        	
     	        	mController.updateBookamrksBasedonTocOpfId(bookItem.getId(),opfIdSpine,toc.getId());
        		 }

        	 }

         }
	 }
	 
	 public void setEnhancedBook(boolean isEnhancedBook) {
		this.isEnhancedBook = isEnhancedBook;
	}



	public boolean isEnhancedBook() {
		return isEnhancedBook;
	}



	/**
	 * Spine entries with a null idref are skipped. If two entries share an idref, the later one
	 * replaces the earlier one in the map.
	 */
	private void prepareHashMapFromSpineList(List<Itemref> itemRef)
	{
	  for(int i=0;i<itemRef.size();i++)
	  {
		  String idref=itemRef.get(i).getIdref();
		  if(idref!=null)
		  {
			  mSpineHashMap.put(itemRef.get(i).getIdref(), itemRef.get(i));  
		  }
	  }
	  
	} 


	/**
	 * Returns null when no TOC entry's href contained this spine item's manifest href.
	 */
	public TOCItem getTocItemFromSpineItem(Itemref spineItem) { 
		return mTocHashMapsFromSpine.get(spineItem.getIdref());
	}
    
	public TOCItem getTocItemFromOpfid(String opfid)
	{
		return mTocHashMapsFromSpine.get(opfid); 
	   
	}
	
	/**
	 * Returns the spine item for the first XHTML or HTML manifest entry, in manifest order, whose
	 * href contains the given text. It returns null if href is null, nothing matches, or the
	 * matched id is not in the spine. It reads the manifest from book, not from bookContents.
	 */
	public Itemref getSpineforAnchorLink(String href)
	{ 
		List<Item> manifestItems=book.getContent().getManifest().getItems();		
		
		for(int i=0;i<manifestItems.size();i++)
		{
			Item manifestItem=manifestItems.get(i); 
			if(href!=null)
			{
				if((manifestItem.getHref().contains(href))&&(manifestItem.getMediaType().equals("application/xhtml+xml")||manifestItem.getMediaType().equals("text/html")))
				{
				
					return getSpineItemFromOpfId(manifestItem.getId());
					
				} 
			}
		}
		return null;
	}
	  
	/**
	 * For each TOC entry, finds the first manifest item whose href is a substring of the TOC href.
	 * For example, "Text/ch2.xhtml#p4" contains "Text/ch2.xhtml". That item's id then maps to the
	 * entry. When several entries point into one file, the last one in TOC order wins.
	 */
	private void prepareTocHashMapFromSpineList()
	{ 
		if(items!=null)
		{
	       for(int i=0;i<items.size();i++)
	       {      
	        	 TOCItem toc=items.get(i);
	        	 if(toc!=null)
	        	 {
	        		 for(int j=0;j<bookContents.size();j++)
	        		 {
	        			 Item actualBookContent=bookContents.get(j);
	        			 if(toc.getCompleteHref().contains(actualBookContent.getHref()))
	        			 {
	        				 mTocHashMapsFromSpine.put(actualBookContent.getId(), toc); 
	        				 break;
	        			 }
	        		 }
	        	 }
	        }
		} 
	}
	

	

	
	private void prepareHashMapPathForSpineItems()
	{
		for(int i=0;i<spineList.size();i++)
		{
			Itemref itemref=spineList.get(i);  
			getChapterPathForSpineItem(itemref); 
		} 
	}
    
	
	/**
	 * The loop does not stop at a match, so if several manifest items return a non-null href for
	 * this itemref, the last one's URL is kept. getRootPath already ends with a separator, so with
	 * a book path "OEBPS" and href "ch1.xhtml" the stored value ends in "OEBPS//ch1.xhtml".
	 */
	private  void getChapterPathForSpineItem(Itemref itemref) 
	{ 
		for(int i=0;i<bookContents.size();i++)
		{
			Item manifestItem=bookContents.get(i); 
			String href=manifestItem.ifIdRefValidReturnHrefElseNull(itemref);			
			if(href!=null)
			{
				mBookContentPathHashMap.put(itemref, getRootPath()+File.separator+href);
			}
		}
	}
	
     
	
	 
	/**
	 * Resolves each TOC entry to a manifest id and then to a spine item. An entry whose file is
	 * absent from the spine is still stored, with a null value.
	 */
	private void prepareSpineItemsFromTocList()
	{ 
		if(items!=null)
		{
	       for(int i=0;i<items.size();i++)
	       {
			  String opfId=getOpfIdFromTocItem(items.get(i)); 
			  if(opfId!=null)
			  {
				  Itemref itemref=mSpineHashMap.get(opfId); 
				  mSpineHashMapFromTocItem.put(items.get(i), itemref);
			  }
			  
	       }
		}
	}


	public Itemref getSpineItemFromToc(TOCItem tocItem)
	{
		return mSpineHashMapFromTocItem.get(tocItem);
		
	}
	
	 
	
	/**
	 * The index semantics are those of the spine object; this method does not go through
	 * linearSpineList.
	 */
	public Itemref getSpineItemFromIndex(int spinePos)
	{
		return this.book.getSpine().getSpineItemFromIndex(spinePos); 
	 
	}

	/**
	 * 
	 * @param tocItem
	 * @return complete file system url without file prefix with file name
	 */
	public String getFileSystemURLWithoutInitial(TOCItem tocItem){
		String rootpath = getRootPathWithoutInitial(); 
		String filename = tocItem.getCompleteHref();
		System.out.println("RootPath::"+rootpath);
		System.out.println("Filename::"+filename);
		return rootpath + File.separatorChar + filename;
	}
	
	/**
	 * Ends with a separator, so callers add the file name directly after it.
	 */
	public String getRootPathWithoutInitial(){
		String bookPath = book.getBookPath();
		return cacheDirectory + File.separatorChar + bookPath + File.separatorChar; 
	}
	
	public EPub getEPub(){
		return book;
	}
	
	/**
	 *  
	 * @return
	 * Get purchase item
	 */
	public CatalogItem getShelfItem(){
		return mBookitem;
	}
	
	/**
	 * 
	 * @param tocItem
	 * @return
	 * 
	 * get complete path of currently opened chapter.
	 */
	public String getFileSystemURL(TOCItem tocItem){
		String rootpath = getRootPath(); 
		String filename = tocItem.getCompleteHref();
		return rootpath + File.separatorChar + filename;
	}

	public String getFileSystemURL(Item opfitem){
		String rootpath = getRootPath(); 
		String filename = opfitem.getHref();
		return rootpath + File.separatorChar + filename;
	}

	public List<TOCItem> getItems() {
		return items;
	}
	
	/**
	 * Both size methods return the TOC size and need items to be non-null.
	 */
	public int getItemSize()
	{
		return items.size();
	}

	public int getTOCItemSize(){
		return items.size();
	}
	
	public int getSpineListSize()
	{
		// A spine item's index counts linear entries only, so its bound is the linear list's size.
		return getSpineList().size();
	}

	/**
	 * Falls back to the parsed spine when init has not filled the static list; book must then be
	 * set.
	 */
	public List<Itemref> getSpineList() {
		if(linearSpineList == null)
			linearSpineList = book.getSpine().getLinearItemRefs();
		return linearSpineList;
	}

	public List<Item> getBookContents() {
		if(bookContents == null)
		bookContents = book.getAllBookContent();
		return bookContents;
	}

	public String getCompleteChapterUrl(Itemref itemref) {
		return mBookContentPathHashMap.get(itemref);
	}
	
	/**
	 * Scans the manifest instead of using the map. It stops at the first item that yields a href,
	 * and returns null if none does.
	 */
	public String getCompleteChapterUrlWithoutInitials(Itemref itemref){
		String path=null;

		for(int i = 0;i<bookContents.size();i++){		
			Logger.debug(getClass(),"id and idref is"+bookContents.get(i).getId()+"  "+itemref.getIdref());
			String href=bookContents.get(i).ifIdRefValidReturnHrefElseNull(itemref);
			if(href!=null)
			{
				path=getRootPathWithoutInitial()+File.separator+href;
				break;
			}
		}
		return path; 
	}

	/**
	 * URL form of the book root, ending with a separator; the path maps and getFileSystemURL build
	 * on it.
	 */
	public String getRootPath(){
		String bookPath = book.getBookPath();
		return "file:///" + cacheDirectory + File.separatorChar + bookPath + File.separatorChar; 
	}
	
	/**
	 * Unlike the two root methods, this one has no trailing separator and no URL prefix.
	 */
	public String getDirectoryPath(){
		return cacheDirectory+File.separator+book.getBookPath();
	}
	
	/**
	 * Plain path with the TOC href, and any fragment, appended; both parts are printed to standard
	 * output.
	 */
	public String getFileSystemUri(TOCItem toc) {
		String rootpath = getDirectoryPath(); 
		System.out.println("Root file Path for Retail user ::" +rootpath);
		System.out.println("Filename for retail user book::" + toc.getCompleteHref());
		return rootpath + File.separatorChar  + toc.getCompleteHref();
	}
	
	
	public boolean isReaderIsRunning() {
		return isReaderIsRunning;
	}

	public void setReaderIsRunning(boolean isReaderIsRunning) {
		this.isReaderIsRunning = isReaderIsRunning;
	}
	
	/**
	 * Pre-increments, so from -1 the first call returns element 0. There is no upper bound check:
	 * past the last element the list access throws IndexOutOfBoundsException, so index must stay
	 * below getSpineListSize() minus one before calling.
	 */
	public Itemref getNextChapter()
	{
		if(linearSpineList!=null&&!linearSpineList.isEmpty())
		{
			index++;
			return  linearSpineList.get(index); 
		}
		return null;
	}
	
	/**
	 * Moves back only while index is above 0. For example, index 3 becomes 2 and element 2 is
	 * returned; at 0 it returns null and index stays 0.
	 */
	public Itemref getPreviousChapter()
	{
		if(linearSpineList!=null&&!linearSpineList.isEmpty())
		{
			if(index>0)
			{
				index--;
				return  linearSpineList.get(index);  
			}
		}
		return null; 
 
    
	}
	
	
	
	/**
	 * Replaces the book only; the static lists and the maps still describe whatever init last
	 * parsed.
	 */
	public void setEPUB(EPub book){
		this.book=book;
	}
	
	
	/**
	 * This value is set only by init.
	 */
	public int getChaptersCount(){
		return chapterCount;
	}
	
	/**
	 * Treats chapterIndex as 1-based. With 9 TOC entries: 3 returns items[2], 12 returns
	 * items[8], and 0 or a negative value returns items[0].
	 */
	public TOCItem getNextChapter(int chapterIndex){ 
		if(chapterIndex>0 && chapterIndex<=items.size()){
			return items.get(chapterIndex-1);
		} else if(chapterIndex>items.size()){
			return items.get(items.size()-1);
		} else {
		return items.get(0); 
		}
	}
	
	/**
	 * Treats chapterIndex as 0-based from 0 to the last TOC entry, and any index outside that
	 * range returns the first entry. If there is no TOC, the failure is logged and rethrown to the
	 * caller.
	 */
	public TOCItem getTocChapter(int chapterIndex) throws NullPointerException{
		try {
			if(chapterIndex>=0 && chapterIndex<items.size()){
				return items.get(chapterIndex);
			} else if(chapterIndex>chapterCount){
				return items.get(0);
			} else {
				return items.get(0);
			}
		} catch (NullPointerException e) {
			if (Logger.isErrorLevel())
				Log.d(TAG,"TOC not available");
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * An out-of-range index resolves to the first TOC entry's manifest id, because getTocChapter
	 * returns that entry.
	 */
	public String getOpfIdFromTocIndex(int tocIndex){
		TOCItem toc = getTocChapter(tocIndex);
		return getOpfIdFromTocItem(toc);
	}

	
	/**
	 * The first manifest item, in manifest order, whose href is a substring of the TOC href wins.
	 * For example, with manifest hrefs "1.xhtml" then "11.xhtml", a TOC href "11.xhtml" resolves
	 * to the "1.xhtml" item. Returns null when nothing matches.
	 */
	public String getOpfIdFromTocItem(TOCItem toc){
		String opfid = null;
		String href = toc.getCompleteHref();
		for(int i = 0;i<bookContents.size();i++){
			Item opfitem = bookContents.get(i); 
			if(href.contains(opfitem.getHref())){
				opfid = opfitem.getId();
				break;
			}
		}
		return opfid;
	}

	/**
	 * Exact, case-sensitive id match; returns null when there is no such id.
	 */
	public Item getOpfItem(String opfid){
		for(int i = 0;i<bookContents.size();i++){
			Item opfitem = bookContents.get(i); 
			if(opfitem.getId().equals(opfid))
				return opfitem;
		}
		return null;
	}
	
	public Itemref getSpineItemFromOpfId(String opfId)
	{
		return mSpineHashMap.get(opfId); 
	}

	/**
	 * Returns the first TOC entry in TOC order that points into the item's file, whereas
	 * mTocHashMapsFromSpine keeps the last one. It returns null for an unknown id or when no entry
	 * matches.
	 */
	public TOCItem getTocForOPFID(String opfid){
		Item opf = getOpfItem(opfid);
		if(opf!=null){
			for(int i = 0; i<items.size(); i++){
				TOCItem toc = items.get(i);
				
				if(toc.getCompleteHref().contains(opf.getHref())){ 
					System.out.println("Return result TOC  href"+toc.getCompleteHref());
					return toc;
				}
			}
		} else {
			return null ;
		}
		return null;
	}
	
	/**
	 * Compares the argument with TOC entry ids, not manifest ids, ignoring case; returns null on
	 * no match.
	 */
	public TOCItem getTocbasedonOpfId(String opfid)
	{
		for(int i=0;i<items.size();i++)
		{
			TOCItem toc=items.get(i);
			if(toc.getId().equalsIgnoreCase(opfid))
			{
				return toc; 
			}
		}
		return null;
	}
	
	/**
	 * Whole-href match ignoring case, so the caller must remove any "#fragment" first; returns the
	 * manifest id or null.
	 */
	public String getOpfItembasedonHref(String href)
	{
		for(int i=0;i<bookContents.size();i++)
		{
			Item opfitem=bookContents.get(i);
			if(opfitem.getHref().equalsIgnoreCase(href))
			{
				return opfitem.getId(); 
			}
		}
		return null;
	}
	
	public void setOpfId(String opfId){
		this.opfId=opfId;
	}
	
	public String getOpfId(){
		return opfId;
	}
	
	/**
	 * Both file-name lookups return the same entry: the TOC index that the table of contents
	 * reports for the file.
	 */
	public TOCItem getNextChapter(String fileName){
		return items.get(book.getTableOfContents().getPageNumber(fileName));
	}
	
	public TOCItem getPreviousChapter(String fileName){
		return items.get(book.getTableOfContents().getPageNumber(fileName));
	}
	

	/**
	 * Deletes depth-first. At the first child that fails, it returns false and leaves the
	 * remaining children and the directory in place. A plain file is simply deleted.
	 */
	public boolean deleteDir(File dir) {
	if (dir.isDirectory()) {
	String[] children = dir.list();
	for (int i=0; i<children.length; i++) {
	boolean success = deleteDir(new File(dir, children[i]));
	if (!success) {
	return false;
	}
	}
	}
	return dir.delete();
	}


	/**
	 * These read and write index, the navigation position, not the chapterindex field.
	 */
	public int getChapterindex() {
		return index;
	}


	public void setChapterindex(int chapterindex) {
		this.index = chapterindex;
	}

	public List<EpubSelectionItem> getEpubHighLight(String bookId, String pageNumber , int type){
		return mController.getSelectionList(bookId,pageNumber,type);
	}
	
	//Method to return the EpubSelectionItem matching the given creation date
		public EpubSelectionItem getEpubSelectionItem(String bookid,String pageNumber,String creationDate,int type){
			List<EpubSelectionItem> list = mController.getSelectionList(bookid,pageNumber,type);
			
			if(null != list){
				for(int i = 0 ;i<list.size();i++){
					EpubSelectionItem item=list.get(i);
					if(item.getSelectionCreationDate().equals(creationDate))
						return item;
				}
			}
			
			return null;
		}
		
		
		public void setSearchData(ArrayList<SearchData> search_data_list) {
			this.search_data_list = search_data_list;
		}

		public ArrayList<SearchData> getSearchData() {
			return search_data_list;
		}


		
		public boolean getIsDropbox() {
			return isDropbox;
		}

		public void setIsDropbox(boolean isDropbox) {
			this.isDropbox = isDropbox;
		}


		public String getIvString() {
			return ivString;
		}

		public void setIvString(String ivString) {
			this.ivString = ivString;
		}

		public String getKeyString() {
			return keyString;
		}

		public void setKeyString(String keyString) {
			this.keyString = keyString;
		}
		
		private int chapterindex;
		
		public TOCItem getTocItem()
		{
		  return this.tocitem; 
			
		}
		
		/**
		 * If the spine item has no TOC entry, the current TOC item is kept, so it may still refer
		 * to an earlier chapter.
		 */
		public void setTocItem(Itemref itemRef)
		{
			TOCItem tocItem=mTocHashMapsFromSpine.get(itemRef.getIdref()); 
			if(tocItem!=null) 
			{
				this.tocitem=tocItem;
			}
			
		}
		
		public void setTocItem(TOCItem toc){ 
			this.tocitem=toc; 
		}

		public ReaderBase getActivity() {
			return activity;
		}

		public void setActivity(ReaderBase activity) {
			this.activity = activity;
		}		

		public int getReaderMode() {
			return reader_mode;
		}

		public void setReaderMode(int reader_mode) {
			this.reader_mode = reader_mode;
		}

		public int getReaderNavigation() {
			return reader_navigation; 
		}

		public void setReaderNavigation(int reader_navigation) {
			this.reader_navigation = reader_navigation;
		}
	
		public int getBookPageCount()
		{
			return this.book_pagecount;
		}
		
		public void setBookPageCount(int pageCount) 
		{
			this.book_pagecount=pageCount;
		}

		public int getChapterPageCount() {
			return chapter_pagecount;
		}

		public void setChapterPageCount(int pageCount)
		{   
			this.chapter_pagecount=pageCount;
		}
		
		public int getCurrentpage() {
			return currentpage;
		}

		public void setCurrentpage(int currentpage) {
			this.currentpage = currentpage;
		}

		public float getWebviewHeight() {
			return webviewHeight;
		}

		public void setWebviewHeight(float webviewHeight) {
			this.webviewHeight = webviewHeight;
		}

		public float getWebviewWidth() {
			return webviewWidth;
		}

		public void setWebviewWidth(float webviewWidth) {
			this.webviewWidth = webviewWidth;
		}

		public boolean isBookintialized() {
			return bookintialized;
		}

		public void setBookintialized(boolean bookintialized) {
			this.bookintialized = bookintialized;
		}
		
	

		public List<Integer> getPageCountList() {
			return pageCountList;
		}

		public void setPageCountList(List<Integer> pageCountList) {
			this.pageCountList = pageCountList;
		}

		
		
		/**
		 * Opens chapterPath through the content resolver, so it must be a URI the resolver can
		 * open. It decrypts the whole file into memory in 4096-byte chunks with
		 * AES/CBC/PKCS5Padding. Any cipher or I/O exception is printed and null is returned.
		 */
		public String decryptEpubBookPage(String chapterPath,String key,String iv)
		{ 
			 // Key and IV bytes come from the platform default charset. AES needs a key of 16, 24
			 // or 32 bytes and an IV of 16 bytes; other lengths cause an exception at init, and
			 // the method returns null.
			 byte []  keyBytes= key.getBytes(); 
		
			 byte [] ivBytes =iv.getBytes();
			 
			 SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
			 IvParameterSpec ivParamSpec = new IvParameterSpec(ivBytes);
			 
			  Uri uri=Uri.parse(chapterPath); 
			  InputStream finStream = null;
			try {
				finStream = context.getContentResolver().openInputStream(uri);
				 Cipher cipherInstance =  Cipher.getInstance("AES/CBC/PKCS5Padding");
	
				 cipherInstance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec); 
				 CipherInputStream cipherInputStream = new CipherInputStream(finStream, cipherInstance); 
		         ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
		         byte[] decodedByteChunk = new byte[4096]; 
				 // read returns -1 only at the end of the stream; a count of 0 writes nothing and
				 // the loop continues.
				 int bytesAvailable =cipherInputStream.read(decodedByteChunk);
				 while(bytesAvailable!=-1)
				 {
					 byteArrayOS.write(decodedByteChunk, 0, bytesAvailable);
					 bytesAvailable =cipherInputStream.read(decodedByteChunk);
				} 
				 byte [] decodedData=byteArrayOS.toByteArray();
				 byteArrayOS.close();
				 cipherInputStream.close();
				 // The decrypted bytes are decoded with the platform default charset.
				 return new String(decodedData);
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			} 

			 return null; 
			
		}

		@Deprecated
		public void saveCoverPath(EPub book) {
		}

		/**
		 * A null argument is ignored, so the previously registered reader stays in place.
		 */
		public void setReaderInstance(EPUPReader instance)
		{
		   if(instance!=null)
		   {
		     mEpupReader=instance;
		   }
		}
		
		public EPUPReader getReaderinstance()
		{
			return mEpupReader;
		}

		public float getWebviewContentWidth() {
			return webviewContentWidth;
		}

		public void setWebviewContentWidth(float webviewContentWidth) {
			this.webviewContentWidth = webviewContentWidth;
		}
		
		/**
		 * Passes type value 3, the same value getAllSyncedEpubBookmarks uses for its query.
		 */
		public EpubSelectionItem isAlreadyBookmarked(String bookid , String chapterId , String pageNumber)
		{
			Logger.debug(getClass(), "The bookmarked value is bookid"+bookid+" the chapter id"+chapterId+" page number is"+pageNumber);
			return mController.isBookmarkExist(bookid, chapterId, pageNumber, 3);
		}
		
		/*Method to add highLight to datbase*/
		public int addEpubSelection(EpubSelectionItem highlightitem){
			return mController.addEpubSelection(highlightitem);
		}
		
		/*Method to return EpubHignightItem for a particular highlightId*/
		public EpubSelectionItem getEpubSelectionItem(Integer highlightId){
			return mController.getEpubSelectionItemfromTable(highlightId);
		}
		
		/*Update the selection in database*/
		public void updateEpubSelection(EpubSelectionItem item){
			mController.updateEpubSelection(item);
		}
		
		/*Delete the Epub Selection*/
		public void deleteEpubSelectionItem(Integer highlightId){
			mController.deleteEpubSelection(highlightId);
		}
		
		public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookid){
			return mController.getAllEpubNotesAndHighlights(bookid);
		 }
		
		/*Method used to return the list of synced bookmarks for a book*/
		 public List<EpubSelectionItem> getAllSyncedEpubBookmarks(String bookid){
			return mController.getAllEpubSelectionsForBook(bookid,3);
		 }
		 
		 /**
		   * Method to return list of bookmarks.
		   * @param bookid
		   * @return
		   */
		  public List<EpubSelectionItem> getAllEpubBookmarks(String bookid){
			  return mController.getAllEpubBookmarks(bookid);
		  }

		 /**
		   * Method to return List of highlights available for the particular chapter.
		   * @param bookid
		   * @param opfId
		   * @return
		   */
		  public List<EpubSelectionItem> getAllHighLight(String bookid,String opfId){
			  return mController.getAllEpubNotesAndHighlights(bookid, opfId);
		  }
		  
		  /**
		   * Method to return the last sync page for book id.
		   * @param bookId
		   * @return
		   */
		  public EpubSelectionItem getLastSyncPage(String bookId){
			 return mController.getLastReadSyncPage(bookId);
		  }
		  
		  public void setLastPageOfBook(ShelfItem bookitem){
		    // Fetches the client again with the current context before writing the book row.
		    mController = BookstoreClient.getInstance(context);
		    mController.updateBooksTable(bookitem);
		  }
		  
		  public String getCacheDirectory(){
			  return cacheDirectory;
		  }

			/**
			 * Returns 0 when no theme has been saved yet.
			 */
			public int getTheme(Context context){
				SharedPreferences myPrefs = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
				return myPrefs.getInt("reader_theme", 0);
			}

	/**Method to set the theme of the reader header and webview background*/
		public void setTheme(int selectedTheme , Context context){
			View view = ((EPUPReader) context).findViewById(R.id.webview_layout);
			switch (selectedTheme) {
			case 1:
				((EPUPReader) context).getActionBar().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.reader_header_sepia));
				view.setBackgroundColor(context.getResources().getColor(R.color.reader_sepia_backgroud));
				break;
			case 2:
				((EPUPReader) context).getActionBar().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.reader_header_black));
				view.setBackgroundColor(context.getResources().getColor(R.color.Black));
				break;
			case 0:
				((EPUPReader) context).getActionBar().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.reader_header));
				view.setBackgroundColor(context.getResources().getColor(R.color.White));
			// Case 0 falls through to default, which only breaks, so it has no further effect.
			default:
				break;
			}

			SharedPreferences myPrefs = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
			// commit writes synchronously before the options menu is invalidated and rebuilt for
			// the new theme.
			myPrefs.edit().putInt("reader_theme", selectedTheme).commit();
			ActivityCompat.invalidateOptionsMenu(((EPUPReader) context));
	}

}
