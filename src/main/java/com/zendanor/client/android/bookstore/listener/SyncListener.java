package com.zendanor.client.android.bookstore.listener;

/**
 * Told about the progress of a catalogue sync.
 */
public interface SyncListener {

	void sendingItems(int totalcount, int index, String msg);

	void receivingItems(int totalcount, int index, String msg);
}
