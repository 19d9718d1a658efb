/*
 * Bridges the book web view and Java: injectJavascript declares helper functions in the loaded
 * page, and the annotated methods receive the results the page posts back through the object its
 * scripts call AndroidFunction. Search results land in count and is_serch_finish, and page counts
 * accumulate in total_page with is_count_finish set. The helpers must be declared in each newly
 * loaded page before they are called.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;

public class JavaScript{

    private WebView temp_webview;
	public JavaScript(WebView webview){
		temp_webview = webview;
	}
	
	public int count = -1;
	public int currentpoint = -1;
	 public boolean is_serch_finish= false;
	 /**
	  * Volatile so that a write made on the bridge thread that runs JavascriptInterface calls is
	  * seen by other threads.
	  */
	 public volatile boolean is_count_finish= false;
    public ArrayList<Integer> search_count = new ArrayList<Integer>();
    public SearchDialog reader;
	public String bodycontent;
	public int total_page = 0;
	public int page_count = 0;
    @JavascriptInterface  
    public void logFromJavaScript(String message)  
    {
       System.out.println("From JavaScript::" + message);
    }
    
    /**
     * Called by doHighlight with the number of matches it wrapped; parseInt throws if the text is
     * not an integer.
     */
    @JavascriptInterface  
    public void searchCount(String message)  
    {
        count = Integer.parseInt(message);
        is_serch_finish = true;
       System.out.println("From JavaScript::" + message);
    }
    
	/**
	 * Each call adds one measured page count to total_page, so total_page sums every count
	 * reported since it was last set, while page_count keeps only the latest. A null message
	 * changes nothing.
	 */
	@JavascriptInterface  
    public void setPageCount(String message)  
    {
		if(message!=null){
			System.out.println("Number of Page2::" + message);
			page_count=Integer.parseInt(message);
			total_page = total_page+page_count;
			is_count_finish = true;
			
		}
    }
	
	/**
	 * Only declares functions; nothing runs until later javascript: calls invoke them. pagination
	 * lays the html element out as CSS columns one page wide, halving the width in mode 3 for two
	 * columns per screen, and getScrollwidth then reports floor(scrollWidth / width) pages, so
	 * 3150 / 1050 gives 3. search leaves the tags empty when a colour is missing, so doHighlight
	 * falls back to its default tags.
	 */
	public void injectJavascript(String searchTerm){
		
		//get width and number of pages	
		String scrollwidth = "javascript:function getScrollwidth(width,height)" +
				" { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; ourW=width;var pageCount = Math.floor(d/ourW);" +
				"AndroidFunction.setPageCount(pageCount);}";
		
		//css code
		  String pagination="javascript:function pagination(width,height,mode) { var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; ourH=height;ourW=width;if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px; -webkit-column-width:'+ourW+'px; -webkit-column-height:'+ourH+'px;text-align:justify;line-height:1.5em;';d.setAttribute('style',css);}";
		  
		  //Add search code
		 
		  String search="javascript:function search(defaultText, treatAsPhrase, textColor, bgColor) {if ((!textColor) || (!bgColor)) {highlightStartTag = \"\";highlightEndTag = \"\";}return highlightSearchTerms(defaultText, treatAsPhrase, true, highlightStartTag, highlightEndTag);}";
		  
		  String highlightSearchTerms="javascript:function highlightSearchTerms(searchText, treatAsPhrase, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;return true;}";
		  
		  // Scans lower-cased copies so matching ignores case, skips hits inside a tag (a '<'
		  // after the last '>') or inside a script element, and wraps every other hit in the
		  // highlight tag plus an anchor named search followed by its counter, so each hit gets
		  // its own anchor name.
		  String dohighlight="javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}AndroidFunction.searchCount(counter);return newText;}";
		  
		  String add = "javascript:function addJavascript() { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);}";
		  
		  String viewPortMetaTag="javascript:function addViewportTag() {var viewPortTag=document.createElement('meta');viewPortTag.id=\"viewport\";viewPortTag.name = \"viewport\";viewPortTag.content = \"width=device-width,target-densitydpi=device-dpi,initial-scale=1, maximum-scale=1,user-scalable=no;\";document.getElementsByTagName('head')[0].appendChild(viewPortTag); }";
		 
		  // Adds the rule to the page's first stylesheet, using addRule where the engine has it
		  // and insertRule otherwise.
		  String addRuleToCss="javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";
		  
		  
		// Each javascript: URL runs in the current page and only defines a global function, so the
		// order of these calls does not matter.
		temp_webview.loadUrl(search);
		temp_webview.loadUrl(highlightSearchTerms);
		temp_webview.loadUrl(dohighlight);
		temp_webview.loadUrl(pagination);
		temp_webview.loadUrl(scrollwidth);
		temp_webview.loadUrl(add);
		temp_webview.loadUrl(viewPortMetaTag);
		temp_webview.loadUrl(addRuleToCss);
	}
	
}
