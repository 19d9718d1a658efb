package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.epub.vo.TOCItem;

/**
 * The ways a chapter is loaded into the reader's web view.
 */
public interface WebViewLoadListener {

	void onLoadWebViewForSpineNavigation();

	void onLoadWebviewWithAnchorLink(String anchorlink);

	void onLoadWebviewWithNBHNavigation(String classId);

	void onLoadWebviewForTOCItem(TOCItem tocItem);

	void onLoadWebViewSetting();
}
