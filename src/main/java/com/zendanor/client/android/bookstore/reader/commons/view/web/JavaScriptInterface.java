/*
 * Bridges an EPUB chapter page in an Android WebView with the reader activity. The page's scripts
 * call this object's @JavascriptInterface methods as TextSelection.*, and those methods update the
 * EPUBManager singleton or open image, table, video and note screens through the hosting
 * EPUPReader. The constructors fill string fields with "javascript:function ..." URLs, and
 * injectJavascript loads them plus four listener scripts of its own. Bridge calls arrive off the
 * UI thread, so methods that touch views hand that work to runOnUiThread. Search, height and
 * body-content results are kept in fields between calls.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.io.File;
import java.io.IOException;

public class JavaScriptInterface {
	private static final String TAG = "TextSelectionJavascriptInterface";
	public String bodycontent;
	private int height;
	private int width;

	/**
	 * Number of search matches parsed in searchCount; -1 until the first search result is
	 * reported, 0 for a search with no matches.
	 */
	public int count = -1;
	/**
	 * Index of the search match in focus; -1 before any search, reset to 0 each time searchCount
	 * runs, matching the first anchor name search0 created by doHighlight.
	 */
	public int currentpoint = -1;
	/**
	 * Set to true by setLoadRangy when the page reports "true"; nothing in this class sets it back
	 * to false.
	 */
	public boolean rangy = false;
	/**
	 * Every script here calls back through the global TextSelection object, so this instance has
	 * to be registered with the WebView under exactly this name (see getInterfaceName) for those
	 * calls to reach it.
	 */
	private final String interfaceName = "TextSelection";
	/**
	 * Each field holds a "javascript:" URL whose body is a function declaration; loading it
	 * defines the function in the page without running it, so a later call such as
	 * getScrollwidth('backward') can use it.
	 */
	String pagination, justify, scrollwidth, bookmark, anchorpoint, gotolast,
			scrollTo, setFont, addRuleToCss, search, highlightSearchTerms,
			dohighlight, gotolink, gotoanchor, gotoHighlightLink,
			addImageclickEvent, scrollAnim, gotoHorizontalHighlightLink, addJavascript,
			gotoHighlight, addTheme, removetheme, display,
			addTouchEventsToAll;
	/**
	 * The view that injectJavascript loads scripts into and that stores highlights and notes;
	 * stays null after the one-argument constructor.
	 */
	public CustomWebView webView;
	Context mContext;

	/**
	 * Fills the same script strings as the two-argument constructor but stores neither the view
	 * nor a context, so webView and mContext stay null and any method that reads them needs the
	 * other constructor.
	 */
	public JavaScriptInterface(WebView webView) {
		// pagination(mode) lays the html element out as CSS columns one viewport wide and high
		// with no gap, so content flows sideways into pages; mode 3 halves the width, e.g.
		// innerWidth 1080 gives 540px columns, two per screen. The rule is only added when the
		// first stylesheet supports addRule.
		pagination = "javascript:function pagination(mode) { var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;'; var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule('html', css);}}";
		justify = "javascript:function justify() { var d = document.getElementsByTagName('html')[0];d.text-align='justify' ;}";
		// getScrollwidth reports page count as ceil(scrollWidth / innerWidth), e.g. 5400 / 1080 =
		// 5 pages, to setPageCount and getBookmarkMarkCollection; with direction 'backward' it
		// jumps to the last page, index 4, at x = 4 * 1080 = 4320.
		scrollwidth = "javascript:function getScrollwidth(direction) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);if(direction =='backward'){ var ourW = window.innerWidth;var page = pageCount-1;TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}}";
		// getBookmarkPoint(percent) restores a saved position as a fraction of the total scroll
		// width; it counts pages with floor rather than ceil, then page = round(width * percent /
		// innerWidth), e.g. 0.5 of 5400 at 1080 gives round(2.5) = 3, scrolled to x = 3240.
		bookmark = "javascript:function getBookmarkPoint(percent) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.floor(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);var percentage=parseFloat(percent);var scrollwidth=(d*percentage);var page = Math.round(scrollwidth/ourW);TextSelection.showLog('page number is'+page);TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";
		// getAnchorPoint(page) snaps to a page edge after the view moved: if the expected offset
		// page * innerWidth is left of the actual pageXOffset it rounds the offset up, else to
		// nearest; e.g. page 2 at 1080 expects 2160, offset 2500 gives ceil(2.31) = 3, offset 2000
		// gives round(1.85) = 2.
		anchorpoint = "javascript:function getAnchorPoint(page) { var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.round(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
		gotolast = "javascript:function gotoLast() { var d = document.getElementsByTagName('html')[0];var scrollHeight=d.scrollHeight;var ourH = window.innerHeight; window.scroll(0,scrollHeight);}";
		// Pages are innerWidth apart, so page n starts at x = n * innerWidth; the width argument
		// is not used.
		scrollTo = "javascript:function scrollTo(page,width) {var ourW = window.innerWidth;var x = (ourW*page);TextSelection.showLog('Inside scrollTo current page is'+x);window.scroll(x,0);}";
		setFont = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";
		// setCSSRule adds a rule to the first stylesheet with addRule where the engine has it,
		// otherwise with the standard insertRule.
		addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";
		// search1 passes empty start and end tags so doHighlight falls back to its built-in yellow
		// markup with numbered anchors.
		search = "javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}";
		// highlightSearchTerms rewrites the whole body innerHTML with the marked-up text and then
		// jumps to #search0, the first match.
		highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;var link=\"#search0\";window.location=link ;return true;}";
		// doHighlight searches case-insensitively on lowercased copies and wraps only matches
		// outside a tag (the last '>' before the match is at or after the last '<') and outside a
		// script block. Each wrapped match gets an anchor named search0, search1 and so on, so
		// gotoLink(n) can jump to match n; after a wrap the remaining text is searched again from
		// its start.
		dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}return newText;}";
		// Moves to the anchor #search<point> created by doHighlight, e.g. point 2 goes to
		// #search2.
		gotolink = "javascript:function gotoLink(point) {var link=\"#search\"+point;window.location=link ;}";
		gotoanchor = "javascript:function gotoAnchor(link) {TextSelection.showLog('Inside gotoAnchor');window.location.href=link ;}";
		gotoHighlightLink = "javascript:function gotoHighlightLink(point) {window.location.hash=point;}";
		// Makes every img element report its raw src attribute to showImagesNormal on click.
		addImageclickEvent = "javascript:function addImageListener(){var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}};";
		scrollAnim = "javascript:function autoScrollTo(el) {var scrollY = 0;var distance = 40;var speed = 24;var currentY = window.pageYOffset;var targetY = document.getElementById(el).offsetTop;var bodyHeight = document.body.offsetHeight; var yPos = currentY + window.innerHeight;var animator = setTimeout('autoScrollTo(''+el+'')',24); if(yPos > bodyHeight){clearTimeout(animator); } else { if(currentY < targetY-distance){ scrollY = currentY+distance;window.scroll(0, scrollY); } else { clearTimeout(animator);}}}";
		gotoHorizontalHighlightLink = "javascript:function gotoHorizontalHighlightLink(point,page) {TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );window.location.hash=point;var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.floor(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
		// addJavascript(theme) adds the fonttypes.css stylesheet, a non-scalable device-width
		// viewport, and the hilite.js and jquery.js assets to the head, and reports the theme to
		// updateUIForthemeChange.
		addJavascript = "javascript:function addJavascript(theme) { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);TextSelection.updateUIForthemeChange(theme); var viewPortTag=document.createElement('meta'); viewPortTag.id=\"viewport\"; viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; document.getElementsByTagName('head')[0].appendChild(viewPortTag);var head= document.getElementsByTagName('head')[0];var script4= document.createElement('script');script4.type= 'text/javascript';script4.src= 'file:///android_asset/hilite.js';head.appendChild(script4);var script= document.createElement('script');script.type= 'text/javascript';script.src= 'file:///android_asset/jquery.js';head.appendChild(script);}";
		gotoHighlight = "javascript:function gotoHighlight(link) {window.location.hash=link;var storedHash =window.location.hash;window.setInterval(function () {if (window.location.hash != storedHash) { storedHash = window.location.hash;window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";
		// addTheme appends nightMode for 2, sepiaMode for 1 or defaultMode for 0 to the body class
		// and reports the theme back; removeTheme below takes the same numbers.
		addTheme = "javascript:function addTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.className += ' nightMode';}else if(appliedTheme==1){ document.body.className += ' sepiaMode';}else if(appliedTheme==0) { document.body.className += ' defaultMode';}TextSelection.updateUIForthemeChange(appliedTheme);}";
		removetheme = "javascript:function removeTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.classList.remove('nightMode');}else if(appliedTheme==1){ document.body.classList.remove('sepiaMode');}else if(appliedTheme==0) { document.body.classList.remove('defaultMode');}}";
		// display(theme) sets the body background and the text colour of every element in the
		// document for theme 2, 1 or 0; other values change nothing.
		display = "javascript:function display(theme) {var appliedTheme=theme; var text_color_change = document.querySelectorAll('*'); if(appliedTheme==2){document.body.style.backgroundColor='#000000'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#ffffff'; }}else if(appliedTheme==1){document.body.style.backgroundColor='#f9f0de'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#9c3907'; }}else if(appliedTheme==0){document.body.style.backgroundColor='#ffffff'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#000000';}}}";
		addTouchEventsToAll = "javascript:function addImageListener() { var touchMoveCalled = 0;var doubleTapImgPath;var imageExists = 0; window.addEventListener('click', addTouchevent, false);var addTouchevent=function touchStartMethod(event) { touchMoveCalled = 0;imageExists = 0; var ele = event.target || event.srcElement;if (ele.nodeName == 'img') {doubleTapImgPath = ele.src;TextSelection.showImages(doubleTapImgPath);imageExists = 1;} }}";
	}

	/**
	 * Besides the script strings this keeps the CustomWebView the scripts run in and the context,
	 * which the bridge methods cast to EPUPReader.
	 */
	public JavaScriptInterface(CustomWebView webView, Context context) {
		pagination = "javascript:function pagination(mode) { var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;'; var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule('html', css);}}";
		justify = "javascript:function justify() { var d = document.getElementsByTagName('html')[0];d.text-align='justify' ;}";
		scrollwidth = "javascript:function getScrollwidth(direction) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);if(direction =='backward'){ var ourW = window.innerWidth;var page = pageCount-1;TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}}";
		bookmark = "javascript:function getBookmarkPoint(percent) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.floor(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);var percentage=parseFloat(percent);var scrollwidth=(d*percentage);var page = Math.round(scrollwidth/ourW);TextSelection.showLog('page number is'+page);TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";
		anchorpoint = "javascript:function getAnchorPoint(page) { var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.round(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
		gotolast = "javascript:function gotoLast() { var d = document.getElementsByTagName('html')[0];var scrollHeight=d.scrollHeight;var ourH = window.innerHeight; window.scroll(0,scrollHeight);}";
		scrollTo = "javascript:function scrollTo(page,width) {var ourW = window.innerWidth;var x = (ourW*page);TextSelection.showLog('Inside scrollTo current page is'+x);window.scroll(x,0);}";
		setFont = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";
		addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";
		search = "javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}";
		highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;var link=\"#search0\";window.location=link ;return true;}";
		dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}return newText;}";
		gotolink = "javascript:function gotoLink(point) {var link=\"#search\"+point;window.location=link ;}";
		gotoanchor = "javascript:function gotoAnchor(link) {TextSelection.showLog('Inside gotoAnchor');window.location.href=link ;}";
		gotoHighlightLink = "javascript:function gotoHighlightLink(point) {window.location.hash=point;}";
		addImageclickEvent = "javascript:function addImageListener(){var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}};";
		scrollAnim = "javascript:function autoScrollTo(el) {var scrollY = 0;var distance = 40;var speed = 24;var currentY = window.pageYOffset;var targetY = document.getElementById(el).offsetTop;var bodyHeight = document.body.offsetHeight; var yPos = currentY + window.innerHeight;var animator = setTimeout('autoScrollTo(''+el+'')',24); if(yPos > bodyHeight){clearTimeout(animator); } else { if(currentY < targetY-distance){ scrollY = currentY+distance;window.scroll(0, scrollY); } else { clearTimeout(animator);}}}";
		gotoHorizontalHighlightLink = "javascript:function gotoHorizontalHighlightLink(point,page) {TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );window.location.hash=point;var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.floor(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
		addJavascript = "javascript:function addJavascript(theme) { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);TextSelection.updateUIForthemeChange(theme); var viewPortTag=document.createElement('meta'); viewPortTag.id=\"viewport\"; viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; document.getElementsByTagName('head')[0].appendChild(viewPortTag);var head= document.getElementsByTagName('head')[0];var script4= document.createElement('script');script4.type= 'text/javascript';script4.src= 'file:///android_asset/hilite.js';head.appendChild(script4);var script= document.createElement('script');script.type= 'text/javascript';script.src= 'file:///android_asset/jquery.js';head.appendChild(script);}";
		gotoHighlight = "javascript:function gotoHighlight(link) {window.location.hash=link;var storedHash =window.location.hash;window.setInterval(function () {if (window.location.hash != storedHash) { storedHash = window.location.hash;window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";
		addTheme = "javascript:function addTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.className += ' nightMode';}else if(appliedTheme==1){ document.body.className += ' sepiaMode';}else if(appliedTheme==0) { document.body.className += ' defaultMode';}TextSelection.updateUIForthemeChange(appliedTheme);}";
		removetheme = "javascript:function removeTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.classList.remove('nightMode');}else if(appliedTheme==1){ document.body.classList.remove('sepiaMode');}else if(appliedTheme==0) { document.body.classList.remove('defaultMode');}}";
		display = "javascript:function display(theme) {var appliedTheme=theme; var text_color_change = document.querySelectorAll('*'); if(appliedTheme==2){document.body.style.backgroundColor='#000000'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#ffffff'; }}else if(appliedTheme==1){document.body.style.backgroundColor='#f9f0de'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#9c3907'; }}else if(appliedTheme==0){document.body.style.backgroundColor='#ffffff'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#000000';}}}";
		addTouchEventsToAll = "javascript:function addImageListener() { var touchMoveCalled = 0;var doubleTapImgPath;var imageExists = 0; window.addEventListener('click', addTouchevent, false);var addTouchevent=function touchStartMethod(event) { touchMoveCalled = 0;imageExists = 0; var ele = event.target || event.srcElement;if (ele.nodeName == 'img') {doubleTapImgPath = ele.src;TextSelection.showImages(doubleTapImgPath);imageExists = 1;} }}";
		// webView receives injectJavascript's scripts and supplies the toast context; mContext
		// must be an EPUPReader for most bridge methods.
		this.webView = webView;
		mContext = context;
	}

	/**
	 * Prints the page-supplied width beside the view's width for comparison.
	 */
	@JavascriptInterface
	public void callback(final String jPageWidth) {
		System.out.println("Page Width === " + jPageWidth + "view width-="
				+ webView.getWidth());
	}

	/**
	 * Forwards page messages to the Android log as warnings under the tag "javascript".
	 */
	@JavascriptInterface
	public void log(String message) {
		Log.w("javascript", message);
	}

	@JavascriptInterface
	public void showHTML(String html) {
		if (html.contains("some keyword")) {
		}
	}

	/**
	 * Called by getScrollwidth and getBookmarkPoint with scrollWidth and innerWidth; both are
	 * parsed as floats and passed, with the current OPF id and shelf item id, to the reader's
	 * onLoadPageFinished. Skipped when no context was given; a non-numeric value throws
	 * NumberFormatException.
	 */
	@JavascriptInterface
	public void getBookmarkMarkCollection(String horizontalcontentLength,
			String pageWidth) {

		if (mContext != null) {
			EPUBManager manager = EPUBManager.getInstance();
			((EPUPReader) this.mContext).onLoadPageFinished(
					manager.getOpfId(),
					manager.getShelfItem().getId(),
					Float.parseFloat(horizontalcontentLength),
					Float.parseFloat(pageWidth));
		}

	}

	/* Show a toast from the web page */
	@JavascriptInterface
	public void searchCount(final String data) {
		// A non-numeric count throws NumberFormatException here, before any toast is shown.
		count = Integer.parseInt(data);
		// The bridge thread has no looper: the toast is made on the UI thread.
		((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
			public void run() {
				// The branch is chosen from the field count as it stands when the UI thread runs
				// this, while the message uses data, e.g. "3" shows "3 results found."
				if (count == 0) {

					Toast toast = Toast.makeText(webView.getContext(),
							"No results found.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();

				} else {
					Toast toast = Toast.makeText(webView.getContext(),
							new StringBuilder(String.valueOf(data)).append(
									" results found.").toString(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();

				}
			}
		});
		// The focused match goes back to the first one, search0, for every new search.
		currentpoint = 0;
		System.out.println("Search Count::" + data);
	}

	@JavascriptInterface
	public void setHeight(String h) {
		// Stored for getHeight, which returns 0 until this has run; non-numeric input throws
		// NumberFormatException.
		height = Integer.parseInt(h);
		System.out.println("Webview height in JavaScriptInterface::" + height);
	}

	@JavascriptInterface
	public int getHeight() {
		return height;
	}

	@JavascriptInterface
	public void setBodyContent(String data) {
		// A null value is accepted and kept; getBodycontent then returns null.
		bodycontent = data;
		if (bodycontent != null) {
			System.out.println("Body Content was set::");
		} else {
			System.out.println("Body Content was NULL::");
		}
	}

	@JavascriptInterface
	public void jsError(String error) {
		// Script errors are recorded only when the logger is at debug level and are otherwise
		// dropped.
		if (Logger.isDebugLevel())
			Logger.debug(EPUPReader.class, " Java Script Message :- " + error);

	}

	@JavascriptInterface
	public void setLoadRangy(String flag) {
		// Only the exact string "true" sets the flag; any other value leaves it unchanged, and a
		// null flag throws NullPointerException.
		if (flag.equals("true")) {
			rangy = true;
		}
	}

	@JavascriptInterface
	public void showLog(final String text) {
		// Target of the TextSelection.showLog calls inside the injected scripts; prints to
		// standard output.
		System.out.println("returned Text: " + text);
	}

	@JavascriptInterface
	public void showImages(String resourcePath) {

		// Resolves the tapped image path relative to the folder of the current spine chapter, e.g.
		// chapter ".../OEBPS/Text/ch1.xhtml" and "../Images/a.png" give
		// ".../OEBPS/Text/../Images/a.png", canonicalised to ".../OEBPS/Images/a.png".
		EPUBManager manager = EPUBManager.getInstance();
		if (resourcePath != null) {
			String htmpath = manager
					.getCompleteChapterUrlWithoutInitials(((EPUPReader) mContext).mSpineItem);
			// Everything before the last '/' is the chapter's folder.
			int i = htmpath.lastIndexOf("/");
			String file = htmpath.substring(0, i);
			String absolute = null;
			File imgfile = new File((new StringBuilder(String.valueOf(file)))
					.append(File.separatorChar).append(resourcePath)
					.toString());
			try {
				// Canonicalising removes ".." and "." segments so the containment check below
				// compares real locations; on failure absolute stays null and nothing opens.
				absolute = imgfile.getCanonicalPath();
				System.out.println("absolute path is " + absolute);
			} catch (Exception e) {
				System.out
						.println("Exception while calling canonical path  "
								+ absolute);

			}

			if (absolute != null && isWithinFolder(manager.getRootPathWithoutInitial(), absolute)) {
				Intent intent = new Intent();
				intent.setClass(mContext, EpubReaderImageNormal.class);
				intent.putExtra("ImagePath", "file:///" + absolute);

				((EPUPReader) mContext).startActivityWithAnimation(intent);
			}

		}

	}
	
	@JavascriptInterface
	public void showvdolink(String videoPath) {
		// The page-supplied path is passed unchanged to the full-screen video activity under the
		// extra VIDEOPATHSTREAM.
		Log.i(JavaScriptInterface.class.getSimpleName(),"showvdolink----- : " +videoPath);
		Intent i = new Intent(mContext, FullScreenVideoAAo.class);
		i.putExtra("VIDEOPATHSTREAM", videoPath);
		mContext.startActivity(i);
		
	}

	@JavascriptInterface
	public void setPageCount(String pageCount, String width, String height,
			String totalContentWidth) {
		// Called from getScrollwidth and getBookmarkPoint with values such as ("5", "1080",
		// "1920", "5400"); the chapter page count is stored on every call with a non-null count.
		EPUBManager manager = EPUBManager.getInstance();
		if (pageCount != null) {
			System.out.println("Number of Page:: and contentWidth" + pageCount
					+ "::--" + totalContentWidth);
			int i = Integer.parseInt(pageCount);
			manager.setChapterPageCount(i);
		}
		// The view and content sizes are stored and the book page count started only while the
		// manager's initialized flag is set, so chapter loads after that only update the chapter
		// count.
		if (manager.isBookintialized()) {
			if (width != null) {
				Float w = Float.parseFloat(width);
				manager.setWebviewWidth(w);
			}
			if (height != null) {
				Float h = Float.parseFloat(height);
				manager.setWebviewHeight(h);
			}
			if (totalContentWidth != null) {
				Float contentWidth = Float.parseFloat(totalContentWidth);
				manager.setWebviewContentWidth(contentWidth);
			}
			// Cleared before the count is started, so later reports skip this block until
			// something sets the flag again.
			manager.setBookintialized(false);
			((EPUPReader) this.mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					((EPUPReader) mContext).startBookPageCount();

				}
			});
		}

	}

	@JavascriptInterface
	public void updateUIForthemeChange(final String theme) {
		((EPUPReader) this.mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Parsing happens on the UI thread, so a non-numeric theme throws there rather
				// than in the bridge call; the number goes to the manager's setTheme with the
				// activity as context.
				Integer appliedTheme = Integer.parseInt(theme);
				((EPUPReader) mContext).manager.setTheme(appliedTheme,
						mContext);
			}
		});
	}

	@JavascriptInterface
	public void showonOrentationChange() {
	}

	@JavascriptInterface
	public void setCurrentpage(String page) {
		// Receives the page index chosen by the paging scripts, e.g. "3" after getBookmarkPoint,
		// and stores it in the manager; null is ignored.
		if (page != null) {
			System.out.println("Number of Page::" + page);
			int i = Integer.parseInt(page);
			EPUBManager manager = EPUBManager.getInstance();
			manager.setCurrentpage(i);

		}

	}

	@JavascriptInterface
	public void addHighLightToDatabase(String range, String text) {
		System.out.println("Range is  " + range + " text is " + text);
		// Persisting the new highlight is delegated to the CustomWebView with the range and
		// selected text as sent by the page.
		webView.updateHighlightFromJavascript(range, text);
	}

	@JavascriptInterface
	public void addNoteToDatabase(String range, String text, String noteid) {

		// Same delegation for notes, with the note id supplied by the page.
		webView.updateNoteFromJavaScript(range, text, noteid);
	}

	@JavascriptInterface
	public void showImages(String resourcePath, String caption, String label) {
		// Used by the listener from injectJavascript for figures that have a caption; the viewer
		// gets the canonical path plus caption and label.
		EPUBManager manager = EPUBManager.getInstance();
		System.out.println("IMAGE CLICKKKKKKK resource path :" + resourcePath);
		// Only paths containing "images/" are handled; the part from "images/" on is reattached to
		// the folder holding the xhtml folder, e.g. "../images/fig1.png" with
		// ".../OEBPS/xhtml/ch1.xhtml" gives ".../OEBPS/images/fig1.png".
		if (resourcePath != null && resourcePath.contains("images/")) {
			int j = resourcePath.indexOf("images/");
			String temp = resourcePath.substring(j);
			String htmpath = manager.getFileSystemURLWithoutInitial(manager
					.getTocItem());
			// The chapter URL must contain "xhtml/"; otherwise indexOf returns -1 and substring
			// throws StringIndexOutOfBoundsException.
			int i = htmpath.indexOf("xhtml/");
			String file = htmpath.substring(0, i);
			String absolute = null;
			File imgfile = new File((new StringBuilder(String.valueOf(file)))
					.append(temp).toString());
			try {
				absolute = imgfile.getCanonicalPath();
			} catch (Exception e) {
			}
			// Opens only files that exist and whose canonical path stays inside that folder.
			if (absolute != null && isWithinFolder(file, absolute)
					&& imgfile.exists()) {

				final Intent intent = new Intent();
				intent.setClass(mContext,
						EpubReaderImageEnhanced.class);
				intent.putExtra("ImagePath", absolute);
				intent.putExtra("ImageCaption", caption);
				intent.putExtra("ImageLabel", label);
				((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
					public void run() {
						((EPUPReader) mContext)
								.startActivityWithAnimation(intent);
					}
				});

			}

		}

	}

	@JavascriptInterface
	public void showImagesNormal(String imgPath) {
		// Same flow as the captioned variant but the base is the chapter URL up to and including
		// "OEBPS//", e.g. ".../OEBPS//xhtml/c.xhtml" plus "images/a.png" gives
		// ".../OEBPS//images/a.png", which canonicalisation collapses to ".../OEBPS/images/a.png".
		EPUBManager manager = EPUBManager.getInstance();
		if (imgPath != null) {
			String htmpath = manager.getFileSystemURLWithoutInitial(manager
					.getTocItem());
			String divImage = "OEBPS//";
			int i = htmpath.indexOf(divImage);
			String file = htmpath.substring(0, i + divImage.length());
			String absolute = null;
			File imgfile = new File((new StringBuilder(String.valueOf(file)))
					.append(imgPath).toString());
			try {
				absolute = imgfile.getCanonicalPath();
			} catch (Exception e) {
			}
			if (absolute != null && isWithinFolder(file, absolute)
					&& imgfile.exists()) {

				final Intent intent = new Intent();
				intent.setClass(mContext,
						EpubReaderImageNormal.class);
				intent.putExtra("ImagePath", "file:///" + absolute);
				((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
					public void run() {
						((EPUPReader) mContext)
								.startActivityWithAnimation(intent);
					}
				});

			}

		}

	}

	@JavascriptInterface
	public void showTables(String resourcePath, String caption) {
		EPUBManager manager = EPUBManager.getInstance();
		System.out.println("Table CLICKKKKKKK resource path 1 :" + resourcePath);
		if (resourcePath != null) {
			String htmpath = manager.getFileSystemURLWithoutInitial(manager
					.getTocItem());
			System.out.println("Table CLICKKKKKKK htm path  :" + htmpath);
			int i = htmpath.indexOf("xhtml/");
			String file = htmpath.substring(0, i);
			System.out.println("Table CLICKKKKKKK baseurl" + file);
			String absolute = null;
			File imgfile = new File((new StringBuilder(String.valueOf(file)))
					.append(resourcePath).toString());
			try {
				absolute = imgfile.getCanonicalPath();
				System.out.println("Table CLICKKKKKKK full path" + absolute);
			} catch (Exception e) {
			}
			if (absolute != null && isWithinFolder(file, absolute)
					&& imgfile.exists()) {

				final Intent intent = new Intent();
				intent.setClass(mContext, EpubreaderTable.class);
				intent.putExtra("TablePath", "file:///" + absolute);
				intent.putExtra("TableCaption", caption);
				((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
					public void run() {
						((EPUPReader) mContext)
								.startActivityWithAnimation(intent);
					}
				});

			}

		}
	}

	/**
	 * Reached from the bigView table links, which carry no caption, so the caption extra is null.
	 */
	@JavascriptInterface
	public void showTablesNormal(String resourcePath) {
		showTables(resourcePath, null);
	}

	/** A tap on a mark: a note opens its editor, a highlight its palette. */
	@JavascriptInterface
	public void openSelection(final String pageTag, final boolean isNote) {
		((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
			// Runs on the UI thread because both paths open windows; pageTag identifies the tapped
			// mark.
			public void run() {
				if (isNote)
					((EPUPReader) mContext).mHighlightAndNotesHelper.noteDisplay(pageTag);
				else
					((EPUPReader) mContext).mHighlightAndNotesHelper.colorPopupMenu(pageTag);
			}
		});
	}

	/**
	 * Merges overlapping marks: removedClasses lists the replaced marks' class names separated by
	 * commas, e.g. "dt12,dt15", and newClass names the surviving mark, whose stored item is
	 * updated; afterwards each listed mark is removed from the view. An empty string returns at
	 * once; a null removedClasses throws at split.
	 */
	@JavascriptInterface
	public void removeMergeHighlights(final String removedClasses, final String newClass) {
		if (removedClasses != null && removedClasses.equals("")) {
			return;
		}
		String[] selections = removedClasses.split(",");
		if (newClass != null) {
			EPUBManager manager = EPUBManager.getInstance();
			// The surviving item is looked up by the number in its class name, e.g. "dt20" gives
			// id 20.
			final EpubSelectionItem item = manager.getEpubSelectionItem(getEpubSelectionId(newClass));
			// selection type 2 is a note, 1 is a highlight
			if (item.getSelectionType().intValue() == 2) {
				// For a surviving note, the text of each removed note is prepended with a space,
				// e.g. removed "A" and kept "B" give "A B"; removed highlights add nothing.
				for (String selection : selections) {
					EpubSelectionItem removedItem = manager.getEpubSelectionItem(getEpubSelectionId(selection));
					if (removedItem != null && removedItem.getSelectionNotes() != null
							&& removedItem.getSelectionType().intValue() == 2) {
						item.setSelectionNotes(new StringBuilder(String.valueOf(removedItem.getSelectionNotes())).
								append(" ").append(item.getSelectionNotes()).toString());
					}
				}
			} else if (item.getSelectionType().intValue() == 1) {
				boolean isNoteOverriden = false;
				// The old highlight is removed from the page first so it can be reapplied below as
				// either a note or a highlight over the merged range.
				String highlight = new StringBuilder("Hilite.removeHighlight('").append(item.getPageTag()).append("');").toString();
				JavaScriptInterface.loadJavascript(highlight, webView);
				for (String selection : selections) {
					EpubSelectionItem removedItem = manager.getEpubSelectionItem(getEpubSelectionId(selection));
					// A removed note turns the surviving highlight into a note; its text is
					// prepended without a separator, and a null text on the kept item counts as
					// empty, e.g. removed "A" gives "A".
					if (removedItem != null && removedItem.getSelectionNotes() != null &&
							removedItem.getSelectionType().intValue() == 2) {

						item.setSelectionNotes(new StringBuilder(String.valueOf(removedItem.getSelectionNotes())).
								append(item.getSelectionNotes() != null ? item.getSelectionNotes() : "").toString());
						item.setSelectionType(2);
						isNoteOverriden = true;
						Logger.debug(getClass(), "Log for remove hightlight " + removedItem.getPageTag());
					}
				}
				// Reapplied as a note from its XPath range, tag and colour, and the note window
				// opens on the UI thread so the merged text can be seen and edited.
				if (isNoteOverriden) {
					Logger.debug(getClass(), "Log  for remove hightlight" + item.getPageTag());
					String applyNote = new StringBuilder("Hilite.applyNoteFromXpath('").append(item.getSelectionRange()).
							append("','").append(item.getPageTag()).append("','").append(item.getSelectionColor()).append("');").toString();
					JavaScriptInterface.loadJavascript(applyNote, webView);
					((EPUPReader) this.mContext).runOnUiThread(new Runnable() {
						public void run() {
							// show notes window
							((EPUPReader) mContext).mHighlightAndNotesHelper.closeSettingWindowandOpenNoteWindow(item.getPageTag());
						}
					});
				} else {
					// Without any removed note the mark returns as a plain highlight with the same
					// range, tag and colour.
					String applyHighlight = new StringBuilder("Hilite.applyHighlightFromXpath('").append(item.getSelectionRange()).
							append("','").append(item.getPageTag()).append("','").append(item.getSelectionColor()).append("');").toString();
					JavaScriptInterface.loadJavascript(applyHighlight, webView);
				}
			}
			// The changed item is saved once, after all removed items have been read.
			manager.updateEpubSelection(item);
		}

		// The replaced marks are removed last, for each class in the list, whether or not newClass
		// was given.
		for (String selection : selections) {
			webView.removeHighlight(selection);
		}
		Logger.debug(getClass(), "Remove class slection::" + removedClasses);
	}

	public String getBodycontent() {
		return bodycontent;
	}

	/**
	 * Gives callers the name the scripts expect, "TextSelection", for registering this object.
	 */
	public String getInterfaceName() {
		return interfaceName;
	}

	/**
	 * Defines the helper functions in the current page; it must run before any of them is called,
	 * and the page still has to call them, e.g. addImageListener() or addtableEvents(), for
	 * listeners to be attached.
	 */
	@JavascriptInterface
	public void injectJavascript() {

		// add_table walks elements with class bigView: it drops a first child that has an id,
		// disables the default click of the new first child, and makes a click on the bigView
		// element send that child's href to showTablesNormal.
		String add_table_listenr_normal = "javascript:function add_table(){var table=document.getElementsByClassName('bigView');var k;"
				+ "first_child_id = '';"
				+ "for(var i = 0;i<table.length;  i++){"
				+ "var child_id=table[i].firstChild.getAttribute('id');"
				+ "if(child_id !=null){"
				+ "table[i].removeChild(table[i].childNodes[0]);"
				+ "}"
				+ "inside_for(i);"
				+ "table[i].firstChild.removeAttribute('onclick');"
				+ "table[i].firstChild.addEventListener('click',function(e){ e.preventDefault(); return false; });"
				+ "}"
				+ "function inside_for(k){"
				+ "first_child_id = table[k].id;"
				+ "document.querySelector('#'+first_child_id).addEventListener('click',function(e){"
				+ "var imsSrc=table[k].firstChild.getAttribute('href');"
				+ "TextSelection.showTablesNormal(imsSrc);},false);}};";

		// If the page has imp_img elements, each click reads the image path from the class name of
		// the element with id <id>_path and calls showImages with caption and figlabel text when
		// <id>_caption exists, else showImagesNormal; a page without imp_img falls back to the raw
		// src of every img.
		String add_Image_listener_normal = "javascript:function addImageListener(){"
				+ "var imageEle = document.getElementsByClassName('imp_img');"
				+ "imageid='';"
				+ "if(imageEle.length != 0){"
				+ "for(var i = 0, l = imageEle.length; i < l; i++){"
				+ "imageid = imageEle[i].id;"
				+ "document.querySelector('#' + imageid).addEventListener('click', function(){"
				+ "var imgsrc = document.getElementById(this.id + '_path').className;"
				+ "if( document.getElementById(this.id + '_caption') != null){"
				+ "var captionsrc = document.getElementById(this.id + '_caption').textContent;"
				+ "var figLabel = this.getElementsByClassName('figlabel')[0].textContent;"
				+ "TextSelection.showImages(imgsrc, captionsrc, figLabel);"
				+ "}else{"
				+ "TextSelection.showImagesNormal(imgsrc);"
				+ "}"
				+ "});"
				+ "}"
				+ "}else{"
				+ "var image=document.getElementsByTagName('img');"
				+ "for(var i=0; i<image.length ; i++){"
				+ "image[i].addEventListener('click',function(){"
				+ "var imsSrc=this.getAttribute('src');"
				+ "TextSelection.showImagesNormal(imsSrc);});}}};";

		// addtableEvents wires each imp_table element so a click sends the class name of <id>_path
		// and the text of <id>_caption to showTables; detailsTable is a global variable assigned
		// when this script is loaded, before addtableEvents can be called.
		String addEventTable = "javascript:function addtableEvents(){"
				+ "TextSelection.showLog('Table CLICKKKKKKK');"
				+ "var tableEle = document.getElementsByClassName('imp_table');"
				+ "var tableid='';"
				+ "TextSelection.showLog('Table CLICKKKKKKK inside for'+tableEle.length);for(var i = 0, l = tableEle.length; i <  l; i++)  {"
				+ "tableid = tableEle[i].id;"
				+ "TextSelection.showLog('Table CLICKKKKKKK inside for');"
				+ "document.querySelector('#' + tableid).addEventListener('click', detailsTable);}}"
				+

				"var detailsTable = function getInfo(){"
				+ "TextSelection.showLog('Table CLICKKKKKKK details');"
				+ "var tablesrc = document.getElementById(this.id + '_path').className;"
				+ "var tablecaptionsrc = document.getElementById(this.id + '_caption').textContent;"
				+ "TextSelection.showTables(tablesrc, tablecaptionsrc);"
				+ "TextSelection.showLog('Table CLICKKKKKKK'+tablesrc);"
				+ "TextSelection.showLog('Table CLICKKKKKKK'+tablecaptionsrc);};";
		
		// show_video_1 makes a click on each imp_video element send the class name of its
		// <id>_path element to showvdolink.
		String addvdolink = "javascript:function show_video_1(){"
				+ "var vdoEle = document.getElementsByClassName('imp_video');"
				+ "videoid='';"
				+ "for(var i = 0, l = vdoEle.length; i < l; i++){"
				+ "videoid = vdoEle[i].id;"
				+ "document.querySelector('#' + videoid).addEventListener('click', function(){"
				+ "var vdosrc = document.getElementById(this.id + '_path').className;"
				+ "TextSelection.showvdolink(vdosrc);});}}";

		// Every string here only declares functions (and the detailsTable variable), so load order
		// matters only where two share a name: add_Image_listener_normal comes after
		// addImageclickEvent, so its addImageListener is the one the page keeps.
		webView.loadUrl(addJavascript);
		webView.loadUrl(scrollwidth);

		webView.loadUrl(search);
		webView.loadUrl(highlightSearchTerms);
		webView.loadUrl(dohighlight);
		webView.loadUrl(gotolink);
		webView.loadUrl(gotolast);
		webView.loadUrl(gotoanchor);
		webView.loadUrl(scrollTo);
		webView.loadUrl(pagination);
		webView.loadUrl(bookmark);
		webView.loadUrl(anchorpoint);
		webView.loadUrl(gotoHighlightLink);
		webView.loadUrl(addTheme);
		webView.loadUrl(removetheme);
		webView.loadUrl(addImageclickEvent);
		webView.loadUrl(addRuleToCss);
		webView.loadUrl(display);
		webView.loadUrl(addEventTable);
		webView.loadUrl(add_Image_listener_normal);
		webView.loadUrl(add_table_listenr_normal);
		webView.loadUrl(addvdolink);
	}

	/**
	 * Checks that a canonical path is the folder itself or lies beneath it. The separator is
	 * appended so a sibling sharing a prefix does not pass, e.g. base "/book/OEBPS" accepts
	 * "/book/OEBPS/a.png" but not "/book/OEBPS2/a.png". If the folder cannot be canonicalised the
	 * answer is false.
	 */
	private static boolean isWithinFolder(String folder, String canonicalPath) {
		try {
			String base = new File(folder).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return canonicalPath.equals(base) || canonicalPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Drops each "dt" from the class name and parses the rest, e.g. "dt12" gives 12; anything not
	 * numeric afterwards, such as "note", gives null.
	 */
	private Integer getEpubSelectionId(String selectionClass) {
		String selectionId = selectionClass.replace("dt", "");
		Integer id = null;
		try {
			id = Integer.parseInt(selectionId);
		} catch (NumberFormatException e) {
		}
		return id;
	}

	/**
	 * Runs a script in the given view, posted to the view's message queue so it runs on that
	 * view's thread even when called from the bridge thread. When SDKBuildUtil.hasKitkat() is true
	 * it uses evaluateJavascript with the bare script; otherwise it prefixes "javascript:" and
	 * uses loadUrl, so callers pass the script without that prefix.
	 */
	public static final void loadJavascript(final String javascript,
			final WebView webview) {
		if (SDKBuildUtil.hasKitkat()) {
			webview.post(new Runnable() {
				public void run() {
					webview.evaluateJavascript(javascript, new ValueCallback<String>() {
						@Override
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onReceiveValue(String s) {
							// The callback only prints the script that was run; the result s is
							// not used.
							System.out.println("javascript loaded is"
									+ javascript);
						}
					});

				}
			});
		} else {
			webview.post(new Runnable() {
				public void run() {
					webview.loadUrl("javascript:" + javascript);
				}
			});
		}
	}

}
