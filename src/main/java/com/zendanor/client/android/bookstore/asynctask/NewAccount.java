/*
 * An analytics event marks the attempt before the progress dialog appears, and call creates the
 * account off the main thread. onPostExecute then either reopens the new-account dialog with the
 * error, or stores the user name, records the new user, shows a toast and broadcasts a view
 * refresh.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an account and signs it in; a refusal is shown and the new-account dialog opens again.
 */
public class NewAccount extends ProgressTask {

	private String userName;
	private String password;
	private BaseActivity activity;

	public NewAccount(Context context, ServiceClient client, String userName,
			String password, BaseActivity activity) {
		super(context, client, R.string.txt_creating_account);
		this.userName = userName;
		this.password = password;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The attempt is recorded with no parameters, whatever the outcome.
		FlurryImpl.recordAnalytics(Constants.FLURRY_NEW_ACCOUNT, new HashMap<String, String>());
		super.onPreExecute();
	}

	@Override
	protected void call() throws BookstoreException {
		client.createNewAccount(userName, password);
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		stopProgressDialog();
		if (result != null) {
			activity.showDialog(2);
			// Shows the server's message when there is one, else the generic new-account error.
			activity.showAlert(result.getMessage() != null ? result.getMessage()
					: context.getString(R.string.error_new_account),
					context.getString(R.string.error_alertbox_heading));
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(
				Constants.PREFS_ACCOUNT_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(Constants.PREFS_USER_NAME, userName);
		editor.commit();
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.FLURRY_NEW_USER_ID, userName);
		FlurryImpl.recordAnalytics(Constants.FLURRY_NEW_ACCOUNT, params);
		Toast.makeText(context, R.string.txt_account_created, Toast.LENGTH_LONG).show();
		// Screens listening for INTENT_REFRESH_VIEW redraw for the new account.
		context.sendBroadcast(new Intent(Constants.INTENT_REFRESH_VIEW));
	}
}
