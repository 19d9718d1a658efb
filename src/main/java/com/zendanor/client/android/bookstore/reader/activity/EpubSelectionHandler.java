package com.zendanor.client.android.bookstore.reader.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Brings the messages of an EpubSelectionThread to the UI thread, where the given callback reads
 * the thread's lists (what: 7 busy; 0, 5, 6 list; 2, 8 colour list; 9, 10, 11 search list;
 * 3, 12, 13 list after a delete).
 */
public class EpubSelectionHandler extends Handler {

	public EpubSelectionHandler(Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}
}
