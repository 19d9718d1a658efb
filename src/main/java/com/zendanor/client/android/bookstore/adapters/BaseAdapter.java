package com.zendanor.client.android.bookstore.adapters;

import android.widget.ListAdapter;

import com.zendanor.client.android.bookstore.view.CoverAd;

/**
 * Paged list adapter of the store screens (catalogue and bookshelf): one page of items at a time,
 * sorted and filtered by the codes in Constants.
 */
public interface BaseAdapter extends ListAdapter {

	public void setCurrentPage(int page);

	public void setOffSet(int offSet);

	public void moveNext();

	public void movePrevious();

	public void refreshPage();

	public void refreshAdaper();

	public int getFirstPosition();

	public int getLastPosition();

	public int getTotalItemsCount();

	public void setTotalCount(int count);

	public void sortBy(int sortType, String keyword);

	public void sortBy(int sortType, String keyword, int subSortType);

	public void filterByCategory(int filterType, String filterString);

	public void filterByCategory(int filterType, String filterString, int filterSubType);

	public void update(int pageItemCount, int columns, int maxRowHeight);

	public void setItemId(String id);

	public String getItemId();

	public void setConnectionId(String connectionId);

	public String getConnectionId();

	public CoverAd getCoverColl(String itemId);

	public void downloadImageShelfConfigFile(String bookId);
}
