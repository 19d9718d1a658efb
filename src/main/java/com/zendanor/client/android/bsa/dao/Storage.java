/*
 * Declares the local data operations the app uses: key/value settings, catalogue and bookshelf
 * books with their download state, and categories. It also covers per-chapter image shelf entries
 * and EPUB selections such as bookmarks, highlights, notes and the last read page. StorageFactory
 * returns SqliteStorageImpl as the implementation. JSONParser's sync calls ServiceClient methods
 * that share names with several selection methods here.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.database.Cursor;

import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's local store: settings, catalogue, bookshelf, categories, image shelf and EPUB
 * selections. SqliteStorageImpl implements it over the app's content provider.
 */
public interface Storage {

	/**
	 * Adds many settings in one call, one key/value pair per map entry.
	 */
	public int addSettings(Map<String, String> settingsMap);

	public int addSetting(String _key, String _value);

	public int updateSetting(String _key, String _value);

	public Map<String, String> getSettings(String _key);

	public int deleteSetting(String _key);

	public Map<String, String> getAllSettings();

	/**
	 * Takes the books as JSONParser.parserSyncCatalogue builds them, one CatalogItem per server
	 * record.
	 */
	public int addCatlogBooks(List<CatalogItem> catlogItems);

	public CatalogItem getCatalogItemFromCatalogTable(String catalogItemID);

	public List<CatalogItem> getCatalogBooks();

	public int addBookshelfBooks(List<ShelfItem> bookShelfItemList);

	public ShelfItem getBookshelfItemFromBookshelfTable(String _bookId);

	public int deleteMyBookshelf(int userId);

	public int addBookshelfBook(ShelfItem shelfBook);

	public int updateBookshelfBook(ShelfItem shelfBook);

	public int addCategories(List<Category> list);

	public int deleteCategory(String name);

	public List<Category> getCategories();

	public List<Category> getSubCategories(String parentCategoryId);

	/**
	 * Stores status, percentage and file location together for the book with this id; the
	 * no-argument overload below takes no book id, so it cannot target a single book.
	 */
	public int updateDownloadStatus(String bookId, int _downloadStatus, int _downloadPercentage, String downloadLoc);

	public int updateDownloadStatus();

	public int getCatalogsCount();

	public int getCategoryCount(int sortBy, String searchText, String type);

	public int getShelfCategoryCount(int sortBy, String searchText, String type);

	/**
	 * Pages by page number and page size, with the same sort, search and type arguments that
	 * getCategoryCount takes for its count.
	 */
	public List<CatalogItem> getCatalogBooks(int currentPage, int ItemsPerPage, int sortBy, String searchText, String type);

	/**
	 * The bookshelf counterpart of the paged getCatalogBooks, returning ShelfItem rows with the
	 * same sort, search and type arguments.
	 */
	public List<ShelfItem> getBookselfItems(int currentPage, int selectedCount, int sortBy, String searchText, String type);

	public int getBookselfItemsCount();

	public CatalogItem getCatalogBook(String bookId);

	public ShelfItem getBookshelfItem(String bookId);

	public boolean isHavingThumbImage(String bookId);

	public boolean isHavingMediumImage(String bookId);

	public void updateThumbImage(String bookId, String urlInfo);

	public void updateMediumImage(String bookId, String urlInfo);

	public List<ShelfItem> getBackup();

	public long getLastUpdatedDate(String bookId);

	public Cursor getAllImagesOfChapter(String bookId, String chapterId);

	public int setUpdatedDate(String bookId, String _uri);

	public int deleteImageShelf(String imageShelfId);

	/**
	 * Takes prepared ContentProviderOperation entries rather than model objects, so the caller
	 * builds the insert operations itself.
	 */
	public int addImageShelf(ArrayList<ContentProviderOperation> operationsList);

	public List<String> getChapterListForImageShelf(String bookId);

	public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId);

	public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId);

	public String getImageDescription(String bookId, String imageUri);

	public int updateEpubSelection(EpubSelectionItem epubSelectionItem);

	public int deleteEpubSelection(Integer selectionId);

	/**
	 * Looks a selection up by its row id, the id JSONParser takes from an insert result URI before
	 * writing the page tag.
	 */
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionID);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookID, int selectionType);

	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId);

	/**
	 * Returns one ContentProviderResult per insert. Each result's URI ends in the new row id that
	 * JSONParser parses to reload the row.
	 */
	public ContentProviderResult[] addEpubSelectionsViaSync(List<EpubSelectionItem> list);

	public EpubSelectionItem getEpubItemfromTableForSync(EpubSelectionItem syncItem, int selectionType);

	public int deleteEpubSelectionViaSync(List<EpubSelectionItem> list);

	public int updateEpubSelectionViaSync(List<EpubSelectionItem> list);

	/**
	 * The push-reply path, where each item's selectionId comes from the server's offlineId.
	 */
	public int updateEpubSelections(List<EpubSelectionItem> list);

	public EpubSelectionItem getEpubSelectionItemfromTable(EpubSelectionItem epubSelectionItem);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookID);

	/**
	 * Finds a bookmark by book, OPF id and page title; the int argument narrows the match further.
	 */
	public EpubSelectionItem isBookmarkExist(String bookId, String opfId, String pageTitle, int bookmark);

	public int addEpubSelection(EpubSelectionItem epubSelectionItem);

	public int deleteBookFromBooksTable(String bookId);

	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId);

	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId, String opfId);

	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId, String opfId);

	public EpubSelectionItem getLastReadSyncPage(String bookID);

	public int updateEpubSlectionItemViaSync(EpubSelectionItem epubSelectionItemfromTable, String where);

	public int updateBooksTable(ShelfItem book);

	public int addMappingToShelfToBookTable(ShelfToBookMapping mapping);

	public List<ShelfItem> getBookItemsByAccount(Account account);

	public List<ShelfItem> getAllFromBooksTable();

	public int getCPBooksCount();

	public int updateBookamrksBasedonTocOpfId(String bookId, String updatedOpfId, String oldOpfId);
}
