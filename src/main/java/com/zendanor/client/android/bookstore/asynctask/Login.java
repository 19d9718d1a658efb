/*
 * call signs in through the client off the main thread. onPostExecute then turns any
 * BookstoreException into an alert and reopens the account dialog, or, on success, records a login
 * event with the user name.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.Context;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in. On success the client tells the screens (refresh.bookshelf); a refusal is
 * shown and the account dialog opens again.
 */
public class Login extends ProgressTask {

	private String userName;
	private String password;
	private BaseActivity activity;

	public Login(Context context, ServiceClient client, String userName,
			String password, BaseActivity activity) {
		super(context, client, R.string.txt_signing_in);
		this.userName = userName;
		this.password = password;
		this.activity = activity;
	}

	@Override
	protected void call() throws BookstoreException {
		client.login(userName, password);
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		stopProgressDialog();
		if (result != null) {
			// Only the exact MAX_DEVICE_LIMIT message is kept. Any other failure, a null message
			// included, is reported as INVALID_USER.
			String message = Constants.MAX_DEVICE_LIMIT.equals(result.getMessage())
					? Constants.MAX_DEVICE_LIMIT : Constants.INVALID_USER;
			// Dialog 1 is reopened so the user can try again, and the alert is shown after it.
			activity.showDialog(1);
			activity.showAlert(message, context.getString(R.string.error_alertbox_heading));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(Constants.FLURRY_USER_ID, userName);
			FlurryImpl.recordAnalytics(Constants.FLURRY_LOGIN, params);
		}
	}
}
