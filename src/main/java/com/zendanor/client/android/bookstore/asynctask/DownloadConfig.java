/*
 * doInBackground asks the client whether the book's file changed, then downloads and parses it
 * into insert operations, and only after that swaps the rows. It returns the client's count of
 * added rows, or 0. Parsing finishes before deleteImageShelf runs, so a malformed file throws into
 * the catch and leaves the old rows in place. closeConfigFileStream runs in the finally on every
 * path, including the early return when nothing changed.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.provider.ImageShelf;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fetches a book's image-shelf file when the server has a newer one and stores its images (one
 * imageshelf row each) in place of the old ones. The file:
 * {@code <imageshelf bookId=".."><chapter id="chapter href" title=".."><image id=".." title=".."
 * path="path in the book">caption</image></chapter></imageshelf>}
 */
public class DownloadConfig extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "DownloadConfig";

	private Context context;
	private ServiceClient client;
	private String bookId;

	public DownloadConfig(Context context, ServiceClient client, String bookId) {
		this.context = context;
		this.client = client;
		this.bookId = bookId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			if (!client.checkIfFileGotUpdated(bookId)) {
				return 0;
			}
			// The server stamp is read before the download and written into every row as its
			// last-updated date.
			long lastModified = client.getServerStamp(bookId);
			client.DownloadConfigurationFile(bookId);
			InputStream in = new FileInputStream(client.getConfigFileName(bookId));
			ArrayList<ContentProviderOperation> operations;
			// The file stream is closed even when parsing throws.
			try {
				operations = parse(in, lastModified);
			} finally {
				in.close();
			}
			client.deleteImageShelf(bookId);
			return client.addImageShelf(operations);
		} catch (Exception e) {
			Log.e(TAG, "image shelf of " + bookId + " not stored", e);
			return 0;
		} finally {
			client.closeConfigFileStream();
		}
	}

	private ArrayList<ContentProviderOperation> parse(InputStream in, long lastModified)
			throws Exception {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		// A chapter id carries over to every following image until the next chapter tag. An image
		// before any chapter tag gets null.
		String chapterId = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Only start tags are acted on; text and end tags are passed over.
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("chapter".equals(parser.getName())) {
				chapterId = parser.getAttributeValue(null, "id");
			} else if ("image".equals(parser.getName())) {
				String imageId = parser.getAttributeValue(null, "id");
				String title = parser.getAttributeValue(null, "title");
				String path = parser.getAttributeValue(null, "path");
				// nextText reads the caption up to the image's end tag, and the whitespace around
				// it is trimmed below. A missing attribute is stored as null.
				String caption = parser.nextText();
				operations.add(ContentProviderOperation.newInsert(ImageShelf.CONTENT_URI)
						.withValue(ImageShelf._BOOK_ID, bookId)
						.withValue(ImageShelf._CHAPTER_ID, chapterId)
						.withValue(ImageShelf._IMAGE_ID, imageId)
						.withValue(ImageShelf._TITLE, title)
						.withValue(ImageShelf._DESCRIPTION, caption.trim())
						.withValue(ImageShelf._IMAGE_URI, path)
						.withValue(ImageShelf._LAST_UPDATED_DATE, lastModified)
						.build());
			}
		}
		return operations;
	}
}
