/*
 * Declares the service-layer operations of the bookstore client: host setup, login, sign-up,
 * logout and deregistration; paged catalog, bookshelf and category queries; queued book and image
 * downloads; local storage and server sync of EPUB bookmarks, notes and highlights; and
 * image-shelf rows and per-book configuration files. Download state is shared through a concurrent
 * queue of strings, a lock object and a boxed lock flag. The implementation and its callers must
 * coordinate through those same instances. Account and sync methods declare BookstoreException for
 * failure.
 */
package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * ServiceClient
 * <p />
 * BookShelf App ServiceClient 
 */
public interface ServiceClient {

    public void setHost(final String host);

    public void login(String userName, String password) throws BookstoreException;

    public Context getContext();

    /**
     * The queue is non-blocking: poll returns null when the queue is empty, and the queue rejects
     * null elements, so callers must never offer a null string.
     */
    public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue();

    /**
     * The plain Object type offers nothing beyond monitor use for synchronized blocks or
     * wait/notify. Code that guards download state should lock this same returned instance.
     */
    public Object getDownloadLock();

    public void setLatestsyncAnchor(boolean latestsyncAnchor);

    public boolean isrun();

    public void init();

    public void addToDownloadBasket(CatalogItem catalogItem);

    public DownloadBookQueue getDownloadBasket();

    public boolean getPublisherUpdated();

    /**
     * This overload deletes one book, given its id, file location and an isStopped flag. The later
     * deleteBook overload takes a list of ShelfItem objects instead.
     */
    public void deleteBook(String bookId, String downloadedFileLocation, boolean isStopped);

    public void updateBookLastViewedDate(ShelfItem shelfItem);

    public void addToImageDownloadBasket(ImageDownloadTask imageDownloadTask);

    public void logout() throws BookstoreException;

    boolean isSignedUp();

    public void createNewAccount(String userName, String password) throws BookstoreException;

    public boolean deRegister() throws BookstoreException;

    /**
     * The flag is a boxed Boolean and can be null, and unboxing null in a condition throws
     * NullPointerException. The flag is separate from the monitor returned by getDownloadLock.
     */
    public Boolean getIsDownloadLocked();

    public void setIsDownloadLocked(Boolean isDownloadLocked);

    public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String tocRef);

    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);
    
    public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId, int selectionType);

    public List<EpubSelectionItem> getSelectionList(String bookId, String tocReference, int selectionType);

    public EpubSelectionItem getEpubSelectionItemfromTable(final Integer localId);

    public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem selectionItem, int syncType);

    public int updateEpubSelection(final EpubSelectionItem selectionItem);

    public int updateEpubSelectionViaSync(List<EpubSelectionItem> selectionList);

    public int deleteEpubSelection(final Integer localId);

    public int deleteEpubSelectionViaSync(List<EpubSelectionItem> selectionList);

    public int addEpubSelection(final EpubSelectionItem selectionItem);
    
    /**
     * The other sync writes return an int, but this one returns Android batch results, with each
     * ContentProviderResult corresponding to one applied provider operation.
     */
    public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> selectionList);

    List<ShelfItem> getBackup();

    public void syncOnlineBookMarks() throws BookstoreException;

    public void syncOfflineBookMarks(ShelfItem itemActive) throws BookstoreException;

    public int updateBookamrksBasedonTocOpfId(String bookId, String updatedOpfId, String oldOpfId) ;

    public List<ShelfItem> getAllFromBooksTable();

    public ShelfItem getShelfItem(String bookId);

    /**
     * offset and limit page through the catalog, and keyword and categoryFilter narrow the
     * results. getCatalogsCount takes no arguments, so its result cannot reflect those filters.
     * getCategoryCount, by contrast, takes the same sortType, keyword and filter.
     */
    public List<CatalogItem> getCatalogs(int offset, int limit, int sortType, String keyword,
            String categoryFilter);

    public int getCatalogsCount();

    public int updateEpubSelections(List<EpubSelectionItem> selectionitemslist);

    public String getBooksCacheDirectory();

    public int addImageShelf(ArrayList<ContentProviderOperation> arrayList);

    public int deleteImageShelf(String bookId);

    public List<ImageShelfVO> getImageListOfChapter(String bookId, final String chapterId);

    public List<String> getImageListOfChapterForImageShelf(String bookId, final String chapterId);

    public List<String> getChapterListForImageShelf(String bookId);

    public String getConfigFileName(String bookId);

    public void DownloadConfigurationFile(String bookId) throws Exception;

    /**
     * closeConfigFileStream is the interface's call for releasing the configuration stream. The
     * interface does not say whether callers should also close the returned InputStream
     * themselves. This method and DownloadConfigurationFile declare a bare Exception, so callers
     * must catch Exception itself.
     */
    public InputStream getConfigurationStream(String bookId) throws Exception;

    public void closeConfigFileStream();

    public boolean checkIfFileGotUpdated(String bookId);

    public long getServerStamp(String bookId);

    public void deleteAllFromBookshelfTable(); // BOOKSHELF TABLE

    public void doSync(SyncListener syncListener) throws BookstoreException;

    public void updateBookReadCount(ShelfItem itemActive);

    public void syncOfflineServices(ShelfItem itemActive);

    public String getImageDescription(String bookId, String imagerefID);

    public Map<String, String> getSetting();

    public String getBooKWebURL(String name);

    public EpubSelectionItem getLastReadSyncPage(String bookId);

    public List<ShelfItem> getBookselfItems(int offset, int limit, int sortBy,
        String keyword, String filter);

    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId);// Notes,Highlights

    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String tocReference);

    public int getBookselfItemsCount();

    public List<ShelfItem> getBookItemsByAccount(Account account);

    public ShelfItem getBookshelfItemFromBookshelfTable(String bookId);// BOOKSHELF TABLE

    public int getCPBooksCount();

    public void updateSettingsDB();

    public EpubSelectionItem isBookmarkExist(String bookId, String tocReference,
            String bookbookmarksCFI, int selectionType);

    public void openProductPage(String url);

    public boolean isBuyButtonEnabled();

    public void addMappingToShelfToBookTable(ShelfToBookMapping mapping);

    public List<Category> getSubCategories(String id);

    public List<Category> getCategories();

    public int getCategoryCount(int sortType, String keyword, String categoryFilter);
    
    public int getShelfCategoryCount(int sortType, String keyword, String categoryFilter);

    public int updateBooksTable(ShelfItem shelfItem);

    public ShelfItem getBookItemFromBooksTable(final String bookId);

    public int deleteBookFromBooksTable(String bookId);

    public int addBookshelfBook(ShelfItem shelfItem);

    public void deleteBook(List<ShelfItem> itemToDelete);

    CatalogItem getCatalogBook(String bookId);

    public void resetCatalog();

    public void syncOfflineHighlights(ShelfItem itemActive) throws BookstoreException;

    public List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException;

    /**
     * getAllEpubBookmarks takes only a book id, while getAllBookMarksForEpub also narrows the
     * result by tocRef.
     */
    public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);
}
