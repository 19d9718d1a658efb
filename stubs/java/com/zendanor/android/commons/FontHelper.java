/*
 * Stub: replacement for the maker's shared font helper (com.zendanor.android.commons), written
 * from its callers.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

	/**
	 * Sets the font from the asset path on every TextView in the tree under root. A font that
	 * cannot be loaded leaves the views as they are.
	 */
	public static void applyFont(Context context, View root, String assetPath) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
		} catch (RuntimeException e) {
			Log.w("FontHelper", "font not loaded: " + assetPath);
			return;
		}
		apply(root, typeface);
	}

	private static void apply(View view, Typeface typeface) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				apply(group.getChildAt(i), typeface);
		}
	}
}
