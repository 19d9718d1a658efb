/*
 * Carries one image record: its image, chapter and book ids, title, description, download date and
 * file path. Each value is set only through a setter, and the class declares no getters.
 */
package com.zendanor.epub.vo;

import java.io.Serializable;

/**
 * One image of a book's image shelf, as stored in the imageshelf table.
 */
public class ImageShelfVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageId;
	private String title;
	private String bookId;
	private String description;
	private String chapterId;
	private String downloadedDate;
	/**
	 * A plain String, so nothing here checks that the path exists.
	 */
	private String path;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
