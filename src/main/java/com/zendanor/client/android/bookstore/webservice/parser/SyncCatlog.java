package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.util.List;

/**
 * One page of a catalogue sync: the books, the server's total and the anchor for the next sync.
 */
public class SyncCatlog {

	private String syncAnchor;
	private int totalCount;
	private List<CatalogItem> booklist;

	public SyncCatlog(String syncAnchor, int totalCount, List<CatalogItem> booklist) {
		this.syncAnchor = syncAnchor;
		this.totalCount = totalCount;
		this.booklist = booklist;
	}

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<CatalogItem> getBooklist() {
		return booklist;
	}
}
