/*
 * A refresh button, when one is given, is disabled for the whole sync and enabled again on both
 * outcomes, so it cannot start a second sync while one runs. A failure is shown in a plain
 * AlertDialog built on the context, with SERVER_ERROR when the exception has no message.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;

/**
 * Synchronises catalogue, categories and (signed in) the bookshelf with the server, then tells
 * the screens to show the whole catalogue again (refresh.ui with SyncIntent).
 */
public class Sync extends ProgressTask {

	private View refreshButton;

	public Sync(Context context, ServiceClient client, View refreshButton) {
		super(context, client, R.string.txt_syncing);
		this.refreshButton = refreshButton;
	}

	@Override
	protected void onPreExecute() {
		if (refreshButton != null) {
			refreshButton.setEnabled(false);
		}
		super.onPreExecute();
	}

	@Override
	protected void call() throws BookstoreException {
		client.doSync(null);
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		if (refreshButton != null) {
			refreshButton.setEnabled(true);
		}
		stopProgressDialog();
		if (result != null) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.error_alertbox_heading)
					.setMessage(result.getMessage() != null ? result.getMessage() : Constants.SERVER_ERROR)
					.setPositiveButton(R.string.txt_ok, null).show();
			return;
		}
		Intent intent = new Intent(Constants.INTENT_REFRESH_VIEW);
		// The SyncIntent extra lets receivers tell a finished sync from other refreshes.
		intent.putExtra("SyncIntent", "syncIntent");
		context.sendBroadcast(intent);
	}
}
