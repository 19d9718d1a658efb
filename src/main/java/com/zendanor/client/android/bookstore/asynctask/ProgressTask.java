package com.zendanor.client.android.bookstore.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;

/**
 * A ServiceClient call made off the main thread behind a progress dialog; onPostExecute gets the
 * call's BookstoreException, or null when it succeeded.
 */
public abstract class ProgressTask extends AsyncTask<Void, Void, BookstoreException> {

	protected Context context;
	protected ServiceClient client;
	private int messageId;
	private ProgressDialog progressDialog;

	protected ProgressTask(Context context, ServiceClient client, int messageId) {
		this.context = context;
		this.client = client;
		this.messageId = messageId;
	}

	/**
	 * The call, run in the background.
	 */
	protected abstract void call() throws BookstoreException;

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null,
				context.getString(messageId), true, false);
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			call();
		} catch (BookstoreException e) {
			return e;
		}
		return null;
	}

	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
