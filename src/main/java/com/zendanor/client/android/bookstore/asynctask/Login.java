package com.zendanor.client.android.bookstore.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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
public class Login extends AsyncTask<Void, Void, BookstoreException> {

	private Context context;
	private ServiceClient client;
	private String userName;
	private String password;
	private BaseActivity activity;
	private ProgressDialog progressDialog;

	public Login(Context context, ServiceClient client, String userName,
			String password, BaseActivity activity) {
		this.context = context;
		this.client = client;
		this.userName = userName;
		this.password = password;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null,
				context.getString(R.string.txt_signing_in), true, false);
	}

	@Override
	protected BookstoreException doInBackground(Void... params) {
		try {
			client.login(userName, password);
		} catch (BookstoreException e) {
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(BookstoreException result) {
		stopProgressDialog();
		if (result != null) {
			String message = Constants.MAX_DEVICE_LIMIT.equals(result.getMessage())
					? Constants.MAX_DEVICE_LIMIT : Constants.INVALID_USER;
			activity.showDialog(1);
			activity.showAlert(message, context.getString(R.string.error_alertbox_heading));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(Constants.FLURRY_USER_ID, userName);
			FlurryImpl.recordAnalytics(Constants.FLURRY_LOGIN, params);
		}
	}

	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
