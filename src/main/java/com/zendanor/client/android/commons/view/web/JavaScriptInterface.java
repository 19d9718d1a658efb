/*
 * Bridges a CustomWebView's page and Java for in-page text search and scrolling. injectJavascript
 * defines helper functions in the loaded page. The page's doHighlight wraps each match in a
 * numbered anchor and reports the total through android.searchCount, which lands in searchCount
 * here; that sets count and resets currentpoint to the first anchor. The page can also push its
 * height and body markup through setHeight and setBodyContent, and other code reads them back from
 * height and bodycontent.
 */
package com.zendanor.client.android.commons.view.web;

import android.util.Log;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.reader.commons.view.web.CustomWebView;

public class JavaScriptInterface
  {
  
	 
	 CustomWebView webView;
    
      private int height;
      private int width;
      
     public JavaScriptInterface(CustomWebView view)
       {
          webView = view;
        
       }
     /**
      * Stays -1 until the first search reports. After that it holds how many anchors, search0 to
      * search(count-1), gotoLink can jump to.
      */
     public int count = -1;
     public int currentpoint=-1;
      public String bodycontent;  
      public void callback(String pageWidth)
         {
           System.out.println("Page Width === "+pageWidth + "view width-="+webView.getWidth());
                    
         }
      
      
      public void log(String msg)
      {
    	  Log.w("javascript", msg);
      }
      
      
      public void showHTML(String html)
         {

            String review = "some keyword";
            
            html.contains(review);
   
         }
    
      /**
       * Integer.parseInt throws NumberFormatException on non-numeric text, so the page must pass a
       * plain number. Resetting currentpoint to 0 points navigation at anchor search0, the first
       * match.
       */
      public void searchCount(String searchCount)
      {
    	 count=Integer.parseInt(searchCount);
    	
    	if(count==0) {
		  Toast.makeText(webView.getContext(), "No Results Found", Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(webView.getContext(), searchCount+" Results Found", Toast.LENGTH_LONG).show();
		 } 
    	currentpoint=0;
         
      }
    	  
      /**
       * Same parsing rule as searchCount: "1280" stores 1280, and non-numeric text throws.
       */
      public void setHeight(String h)
      {
    	   height = Integer.parseInt(h);
    	  System.out.println("Webview height in JavaScriptInterface::"+height);
      }
      
      public int getHeight()
      {
    	  return height;
      }
      
      public void setBodyContent(String bodyContent)
      {
    	bodycontent = bodyContent;
    	
    	if(bodycontent!=null) {
    		System.out.println("Body Content was set::");
    	}else {
    		System.out.println("Body Content was NULL::");
    	}
      }  
      /**
       * Each loadUrl with a javascript: URL defines one function in the current document. The
       * functions only refer to each other when called, so all six just need to be loaded before
       * search1 runs. Because they live in the page, they must be injected again after a new page
       * loads.
       */
      public void injectJavascript()
      {
    	// For a body 3000 px tall in an 800 px window, gotoLast scrolls to y = 2200, bringing the
    	// bottom into view.
    	String jsGotoLast= "javascript:function gotoLast() { " +
          		"var d = document.getElementsByTagName('body')[0];" +
				"var ourH = window.innerHeight; " +
          		"var fullH = d.offsetHeight; " +
          			"window.scroll(0,fullH-ourH);}";
        	  
    	  String jsFont = "javascript:function setFont(font,size) { " +
 		  		"for ( i = 0; i < document.all.length; i++) " +
 		  		"{document.all[i].style.fontFamily = font;}" +
 		  		
 		  "}";
 	
		String jssearch1 = "javascript:function search1(defaultText, htmlbodytext) " +
				"{highlightStartTag = \"\";" +
				"highlightEndTag = \"\";" +
				"return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);" +
				"}";
		
		String jshighlightSearch = "javascript:function highlightSearchTerms" +
				"(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) " +
		  		"{" +
		  		"searchArray = [searchText];" +
		  		"var bodyText = document.body.innerHTML;" +
		  		"for (var i = 0; i < searchArray.length; i++) { " +
		  		" bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);" +
		  		"}" +
		  		"document.body.innerHTML = bodyText;" +
		  		"var link=\"#search0\";" +
		  		"window.location=link ;" +
		  		"return true;" +
		  		"}";
		// Searches case-insensitively and keeps only matches outside tags (the last '>' before the
		// match is at or after the last '<') and outside script blocks. Each kept match is wrapped
		// in a font tag that opens an anchor named search plus counter, so in "a cat, a cat" the
		// hits become search0 and search1. After a kept match the text is cut past it and scanning
		// restarts at index 0; a skipped hit just continues from the next index.
		String jsDoHightLight = "javascript:function doHighlight(bodyText, searchTerm, " +
				"highlightStartTag, highlightEndTag) {" +
		  		"if ((!highlightStartTag) || (!highlightEndTag)) {" +
		  		"highlightStartTag = \"<font style='color:blue; background-color:yellow;'" +
		  		"><a name='search\";" +
		  		"highlightEndTag = \"</font>\";" +
		  		"}" +
		  		"" +
		  		"var newText = \"\";" +
		  		"var i = -1;" +
		  		"var counter=0;" +
		  		"var lcSearchTerm = searchTerm.toLowerCase();" +
		  		"var lcBodyText = bodyText.toLowerCase();" +
		  		
		  		
		  		"while (bodyText.length > 0) {" +
		  		" i = lcBodyText.indexOf(lcSearchTerm, i+1);" +
		  		"  if (i < 0 || lcSearchTerm.length == 0) {" +
		  		"   newText += bodyText;" +
		  		"    bodyText = \"\";" +
		  		"  } else {" +
		  		"     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {" +
		  		"       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) " +
		  		"{"+
		  		"        newText += bodyText.substring(0, i)" +
		  		" + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length)" +
		  		" + highlightEndTag;" +
		  		"       bodyText = bodyText.substr(i + searchTerm.length);" +
		  		"        lcBodyText = bodyText.toLowerCase();"+
		  		"        i = -1;"+
		  		"        counter=counter+1;" +
		  		"      }"+
		  		"     } "+
		  		"}"+
		  		
		  		"}"+ 
		  		"android.searchCount(counter);" +
		  		"return newText;"+
		  		"}";
		// gotoLink(2) sets window.location to #search2, jumping to the third highlighted match.
		String jsgoto= "javascript:function gotoLink(point) {" +
				"var link=\"#search\"+point;"+
		  		"window.location=link ;"+
		  		"}";
		webView.loadUrl( jsFont);	
		webView.loadUrl( jssearch1);
		webView.loadUrl( jshighlightSearch);
		webView.loadUrl( jsDoHightLight);
		webView.loadUrl( jsgoto);
		webView.loadUrl( jsGotoLast);
    }
  }
