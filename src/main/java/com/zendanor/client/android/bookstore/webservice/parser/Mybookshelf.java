package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.util.List;

/**
 * The signed-in user's books and the anchor for the next bookshelf sync.
 */
public class Mybookshelf {

	private String syncAnchor;
	private List<ShelfItem> booklist;

	public Mybookshelf(String syncAnchor, List<ShelfItem> booklist) {
		this.syncAnchor = syncAnchor;
		this.booklist = booklist;
	}

	public String getSyncAnchor() {
		return syncAnchor;
	}

	public List<ShelfItem> getBooklist() {
		return booklist;
	}
}
