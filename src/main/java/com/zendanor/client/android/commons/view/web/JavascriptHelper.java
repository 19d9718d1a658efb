/*
 * Once a page finishes loading, this WebViewClient runs script that sets the body's height to the
 * window height and its CSS column width to the view's pixel width, so each column spans one
 * screen. For a 720 px wide view the column width becomes '720px'. Key events are only logged, and
 * the override decision is left to the base class.
 */
package com.zendanor.client.android.commons.view.web;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JavascriptHelper extends WebViewClient {

	private Context	context;
	private byte[]	jsData;
	
	public JavascriptHelper(Context context) {
		this.context = context;
		
		init();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		String js = "var d = document.getElementsByTagName('body')[0];"
				+ "d.style.height=window.innerHeight;"
				+ "d.style.WebkitColumnWidth='" + view.getWidth() + "px';"
				+ "document.body.offsetWidth=window.innerWidth;"
				;
		// Wrapping the script in an immediately invoked function keeps its variable d local to
		// that call.
		view.loadUrl("javascript:(function(){" +
				js +
				"})()");

		super.onPageFinished(view, url);
	}
	
	public void init() {
		
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		System.out.println("onUnhandledKeyEvent ..........."+event.getKeyCode());
	}
	
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		System.out.println("shouldOverrideKeyEvent ..........."+event.getKeyCode());
		return super.shouldOverrideKeyEvent(view, event);
	}
}
