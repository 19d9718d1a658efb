package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.view.Window;

/**
 * Window decoration of the screens: called before setContentView.
 */
public abstract class IUIManager {

	public static IUIManager instance = new IUIManager() {
		@Override
		public void setTitleVisible(Activity activity, boolean visible) {
			if (!visible) {
				activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
	};

	/**
	 * Shows or hides the title (action) bar of the activity.
	 */
	public abstract void setTitleVisible(Activity activity, boolean visible);
}
