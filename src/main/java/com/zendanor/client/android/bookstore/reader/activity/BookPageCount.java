/*
 * Counts the pages of every chapter of the open EPUB in an off-screen WebView, on a background
 * thread. The constructor reads the spine and viewport size from reader.manager, and onPreExecute
 * builds the WebView on the UI thread. doInBackground then takes each spine item in turn: it
 * decrypts the chapter, posts the load to the UI thread, and waits for the load to finish. It then
 * runs the pagination script and waits again until the JavaScript interface reports a page count,
 * which it stores at the item's index. onPostExecute hands the total and the per-chapter list back
 * to reader.manager.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BookPageCount extends AsyncTask<Void,Void,Void>{
	/**
	 * Nearly all state is static and shared by every instance, so two tasks running at once would
	 * write over each other's WebView, lists and flags; isrunning shows whether a count is in
	 * progress.
	 */
	private static WebView temp_webview;
	private static EPUPReader reader;
	Security mSecurity;
	static List<Itemref> spineList;
	private static List<Integer> pageCountList;
	private static WebView.WebViewTransport mWebViewTransport;
	private static CatalogItem mBookItem;
	/**
	 * Templates filled by String.format with a font name or an alignment, then passed to the
	 * page's setCSSRule script.
	 */
	private static String FONT="font-family: %s!important";
	private static String TEXTALIGN="text-align: %s!important";
	static float width,height;
	static JavaScript scriptinterface;
	private static GoogleVersionPreferences mSharedPreferences;
	/**
	 * Volatile because onPageFinished sets it on the UI thread while doInBackground polls it on
	 * the worker thread.
	 */
	static volatile boolean isloaded=false;
	public static boolean isrunning = false;
	
 	/**
 	 * Runs on the thread that creates the task, and needs reader.manager to already hold the shelf
 	 * item, the spine list and the WebView size.
 	 */
 	public BookPageCount(EPUPReader reader){
		this.reader=reader;
		mSecurity=SecurityProvider.getSecurityModule(reader, Constants.SWITCHCONSTANT);
		mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(reader);
		mBookItem=reader.manager.getShelfItem();

		setView();
	}
	@Override
	protected void onPreExecute() {
		// A WebView has to be created and used on the UI thread, which is why it is built here and
		// not in the constructor.
		temp_webview = new WebView(reader);
		temp_webview.getSettings().setJavaScriptEnabled(true);
		temp_webview.getSettings().setDefaultFontSize(mSharedPreferences.getEpubFontSizeSetting(mBookItem.getId()));
		scriptinterface = new JavaScript(temp_webview);		
		temp_webview.addJavascriptInterface(scriptinterface, "AndroidFunction");
		
		temp_webview.setWebViewClient(new WebViewClient() {
			// The page's helper scripts are injected first, then the font and alignment rules are
			// applied; only after that is isloaded set, which lets the worker go on to paginate.
			public void onPageFinished(WebView view, String url) {
				scriptinterface.injectJavascript("");
				temp_webview.loadUrl("javascript:addJavascript()");
				loadCSSFontRule();
				loadCSSTextAlignRule();
				isloaded=true;
			}
		});
		
		// create the WebViewTransport and attach the off-screen WebView to it
		mWebViewTransport = temp_webview.new WebViewTransport();

		mWebViewTransport.setWebView(temp_webview);
		
		super.onPreExecute();
	}
	
	private static void setView() {


		spineList = reader.manager.getSpineList();
		// The number given here is only the starting capacity: the list stays empty until
		// doInBackground adds a count for each chapter.
		pageCountList = new ArrayList<Integer>(spineList.size());
		width = reader.manager.getWebviewWidth();		
		height = reader.manager.getWebviewHeight();	
	}
	@Override
	protected Void doInBackground(Void... params) {
		Logger.debug(getClass(), "Start Book Page count");
		isrunning = true;
		// Lowers the worker's priority so the long count competes less with the reader's UI
		// thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		try{
			for(int i=0;i<spineList.size();i++){
				Itemref item = spineList.get(i);
				String url = reader.manager.getCompleteChapterUrl(item);
				// Account id "0" decrypts with the reader's key and IV strings. Other accounts
				// derive a per-book key. Both post the load to the UI thread.
				if(reader.mBookItem.getAccountId() != null && reader.mBookItem.getAccountId().equals(Integer.toString(Constants.CPBOOKACCNTID))){
					// Decryption runs on the worker thread, while the WebView load is posted to
					// the UI thread.
					final String urldata = DecryptionTool.decryptEpubBookPage(url,reader.key_string,reader.iv_string,reader);
					reader.runOnUiThread(new Runnable(){
					            public void run(){
					            	 temp_webview.loadDataWithBaseURL(url, urldata, "application/xhtml+xml", "utf-8", "");
					            }
					        });
				}else{
					GoogleVersionPreferences mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(reader);
					// Derives the per-book key by decrypting the book's stored unique identifier
					// through the security module.
					String randomKey = mSecurity.decryptUserId(mGooglePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
					final String urldata = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(url,reader,randomKey);
					
					reader.runOnUiThread(new Runnable(){
					            public void run(){
					            	 temp_webview.loadDataWithBaseURL(url, urldata, "application/xhtml+xml", "utf-8", "");
					            }
					        });				

				}
				// wait until the chapter has finished loading
				while(!isloaded){
					// This is a busy-wait that spins without sleeping, and the debug check inside
					// it has an empty body.
					if(Logger.isDebugLevel()){
					
					}
				}
				// Cleared before the next chapter so that the next wait blocks until that
				// chapter's own onPageFinished.
				isloaded=false;
				reader.runOnUiThread(new Runnable(){
					public void run(){
						// Floats are joined as decimals; for width 720 and height 1280 the call
						// becomes javascript:pagination(720.0,1280.0,mode).
						temp_webview.loadUrl("javascript:pagination(" + width + ","
								+ height + "," + reader.manager.getReaderMode() + ")");
						temp_webview.loadUrl("javascript:getScrollwidth(" + width + "," + height
								+ ")");
					}
				});
				// wait until the script has reported the chapter's page count
				while(!scriptinterface.is_count_finish){
					if(Logger.isDebugLevel()){
					
					}
				}
				// Cancellation is checked only after a chapter's count has finished, so cancelling
				// takes effect between chapters.
				if(isCancelled()){
					return null;
				}
				else{
					// ArrayList.add(index, value) needs index to be no more than the current size,
					// so items must arrive with indexes 0, 1, 2 in order; otherwise
					// IndexOutOfBoundsException reaches the catch below and ends the loop.
					pageCountList.add(item.getIndex(), new Integer(scriptinterface.page_count));
				}
				// Cleared so that the next chapter's wait blocks until its own count arrives.
				scriptinterface.is_count_finish = false;	
				
			}
		}
		catch(Exception e){
			// Any exception ends the loop; onPostExecute still runs afterwards with whatever
			// counts were collected.
			Log.e("CRASH" ,"BookPageCount doInBackground e =  "+e);
			Log.e("CRASH" ,"BookPageCount doInBackground e.toString() =  "+e.toString());
		}

		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
			// Runs on the UI thread and paginates the last loaded chapter again before the results
			// are published.
			temp_webview.loadUrl("javascript:pagination(" + width + ","
					+ height + "," + reader.manager.getReaderMode() + ")");
			temp_webview.loadUrl("javascript:getScrollwidth(" + width + "," + height
					+ ")");
			
		isrunning = false;
		reader.manager.setBookPageCount(scriptinterface.total_page);
		reader.manager.setPageCountList(pageCountList);
	}
	@Override
	protected void onCancelled() {
		// When the task is cancelled, onPostExecute does not run, so reader.manager receives no
		// counts.
		System.out.println("TOTAL BOOK Page Count Task Cancelled::");
		isrunning = false;
		super.onCancelled();
	}

	/**
	 * Reads the whole content URI into memory and decrypts it with AES/CBC/PKCS5Padding. Failures
	 * to set up the cipher or to read the input return null, and a padding failure retries through
	 * decryptWithoutPadding.
	 */
	public String decryptEpubBookPage(String filePath, String key,
			String ivString) {
		byte[] mKey,mIV;
		String queParam = null;
		// getBytes uses the platform default charset; AES needs a 16, 24 or 32 byte key and a 16
		// byte IV, or init throws an exception and null is returned.
		mKey = key.getBytes();
		mIV = ivString.getBytes();
		try {
			InputStream finStream = 
					reader.getContentResolver().openInputStream(
							Uri.parse(filePath));
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			SecretKeySpec ks = new SecretKeySpec(mKey, "AES");
			IvParameterSpec iv = new IvParameterSpec(mIV);

			Cipher cipher = null;
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, ks, iv);
			
			doCopy(finStream, byteArrayOS);
			byte[] decodedData = byteArrayOS.toByteArray();
			try {
				// On IllegalBlockSizeException, decodedData keeps the bytes as they were read, and
				// those bytes become the returned string.
				decodedData = cipher.doFinal(decodedData);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
				// Re-reads the file from the start, because doCopy has already closed the first
				// stream.
				return decryptWithoutPadding(filePath,key,ivString);
			}
			byteArrayOS.close();
			queParam = new String(decodedData);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return queParam;
	}
	
	/**
	 * Same steps as decryptEpubBookPage, but with NoPadding: the input length must be a multiple
	 * of 16, and any padding bytes stay at the end of the returned string.
	 */
	public String decryptWithoutPadding(String filePath, String key,
			String ivString) {

		byte[] mKey,mIV;
		String queParam = null;
		mKey = key.getBytes();
		mIV = ivString.getBytes();
		try {
			InputStream finStream = reader.getContentResolver().openInputStream(
					Uri.parse(filePath));
			ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
			SecretKeySpec ks = new SecretKeySpec(mKey, "AES");
			IvParameterSpec iv = new IvParameterSpec(mIV);

			Cipher cipher = null;
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, ks, iv);
			
			doCopy(finStream, byteArrayOS);
			byte[] decodedData = byteArrayOS.toByteArray();
			try {
				decodedData = cipher.doFinal(decodedData);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			byteArrayOS.close();
			// Decodes with the platform default charset.
			queParam = new String(decodedData);
		}catch(NoSuchPaddingException nspe){
			nspe.printStackTrace();
		}catch(NoSuchAlgorithmException nsae){
			nsae.printStackTrace();
		}catch(InvalidKeyException ike){
			ike.printStackTrace();
		}catch(InvalidAlgorithmParameterException iape){
			iape.printStackTrace();
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return queParam;
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams even on error;
	 * closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
	 */
	private static void doCopy(InputStream is, OutputStream os)
			throws IOException {
		try {
			byte[] bytes = new byte[4096];
			for (;;) {
				int numBytes = is.read(bytes);
				if (numBytes == -1) {
					break;
				}
				os.write(bytes, 0, numBytes);
			}
		} finally {
			is.close();
			os.close();
		}
	}
	
	/**
	 * For "Georgia" this sends setCSSRule('*','font-family: Georgia!important'). Times New Roman
	 * also gets a src pointing at the bundled times.ttf asset, so the rule becomes font-family:
	 * Times New Roman;src: url(...);!important.
	 */
	private void loadCSSFontRule() {
		String font = mSharedPreferences.getEpubFontTypeSetting(mBookItem
				.getId());

		if (font != null) {
			String embedfontname = null;
			if (!font.equals("Times New Roman")) {
				embedfontname = String.format(FONT, font);
				loadJavascript("setCSSRule('*','" + embedfontname + "')", temp_webview);
			} else {
				embedfontname = String.format(
						FONT,
						new StringBuilder(font)
								.append(";src: url(\"file:///android_asset/fonts/times.ttf\");")
								.toString());
				loadJavascript("setCSSRule('*','" + embedfontname + "')", temp_webview);
			}
		}
	}
	/**
	 * For "justify" this sends setCSSRule('*','text-align: justify!important'); a null setting
	 * leaves the page's own alignment unchanged.
	 */
	private void loadCSSTextAlignRule() {
		String align = mSharedPreferences.getTextAlignSetting(mBookItem
				.getId());
		if (align != null) {
			String txtalign = null;
			txtalign = String.format(TEXTALIGN, align);
			loadJavascript("setCSSRule('*','" + txtalign + "')", temp_webview);
		}
	}
	
	/**
	 * Where hasKitkat is true, the script is posted to the WebView and run with
	 * evaluateJavascript, which Android added in API 19. Otherwise it is loaded as a javascript:
	 * URL.
	 */
	public static final void loadJavascript(final String javascript,final WebView webview){
		if(SDKBuildUtil.hasKitkat())
		{
			webview.post(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
					webview.evaluateJavascript(javascript, new ValueCallback<String>() {
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onReceiveValue(String s) {
							System.out.println("javascript loaded is"+javascript);
						}
					});
	            }
	        });
			
			
		}
		else
		{
			webview.loadUrl("javascript:" + javascript);
		}
	
	}
}
