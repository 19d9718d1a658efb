/*
 * Stub: replacement of the third-party reader settings store org.ebookdroid.common.settings.SettingsManager
 * (not served as a jar); only the member the app calls. Own code written from its callers.
 */
package org.ebookdroid.common.settings;

import android.content.Context;

import com.zendanor.client.android.bookstore.BookstoreClient;

/**
 * Per-book reader settings.
 */
public class SettingsManager {

	/**
	 * Forgets the reader settings kept for one book (its entry in the EPUB reader's settings).
	 */
	public static void deleteIndividualBookSettings(String bookId) {
		Context context = BookstoreClient.getInstance(null).getContext();
		context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE).edit()
				.remove(bookId).commit();
	}
}
