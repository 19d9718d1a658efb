/*
 * call deregisters through the client off the main thread. onPostExecute clears local data only
 * when that succeeded, so a failed sign-out keeps the bookmarks and the stored user name and just
 * shows the error.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.Bookshelf;
import com.zendanor.client.android.bookstore.activity.StoreHome;

/**
 * Signs the user out: the client deregisters the device and wipes the shelf; the PDF bookmarks
 * and the stored user name go too, and a bookshelf goes back to the store.
 */
public class logout extends ProgressTask {

	private BaseActivity activity;

	public logout(Context context, ServiceClient client, BaseActivity activity) {
		super(context, client, R.string.txt_signing_out);
		this.activity = activity;
	}

	@Override
	protected void call() throws BookstoreException {
		client.logout();
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		stopProgressDialog();
		if (result != null) {
			activity.showAlert(result.getMessage() != null ? result.getMessage()
					: Constants.SERVER_ERROR, context.getString(R.string.error_alertbox_heading));
			return;
		}
		// The bookmark databases go first, then the saved user name.
		activity.deleteAllBookmarkDatabase();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.PREFS_ACCOUNT_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(Constants.PREFS_USER_NAME);
		editor.commit();
		// A shelf screen is replaced by the store, since its books belonged to the signed-out
		// user. Any other screen stays where it is.
		if (activity instanceof Bookshelf) {
			activity.startActivity(new Intent(activity, StoreHome.class));
			activity.finish();
		}
	}
}
