package com.zendanor.client.android.bookstore.webservice.download;

/**
 * A cover to download: the book, the image URL and its type (1 thumb, 2 medium). Equal tasks are
 * queued once.
 */
public class ImageDownloadTask {

	private String bookId;
	private String url;
	private int imageType;

	public ImageDownloadTask(String bookId, String url, int imageType) {
		this.bookId = bookId;
		this.url = url;
		this.imageType = imageType;
	}

	public String getBookId() {
		return bookId;
	}

	public String getUrl() {
		return url;
	}

	public int getImageType() {
		return imageType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageDownloadTask)) {
			return false;
		}
		ImageDownloadTask task = (ImageDownloadTask) o;
		return imageType == task.imageType && String.valueOf(bookId).equals(String.valueOf(task.bookId))
				&& String.valueOf(url).equals(String.valueOf(task.url));
	}

	@Override
	public int hashCode() {
		return (String.valueOf(bookId) + "|" + url + "|" + imageType).hashCode();
	}
}
