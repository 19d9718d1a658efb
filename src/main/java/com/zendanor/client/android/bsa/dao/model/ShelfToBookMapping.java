package com.zendanor.client.android.bsa.dao.model;

/**
 * One shelf-to-book link, written to the shelfToBook table.
 */
public class ShelfToBookMapping {

	private Integer shelfId;
	private String bookId;

	public Integer getShelfId() {
		return shelfId;
	}

	public String getBookId() {
		return bookId;
	}
}
