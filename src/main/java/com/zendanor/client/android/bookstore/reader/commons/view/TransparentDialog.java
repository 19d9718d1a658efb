package com.zendanor.client.android.bookstore.reader.commons.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.zendanor.client.android.bookstore.reader.R;

/**
 * Progress spinner without frame, title or dimming, shown while a chapter loads.
 */
public class TransparentDialog extends ProgressDialog {

	public TransparentDialog(Context context) {
		super(context, R.style.transparent_dialog);
		setIndeterminate(true);
	}
}
