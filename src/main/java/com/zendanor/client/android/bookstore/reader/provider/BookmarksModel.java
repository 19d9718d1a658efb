/*
 * Holds one bookmark row: its database id, book, chapter, page number and reading percentage, all
 * stored as given. Only the id can be read back.
 */
package com.zendanor.client.android.bookstore.reader.provider;

/**
 * One row of the legacy bookmarks table (BookmarksHelper).
 */
public class BookmarksModel {

	private long id;
	private String bookId;
	private String opfId;
	/**
	 * The page number and percentage are kept as strings.
	 */
	private String pageno;
	private String percentage;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
}
