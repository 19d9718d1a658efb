/*
 * A WebViewClient that loads EPUB chapters into a CustomWebView and prepares each finished page
 * for reading. shouldOverrideUrlLoading sends web links to a browser intent and mailto links to a
 * send intent. Other links are resolved to a spine item, and that chapter is decoded and loaded as
 * XHTML. onPageStarted shows a modal dialog. onPageFinished injects scripts and CSS, then branches
 * on the reader mode and on one-shot flags held by the CustomWebView. Delayed handlers then
 * restore the position, dismiss the dialog and report back to EPUPReader. Stored highlights and
 * notes are reapplied by a HighLightTask, and callHighlightTask replaces any earlier task. The
 * context must be an EPUPReader, since many paths cast it.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.util.List;

public class CustomWebViewClient extends WebViewClient {

	private Context context;
	private CustomWebView customWebView;
	private ProgressDialog loadingDialog;
	/**
	 * Set by onPageFinished when the URL's last segment has a '#' and no other navigation flag is
	 * set; the content-link branch reads it and resets it.
	 */
	boolean contentlink = false;
	private static boolean firstTimeLoading = false;
	/**
	 * While false, onPageFinished injects scripts and CSS. The anchor and highlight-link branches
	 * set it true so the next finish skips injection; the other branches set it back to false.
	 */
	boolean javascript_load_flag = false;
	private Security mSecurity;	
	private CSSStrings mCssStrings;
	/**
	 * False while a HighLightTask runs, true once it finishes or is cancelled; it is static, so
	 * every instance shares it.
	 */
	private static boolean isHighlightFinished = false;
	NotesHighlightsHandler mNotesAndHighlightsHandler;
	/**
	 * Latest highlight task; callHighlightTask cancels it if still active before starting a new
	 * one.
	 */
	public HighLightTask mHighlightTask;

	/**
	 * The one TransparentDialog made here is shown and dismissed again on every page load.
	 */
	public CustomWebViewClient(Context context,Security security) {
		this.context = context;
		loadingDialog = new TransparentDialog(context);
		this.mSecurity = security;
	}

	/**
	 * Always returns true, so the WebView never loads a URL by itself: each URL is handled below
	 * or dropped.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("ShouldOverrideUrlLoading", "ShouldOverrideUrlLoading Url Name::" + url);
		customWebView = (CustomWebView) view;
		
		if(url.startsWith("http://")||url.startsWith("https://")||url.startsWith("www")){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
		}else if(url.startsWith("mailto:")){
			// Only the parsed address goes into EXTRA_EMAIL; the subject is left empty.
			MailTo mt = MailTo.parse(url) ;
			 Intent emailIntent = new Intent(Intent.ACTION_SEND);
			 emailIntent.setType("text/plain");
			 emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
			 emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			 context.startActivity(emailIntent);
		} else {
			Log.i("CustomWebViewClient", "Inside shouldOverrideUrlLoading last else URL::" + url);
			EPUBManager manager = EPUBManager.getInstance();
			// Example: "OEBPS/ch02.xhtml#sec3" gives chapter "ch02.xhtml#sec3"; the '#' is at
			// index 10, so anchortag becomes "#sec3" and chapter becomes "ch02.xhtml".
			int i = url.lastIndexOf('/');
			String chapter = url.substring(i + 1);
			if (chapter.contains("#")) {
				i = chapter.lastIndexOf("#");
				customWebView.isanchorLink = true;
				// The anchor keeps its leading '#'; onPageFinished passes it to gotoAnchor once
				// the chapter has loaded.
				customWebView.anchortag = chapter.substring(i);
				chapter = chapter.substring(0, i);

			} else {
				customWebView.isanchorLink = false;
			}
			manager.getEPub();
			Itemref item = manager.getSpineforAnchorLink(chapter);
			// linear is true when the item or its linear attribute is missing, or the attribute is
			// "yes"; any other value, such as "no", drops the link. A missing item also fails the
			// next test, so nothing loads for an unknown chapter.
			boolean linear = false;
			if (item != null && item.getLinear() != null) {
				if (item.getLinear().equals("yes")) {
					linear = true;
				}
			} else {
				linear = true;
			}
			if (item != null && linear) {
				Logger.debug(getClass(), "spine  linear for  for anchor tag is "
						+ item.getLinear());
				((EPUPReader) context).mSpineItem = item;
				// Chapter index, opf id and TOC item are set before loading, because
				// onPageFinished and the highlight task read getOpfId to pick this chapter's data.
				manager.setChapterindex(item.getIndex());
				manager.setOpfId(item.getIdref());
				String urldata = null;
				url = manager.getCompleteChapterUrl(item);
				manager.setTocItem(item);
				Logger.debug(getClass(), "spine  url for anchor tag is " + url);
				url.substring(0, url.lastIndexOf('/'));
				manager.getShelfItem();
				
				// Book ids with an underscore use the manager's key and IV strings. Other ids
				// decode a per-book key from GoogleVersionPreferences through Security, then pass
				// it to DecryptionTool. Both paths load the result with the chapter URL as base,
				// so relative resources resolve against the chapter's folder.
				if(ReaderActivity.bookId.contains("_") ){
					urldata = manager.decryptEpubBookPage(url,manager.getKeyString(),manager.getIvString());
					view.loadDataWithBaseURL(url, urldata,"application/xhtml+xml","utf-8", "");
				}
				else{

					GoogleVersionPreferences mGooglePreferences=GoogleVersionPreferences.getGoogleAppVersion(context);
					String randomKey=mSecurity.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
					urldata=DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,context,randomKey);
					view.loadDataWithBaseURL(url, urldata,"application/xhtml+xml","utf-8", "");
				}

			}
		}
		return true;

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.debug(getClass(), "OnPageStarted:: for url--->" + url);

		customWebView = (CustomWebView) view;
		// The dialog cannot be cancelled, and touch stays off until onPageFinished or one of its
		// handlers runs.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		customWebView.ontouch = false;

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		System.out.println("Inside on page onPageFinished::" + url);
		customWebView = (CustomWebView) view;
		final EPUBManager manager = EPUBManager.getInstance();
		// The script interface is injected first. The theme, CSS rules, display call and table,
		// image and video hooks then run in this order.
		if(!javascript_load_flag){
			System.out.println("1::onPageFinished:: injectJavascript "+url);
			customWebView.getJavaScriptInterface().injectJavascript();
			mCssStrings=new CSSStrings(((EPUPReader) context));
			loadJavaScript("addJavascript('" + manager.getTheme((EPUPReader) context)+ "')",customWebView);
			loadJavaScript("addTheme('" + manager.getTheme((EPUPReader) context)+ "')",customWebView);
			mCssStrings.loadCSSFontRule();
			mCssStrings.loadCSSTextAlignRule();
			mCssStrings.loadthemeCss();
			loadJavaScript("display('" +manager.getTheme((EPUPReader)context)+"')",customWebView);
			loadJavaScript("addtableEvents()",customWebView);
			loadJavaScript("addImageListener()",customWebView);
			loadJavaScript("add_table()",customWebView);
			loadJavaScript("show_video_1()",customWebView);
		}
		
		// Mode 1 is the scrolling view. Only one branch runs, checked in this order: search,
		// bookmark, previous, anchor, highlight link, content link, plain load. Each branch clears
		// its own flag so the next load falls through.
		if (manager.getReaderMode() == 1) {
		
			// Only plain loads count as content links; for example ".../ch03.xhtml#toc1" sets
			// contentlink.
			if (!(customWebView.isanchorLink) && !(customWebView.isHighlightLink) && !(customWebView.isSearch)) {
				int i = url.lastIndexOf('/');
				String chapter = url.substring(i + 1);
				if (chapter.contains("#")) {
					Logger.debug(getClass(), "Content link is " + chapter);
					contentlink = true;
				}
			}
			
			// The search word is escaped before it goes into the search1 literal, and the dialog
			// is dismissed at once.
			if (customWebView.isSearch) {
				System.out.println("onPageFinished:: search word is  " + customWebView.search_word);
				loadJavaScript("search1('" + escapeJsString(customWebView.search_word) + "')",customWebView);
				customWebView.isSearch = false;
				loadingDialog.dismiss();
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				javascript_load_flag = false;
			} else if (customWebView.isbookmark) {

				System.out.println("customWebView.isbookmark " + customWebView.isbookmark);
				customWebView.isbookmark = false;
				javascript_load_flag = false;
				// After 600 ms the page has a content height to scroll by. Example: content height
				// 4000 at scale 1.5 gives 6000 px; a percentage of "0.25" gives scrollTo(0, 1500).
				// An empty or unparseable percentage leaves the view at the top.
				customWebView.postDelayed(new Runnable() {
					@Override
					public void run() {
						((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
						float webview_size = customWebView.getContentHeight() * customWebView.getScale();
						float progressToRestore = 0f;
						float positionInWV;
						if(customWebView.percentage != null && !customWebView.percentage.equals("")){
							try{
								progressToRestore = Float.parseFloat(customWebView.percentage);
							}catch(NumberFormatException nfe){
								}
							}
						positionInWV = webview_size *(progressToRestore);
						System.out.println("customWebView.percentage positionInWV "+positionInWV);
						int positionY = Math.round(positionInWV);
						customWebView.scrollTo(0, positionY);
						callHighlightTask();
						customWebView.setVisibility(View.VISIBLE);
						loadingDialog.dismiss();
					}
				}, 600);

			} else if (customWebView.isprevious) {

				System.out.println("2::-->Inside on previous page implementation ::"+ url);
				customWebView.isprevious = false;
				// gotoLast moves the page to its end so the reader continues backward; highlights
				// and the load report follow after 500 ms.
				loadJavaScript("gotoLast()",customWebView);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						callHighlightTask();
						((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
						loadingDialog.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				javascript_load_flag = false;

			} else if (customWebView.isanchorLink) {
				System.out.println("3::Inside on page onPageFinished anchor link::" + customWebView.anchortag);
				customWebView.isanchorLink = false;
				loadJavaScript("gotoAnchor('" + escapeJsString(customWebView.anchortag) + "')",customWebView);
				loadingDialog.dismiss();
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						
						((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
						callHighlightTask();
						loadingDialog.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				// The flag is set true so the next page finish does not inject scripts again.
				javascript_load_flag = true;

			} else if (customWebView.isHighlightLink) {
				
				System.out.println("Inside on page onPageFinished isHighlightLink link::" + customWebView.highlighttag);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						
						callHighlightTask();
						((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
						loadingDialog.dismiss();
					}
					
				};
				// The jump to the highlight happens in HighLightTask.onPostExecute, after the
				// stored highlights exist in the page.
				handler.sendEmptyMessageDelayed(0, 700);
				javascript_load_flag = true;
			}
			// for vertical content link
			
			else if (contentlink) {
				
				System.out.println("5::Inside Vertical  content Link ::" + url);
				contentlink = false;
				
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						
						// A content-link load only dismisses the dialog and shows the view; it
						// reports nothing to the reader.
						loadingDialog.dismiss();
						customWebView.setVisibility(View.VISIBLE);
						
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);				
				javascript_load_flag = false;

			} else {
				System.out.println("6::-->Inside on page onPageFinished Else ::"+ url);
				customWebView.isprevious = false;
				loadingDialog.dismiss();
				
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				// URLs with "#dt" schedule nothing. Other '#' URLs and about:blank also schedule
				// nothing. Every other URL reports and reapplies highlights after 500 ms.
				boolean isHashPresent=url.contains("#dt");
				boolean isnavigateHash=false;
				if(url.contains("#") && !isHashPresent){
					isnavigateHash=true;
				}
				if (isHashPresent) {	
					System.out.println("Inside on page onPageFinished Else  isHighlightHash::" + url);
				} 
				else if(!isnavigateHash && !url.equals("about:blank")) {
					
					Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							
							System.out.println("Inside on page onPageFinished Else not  isnavigateHash::" + url);
							loadingDialog.dismiss();
							callHighlightTask(); 
							((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
							ActivityCompat.invalidateOptionsMenu(manager.getActivity());
						}
					};
					handler.sendEmptyMessageDelayed(0, 500);
				}
				
				javascript_load_flag = false;
				// Returning here skips the 1000 ms report below and the final hideSystemUI
				// handler.
				return;
			}

			// Every mode 1 branch except the plain load ends here, so the reader gets a second
			// report after 1000 ms.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					
					((EPUPReader) context).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), customWebView.getContentHeight(),customWebView.getHeight());
					ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				}
			};
			handler.sendEmptyMessageDelayed(0, 1000);
			
		} else  if (manager.getReaderMode() == 2 || manager.getReaderMode() == 3) {
			if (!(customWebView.isanchorLink) && !(customWebView.isHighlightLink)) {
				int i = url.lastIndexOf('/');
				String chapter = url.substring(i + 1);
				Logger.debug(getClass(), "Content link is " + chapter);
				if (chapter.contains("#")) {
					contentlink = true;
				}
			}
			
			if (customWebView.isSearch) {
				loadJavaScript("pagination(" +manager.getReaderMode() + ")"  , customWebView);
				loadJavaScript("getScrollwidth()",customWebView);
				loadJavaScript("search1('" + escapeJsString(customWebView.search_word) + "')",customWebView);
				customWebView.isSearch = false;
				loadingDialog.dismiss();
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				javascript_load_flag = false;
			} else if (customWebView.isbookmark) {
				customWebView.isbookmark = false;
				javascript_load_flag = false;
				Logger.debug(getClass(),"Bookmark option is ::"+ customWebView.percentage);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" +manager.getReaderMode() + ")"  , customWebView);	
						// The percentage defaults to "0" when empty, which getBookmarkPoint treats
						// as the start of the chapter.
						String percent="0";
						if(customWebView.percentage != null && !customWebView.percentage.equals("")){
							percent = customWebView.percentage;
						    Logger.debug(getClass(),"Bookmark option is ::"+ customWebView.percentage);
						}				
						loadJavaScript("getBookmarkPoint('" + percent+"')",customWebView);			
						callHighlightTask();
						loadingDialog.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
			} else if (customWebView.isprevious) {
				customWebView.isprevious = false;
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" + 
								manager.getReaderMode() + ")" , customWebView);
						// The "backward" argument tells getScrollwidth the reader arrived from the
						// next chapter.
						loadJavaScript("getScrollwidth('" + "backward" + "')",customWebView);
						callHighlightTask();
						loadingDialog.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				javascript_load_flag = false;

			} else if (customWebView.isanchorLink) {
				System.out.println("Inside on page onPageFinished anchor link::" + customWebView.anchortag);
				customWebView.isanchorLink = false;
				loadJavaScript("pagination(" +manager.getReaderMode() + ")"  , customWebView);
				loadJavaScript("getScrollwidth()",customWebView);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						// The anchor jump waits 500 ms, after pagination has laid out the columns.
						loadJavaScript("gotoAnchor('" + escapeJsString(customWebView.anchortag) + "')",customWebView);
						loadingDialog.dismiss();
						 callHighlightTask();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				javascript_load_flag = true;

			} else if (customWebView.isHighlightLink) {
				System.out.println("Inside on page onPageFinished isHighlightLink link::" + customWebView.highlighttag);
				loadJavaScript("pagination(" +manager.getReaderMode() + ")"  ,customWebView);
				loadJavaScript("getScrollwidth()",customWebView);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						callHighlightTask();
						loadingDialog.dismiss();
					}
				};
				handler.sendEmptyMessageDelayed(0, 700);
				javascript_load_flag = true;
			}
			// for horizontal content link
			
			else if (contentlink) {
				System.out.println("Inside Horizontal content Link ::" + url);
				contentlink = false;
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						// getAnchorPoint receives the manager's current page number.
						loadJavaScript("getAnchorPoint(" +manager.getCurrentpage() + ")",customWebView);
						customWebView.setVisibility(View.VISIBLE);
						loadingDialog.dismiss();
						ActivityCompat.invalidateOptionsMenu(manager.getActivity());
					}
				};
				handler.sendEmptyMessageDelayed(0, 600);
				javascript_load_flag = false;

			} else if (!customWebView.pagenavigation){
				System.out.println("Inside PageFinishedHorizontal Else ::" + url);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" +manager.getReaderMode() + ")"  , customWebView);
						loadJavaScript("getScrollwidth()",customWebView);
						manager.setCurrentpage(0);
						loadingDialog.dismiss();
						callHighlightTask();
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				javascript_load_flag = false;
				return;
			}

			else {
				customWebView.pagenavigation = false;
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						
						loadJavaScript("pagination(" +manager.getReaderMode() + ")"  , customWebView);
						loadJavaScript("getScrollwidth()",customWebView);
						// The manager's current page is set before the JS scrollTo, which receives
						// the target page and the view's measured width.
						manager.setCurrentpage(customWebView.pagetonavigate);
						loadJavaScript("scrollTo("+ customWebView.pagetonavigate + ","	+ customWebView.getMeasuredWidth() + ")",customWebView);
						loadingDialog.dismiss();
						 callHighlightTask();
						customWebView.setVisibility(View.VISIBLE);
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
				javascript_load_flag = false;
			}
		}	

		// Only paths that did not return reach this; they refresh the menu and hide the system UI
		// after 1000 ms.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				ActivityCompat.invalidateOptionsMenu((EPUPReader) context);
				((EPUPReader) context).hideSystemUI();
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	super.onPageFinished(view, url);
	
}

	/**
	 * doInBackground applies stored highlights and notes off the UI thread. onPostExecute runs on
	 * the UI thread, jumps to a pending highlight link, clears that flag and shows the view.
	 */
	private class HighLightTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onCancelled() {
			isHighlightFinished = true;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			isHighlightFinished = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				loadAndApplyHighlightAndNoteTask(HighLightTask.this);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (customWebView.isHighlightLink) {
				loadJavaScript("gotoHighlightLink('"
						+ escapeJsString(customWebView.highlighttag) + "')",customWebView);
			}
			customWebView.isHighlightLink = false;
			isHighlightFinished = true;
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					customWebView.setVisibility(View.VISIBLE);
				}
			};
			// The argument is the message code, not a delay, so the view is shown on the next pass
			// of the message loop.
			handler.sendEmptyMessage(1000);
		}
	};
	

	/**
	 * There are three cases: no task yet, a finished task, or a task still pending or running. The
	 * last case cancels the old task with interrupt first, and the old task then stops at its next
	 * isCancelled check.
	 */
	private void callHighlightTask() {
		Logger.debug(getClass(), "Call Highlight Task");
		if (mHighlightTask == null) {
			mHighlightTask = (HighLightTask) new HighLightTask().execute();
		} else if (mHighlightTask != null
				&& mHighlightTask.getStatus() == AsyncTask.Status.FINISHED) {
			mHighlightTask = (HighLightTask) new HighLightTask().execute();
		} else if (mHighlightTask != null) {
			mHighlightTask.cancel(true);
			mHighlightTask = (HighLightTask) new HighLightTask().execute();
		}
	}

	/**
	 * Reads the book id and opf id from the manager and fetches that chapter's entries. Type 2
	 * entries are notes and type 1 entries are highlights; each is applied only when its status is
	 * 1. Cancellation is checked before each note or highlight, so a replaced task stops mid-list.
	 * An exception from any step ends the pass with no retry.
	 */
	public void loadAndApplyHighlightAndNoteTask(HighLightTask highLightTask) {
		try {
			if (!highLightTask.isCancelled()) {
				EPUBManager manager=EPUBManager.getInstance();
				String bookid = manager.getShelfItem().getId();
				String chapterid = manager.getOpfId();
				List<EpubSelectionItem> highlightnoteList = manager.getAllHighLight(bookid, chapterid);
				if (highlightnoteList != null && highlightnoteList.size() > 0) {
					for (int i = 0; i < highlightnoteList.size(); i++) {
						EpubSelectionItem noteHighlightEntity = highlightnoteList.get(i);
						String selectionRange = noteHighlightEntity.getSelectionRange();
						String selectionColor = noteHighlightEntity.getSelectionColor();
						String pageTag = noteHighlightEntity.getPageTag();
						// Note
						if (noteHighlightEntity.getSelectionType() == 2) {
							if (highLightTask.isCancelled()) {
								return;
							}
							if (noteHighlightEntity.getStatus() == 1) {
								loadJavaScript(
										"Hilite.applyNoteFromXpath('"
												+ escapeJsString(selectionRange) + "','"
												+ escapeJsString(pageTag) + "','"
												+ escapeJsString(selectionColor) + "');",customWebView);
							}
						}
						// Highlight
						else if (noteHighlightEntity.getSelectionType() == 1) {
							if (highLightTask.isCancelled()) {
								return;
							}
							Logger.debug(getClass(), pageTag + " Highlight color"+ selectionColor);
							if (noteHighlightEntity.getStatus() == 1) {
								loadJavaScript("Hilite.applyHighlightFromXpath('" + escapeJsString(selectionRange) + "','"+ escapeJsString(pageTag) + "','" + escapeJsString(selectionColor) + "');",customWebView);
							} // end of status
						} // end of highlight handling
					} // end of for
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancelling calls onCancelled, which sets isHighlightFinished to true.
	 */
	public void cancelHighlightTaskOnBack() {
		if(mHighlightTask !=null) {
			mHighlightTask.cancel(true);
		}		
	}

	private static void loadJavaScript(final String javaScript,final WebView webview) {
			JavaScriptInterface.loadJavascript(javaScript,webview);
	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		// The 16 extra chars leave room for a few escapes before the builder must grow.
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '%': sb.append("\\u0025"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
}
