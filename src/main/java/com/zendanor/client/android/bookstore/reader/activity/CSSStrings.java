/*
 * Pushes the reader's CSS settings into the book's web view by running setCSSRule(selector,
 * declarations) JavaScript calls. The constructor reads the manager, the preference store and the
 * web view from the EPUPReader once, so the reader's web view fragment must already exist. Font
 * and text-align values are looked up per shelf item id, while the three theme backgrounds are
 * fixed.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

/***
 * This class is responsible for loading required CSS Styling rules in epub/html
 */

public class CSSStrings {
	
	EPUPReader context;
	private EPUBManager manager;
	private GoogleVersionPreferences mEpubPreferences;
	private CustomWebView customWebView;

	public CSSStrings(EPUPReader context){	
		this.context =context;
		this.manager =context.manager;
		this.mEpubPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		customWebView = context.mWebViewFragment.mWebview;
	}
	/**
	 * Each %s takes a preference value, and "!important" lets the rule override the book's own
	 * styles.
	 */
	private static final String FONT="font-family: %s!important";
	private static final String TEXTALIGN="text-align: %s!important";
	private static final String THEME_SEPIA = " background:#f9f0de !important; ";
	private static final String THEME_BLACK = " background:#000000 !important; ";
	private static final String THEME_DEFAULT = " background:#ffffff !important; ";

	private final String[] LOAD_HIGHLIGHT_COLOR_STRING =
		{
				".highlight { background-color: #ffffd6!important; }",
				".highlight1 { background-color: #f0ddff !important",
				".highlight2{ background-color: #dcebfb !important }",
				".highlight3 { background-color: #d5f9d1 !important }",
				".highlight4 {background-color: #ffffd6 !important }",
				".highlight5 { background-color: #ffdcdc !important }"
		};
	/**
	 * Load the font-family rule
	 */
	public void loadCSSFontRule(){
		String font=mEpubPreferences
				.getEpubFontTypeSetting(manager.getShelfItem().getId());
		// A null preference sends nothing, so the book keeps its current font.
		if(font!=null){ 
		// Example: "Georgia" produces setCSSRule('*','font-family: Georgia!important'). Only
		// "Times New Roman" gets an extra src that points at the font file in the app's assets.
		if(!font.equals("Times New Roman"))
			JavaScriptInterface.loadJavascript("setCSSRule('*','" +String.format(FONT, font) + "')",customWebView);
		else
			JavaScriptInterface.loadJavascript("setCSSRule('*','" +String.format(FONT, font+";src: url(\"file:///android_asset/fonts/times.ttf\");") + "')",customWebView);
		}
	}

	/**
	 * Load the text-align rule
	 */
	public void loadCSSTextAlignRule() {
		String textAlign=mEpubPreferences
        .getTextAlignSetting(manager.getShelfItem().getId());
		// Same pattern as the font rule, e.g. "justify" becomes setCSSRule('*','text-align:
		// justify!important').
		if(textAlign!=null){
			
			JavaScriptInterface.loadJavascript("setCSSRule('*','" +String.format(TEXTALIGN, textAlign) + "')",customWebView);
		}
	}

	/**
	 * Load the theme background rules
	 */
	public void loadthemeCss(){

		// These selectors carry the same backgrounds as THEME_SEPIA, THEME_BLACK and
		// THEME_DEFAULT, written inline.
		JavaScriptInterface.loadJavascript("setCSSRule('.sepiaMode',' background:#f9f0de !important; ')",customWebView);
		JavaScriptInterface.loadJavascript("setCSSRule('.nightMode',' background:#000000 !important; ')",customWebView);
		JavaScriptInterface.loadJavascript("setCSSRule('.defaultMode',' background:#ffffff !important; ')",customWebView);
	
		
	}
}
