/*
 * Shows the details of one catalog book passed in the launching intent under "app.bookid", and
 * drives a single action button from the book's download status and the client's sign-up state.
 * onCreate fills in the title, extra info, published date, HTML description and cover, and
 * finishes at once if no item was passed. While the screen is resumed, a RefreshReceiver listens
 * for the refresh broadcast, reloads the item from the ServiceClient, and updates the button and
 * cover; onPause stops it listening. A button click either broadcasts a download request, opens a
 * PDF or EPUB reader, or opens the product page, and in most paths closes the screen. Covers
 * missing locally are requested by broadcast and shown when a later refresh reloads the item.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.artistnetwork.android.bookstore.R;
import com.zendanor.bowker.android.PDFReader;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the displayed book in catalogItem, which the refresh receiver replaces with a freshly
 * loaded copy; the click listener and reLoadView read the field as it stands when they run.
 */
public class BookInfo extends Activity{

   /**
    * Stays null when the intent has no "app.bookid" extra, in which case onCreate finishes the
    * activity before setting up any book views.
    */
   CatalogItem catalogItem = null;
   
   Button buttoninfo;
   
   ImageView bookThumb;
   /**
    * Refers to this activity and is used for resources, system services, dialogs and broadcasts.
    */
   private ContextWrapper context=this;
   /**
    * Created in onCreate, registered in onResume and unregistered in onPause, so refreshes are
    * only handled while the screen is in the foreground.
    */
   private RefreshReceiver refreshReceiver;
   /**
    * Shared client that answers the sign-up, buy-button, catalog lookup and product-page calls for
    * this screen and its receiver.
    */
   ServiceClient client;

   /**
    * Shows the cover from a local file when the item has a medium image URI; otherwise it asks for
    * the image to be downloaded and relies on a later refresh to call this method again.
    */
   void loadImage(){
	   if (catalogItem.getMediumImageURI() != null) {
		   	Uri uri = Uri.parse(catalogItem.getMediumImageURI());
		    try {
		    	// Only the path part of the stored URI is opened; a failure to open it is printed
		    	// and leaves the thumbnail unchanged.
		    	FileInputStream in = new FileInputStream(uri.getPath());
		    	Bitmap cover = BitmapFactory.decodeStream(in);
		    	bookThumb.setImageBitmap(cover);
		    	in.close();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
	   } else {
		   // The download request carries the book id, image type 2 and the download URL; the
		   // refresh receiver later reloads the item, which may now have a URI, and calls
		   // loadImage again.
		   Intent intent = new Intent("com.zendanor.artistnetwork.android.bookstore.downloadimage");
		   intent.putExtra("download.book.id", catalogItem.getId());
		   intent.putExtra("catalog.image.type", 2);
		   intent.putExtra("catalog.image.url", catalogItem.getMediumImageDownloadURL());
		   context.sendBroadcast(intent);
	   }
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   client = BookstoreClient.getInstance(BookInfo.this);
       super.onCreate(savedInstanceState);
       
       setContentView(R.layout.store_bookinfo_updated);
       String Extrastring = "";
       TextView author=(TextView)findViewById(R.id.book_author_field);
       TextView bookSize=(TextView)findViewById(R.id.book_size_field);
       TextView published_date=(TextView)findViewById(R.id.publishedDate_field);
       // The author and size fields are always hidden; only the title, extra info, date and
       // description are filled in.
       author.setVisibility(View.GONE);
       bookSize.setVisibility(View.GONE);
       refreshReceiver = new RefreshReceiver();
       
       if(this.getIntent().hasExtra("app.bookid")){
    	   catalogItem=(CatalogItem)this.getIntent().getExtras().getSerializable("app.bookid");
       }

       if (catalogItem != null)
       {
          bookThumb = (ImageView)findViewById(R.id.book_thumb);
          loadImage();

          final TextView title=(TextView)findViewById(R.id.book_title_field);
          if(catalogItem.getName()!=null){
             title.setText(catalogItem.getName());
             title.setTextColor(Color.BLACK);
          }
          else{
           title.setText(R.string.txt_title_not_available);
          }
          
          // Each extra entry becomes one "key: value" line, for example {Pages=320} gives "Pages:
          // 320\n". An empty map leaves the field blank, and the lines follow the map's iteration
          // order.
          Map<String, String> extra = catalogItem.getExtraInfos();
      	  Iterator<String> ite = extra.keySet().iterator();
      	  while (ite.hasNext()) {
      		  String key = ite.next();
      		  String value = extra.get(key);
      		  String line = key+": " +value+"\n";
      		  Extrastring+=line;
      	  }
      	  
          final TextView pages=(TextView)findViewById(R.id.book_page_count_field);
          pages.setText(Extrastring);
          pages.setTextColor(Color.BLACK);
          // A null or empty date shows the label followed by "Not available"; otherwise the date
          // goes through convertToOtherformat, which returns it unchanged if it cannot be parsed.
          if(catalogItem.getPublishedDate() != null && !catalogItem.getPublishedDate().isEmpty()){
        	  String pub_date = convertToOtherformat(catalogItem.getPublishedDate());
        	  published_date.setText(getResources().getString(R.string.Published_date)+" "+pub_date);
          }else{  
        	  published_date.setText(getResources().getString(R.string.Published_date)+" " +"Not available");
          }
           
          WebView bookDsc=(WebView)findViewById(R.id.book_discription);
          // An empty description leaves the WebView unloaded. Otherwise the text is wrapped in a
          // minimal HTML document and URI-encoded, because loadData reads its data argument as
          // encoded content and characters such as '#' or '%' would otherwise cut the page short
          // or corrupt it.
          if (!catalogItem.getDescription().equals("")){
           String summary = "<?xml version='1.0' encoding='utf-8'?><html><body>" + catalogItem.getDescription() + " </body></html>";
           String encodedHtml = Uri.encode(summary);
           bookDsc.loadData(encodedHtml, "text/html; charset=utf-8", "UTF-8");
           final WebSettings settings = bookDsc.getSettings();
           settings.setSupportZoom(false);
           settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
           settings.setSansSerifFontFamily("sans");
          }
          buttoninfo= (Button)findViewById(R.id.bookinfo_button);
          // The listener is given the item here, but on each click it replaces it with the current
          // catalogItem.
          buttoninfo.setOnClickListener(new BookInfoListener(catalogItem));
          // Download status: 7 and 6 downloadable, 2 downloaded, 3 downloading, 5 waiting
          if((catalogItem.getDownloadStatus() == 7 || catalogItem.getDownloadStatus()==6) && client.isSignedUp()){
             buttoninfo.setText(" "+context.getResources().getString(R.string.txt_download)+" ");
             buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
             buttoninfo.setVisibility(View.VISIBLE);
          } else if(catalogItem.getDownloadStatus() == 2 && client.isSignedUp() ){
             buttoninfo.setText(" "+context.getResources().getString(R.string.btn_read)+" ");
             buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
             buttoninfo.setVisibility(View.VISIBLE);
          } else if(catalogItem.getDownloadStatus() == 3 && client.isSignedUp() ){
             buttoninfo.setText("  "+context.getResources().getString(R.string.btn_downloading)+"  ");
             buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
             buttoninfo.setVisibility(View.VISIBLE);
          }else if(catalogItem.getDownloadStatus() == 5 && client.isSignedUp() ){
              buttoninfo.setText("  "+context.getResources().getString(R.string.waiting)+"  ");
              buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
              buttoninfo.setVisibility(View.VISIBLE);
           }
          else {
        	  // Any other status, or a user who is not signed up, falls through to the buy case.
        	  // The buy label is stored in the item's button status, the buy background is
        	  // applied, and visibility follows isBuyButtonEnabled.
        	  catalogItem.setbuttonStatus("  "+context.getResources().getString(R.string.btn_buy)+"  ");
             buttoninfo.setBackgroundResource(R.drawable.store_buy_button_selector);
            if(!client.isBuyButtonEnabled()){
            	buttoninfo.setVisibility(View.GONE);
            }
            else{
            	buttoninfo.setVisibility(View.VISIBLE);
            }
          }	
       } else {
    	   // With no item there is nothing to show, so the screen closes.
    	   BookInfo.this.finish();
       }
   }

   /**
    * Shows a non-cancelable notice whose OK button only dismisses it; the listener uses it when a
    * download is attempted offline.
    */
   public void showAlert(String message, String title){
	      AlertDialog.Builder builder = new AlertDialog.Builder(context);
	 	  builder.setTitle(title);
	      builder.setMessage(message)
	  	  .setCancelable(false)
	  	  .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
	  	  public void onClick(DialogInterface dialog, int id){
	  	    dialog.dismiss();
	  	    }
	  	  });
	  	AlertDialog alert = builder.create();
	  	alert.show();
	   }
   
   /**
    * Returns true when the active network is connected or still connecting; it returns false when
    * there is no active network or when any exception is thrown.
    */
   boolean isOnline(){
	   boolean isOnline = false;
	   try {
		   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo ni= cm.getActiveNetworkInfo();
		   if(ni != null)
		   isOnline = ni.isConnectedOrConnecting();
	   } catch(Exception e) {
		   e.printStackTrace();
	   }
	   return isOnline;
   }
   
   /**
    * Parses the string with the first pattern and formats the result with the second; on a
    * ParseException the input string is returned as it is, so the caller can display it either
    * way.
    */
   public String convertToOtherformat(String creationDate){
	   SimpleDateFormat userDateFormat = new SimpleDateFormat("yyyy-mm-dd");
	   SimpleDateFormat dateFormatNeeded = new SimpleDateFormat("mm-dd-yyyy");
	  Date date = null;
	  try {
	   date = userDateFormat.parse(creationDate);
	  } catch (ParseException e) {
	   e.printStackTrace();
	   return creationDate;
	  }
	   return dateFormatNeeded.format(date);
   }   
   
   public String convertDate(String creationDate){
		SimpleDateFormat datetimeFormatter1 = new SimpleDateFormat("dd-mm-yyyy");
	 	String myDateString = datetimeFormatter1.format(creationDate);
		return ""+myDateString;
	}

  
   /**
    * Works like showAlert, except that pressing OK also finishes this activity.
    */
   public void showAlertMessage(String message, String title){
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	   builder.setTitle(title);
 	   builder.setMessage(message)
 			.setCancelable(false)
 			.setNegativeButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int id) {
 					dialog.dismiss();
 					BookInfo.this.finish();
 					}
 		    });
 		AlertDialog alert = builder.create();
 		alert.show();
   }  

   /**
    * Closes the screen; the View parameter matches the signature of a click handler.
    */
   public void onViewClick(View v){
	      finish();
   }
	   
   
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(refreshReceiver);
    }
    
    @Override
    protected void onResume() {
    	Log.i("", "from bookinfo onResume ");
 	   super.onResume();
 	   // reLoadView redraws the button from the current item before the receiver starts listening,
 	   // and loadImage then shows the cover or requests it again.
 	   reLoadView();
 	   registerReceiver(refreshReceiver, new IntentFilter("com.zendanor.artistnetwork.android.bookstore.refresh.ui"));
 	   loadImage();
    }
    
    /**
     * Keeps the screen in step with download progress by reloading the item whenever the refresh
     * broadcast arrives.
     */
    class RefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
		 // Any NullPointerException or other RuntimeException during the reload is logged by type
		 // only, without a stack trace, and the cover reload below still runs.
		 try
		 {
		     if(catalogItem != null){
		     	 // The item is reloaded by id on every refresh, and its medium image URI is then
		     	 // set from a second lookup of the same id.
		     	 catalogItem = client.getCatalogBook(catalogItem.getId());
		     	 catalogItem.setMediumImageURI(client.getCatalogBook(catalogItem.getId()).getMediumImageURI());
		     }
		      if(intent.getExtras()!=null && intent.getExtras().containsKey("item")) {
		    	  // Only a broadcast that names this book in "item" goes further. The button
		    	  // status held before the reload is copied onto the fresh copy, so the locally
		    	  // held label survives the reload.
		    	  if(intent.getExtras().getString("item")!=null && intent.getExtras().getString("item").equalsIgnoreCase(catalogItem.getId())){
		    		  String buttonStatus= catalogItem.getbuttonStatus();
		              catalogItem = client.getCatalogBook(catalogItem.getId());
		              catalogItem.setMediumImageURI(client.getCatalogBook(catalogItem.getId()).getMediumImageURI());
		              catalogItem.setbuttonStatus(buttonStatus);
		               
		              // A download_book value of exactly 100 switches the screen to the read
		              // state: read button, status 2 and the same label stored on the item, plus
		              // the file location when one is sent.
		              if(intent.hasExtra("download_book")&&intent.getIntExtra("download_book", 0)==100) {
		            	  
		          		buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
		                buttoninfo.setText(" "+context.getResources().getString(R.string.btn_read)+" ");
		                catalogItem.setDownloadStatus(2);
		                catalogItem.setbuttonStatus(" "+context.getResources().getString(R.string.btn_read)+" ");
		                if(intent.hasExtra("download_location"))
		            		catalogItem.setDownloadedFileLocation((intent.getStringExtra("download_location")));
		              }
		    	}
		    }
		 }catch(NullPointerException e){
				Log.e("AAO", "NullPointerException");
			}catch(RuntimeException e){
				Log.e("AAO", "RuntimeException");
			}
		    
			// Runs after every broadcast, so a cover URI filled in by the reload replaces the
			// download request made earlier.
			BookInfo.this.loadImage();
        }
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Recomputes the button state and the description size for the new configuration.
    	reLoadView();
    }
	/**
	 * Repeats the button rules from onCreate, then sizes the description WebView from the default
	 * display and turns off zoom and JavaScript.
	 */
	void reLoadView() {
	    if((catalogItem.getDownloadStatus() == 7 || catalogItem.getDownloadStatus()==6) && client.isSignedUp()){
		     buttoninfo.setText(" "+context.getResources().getString(R.string.txt_download)+" ");
		     buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
		     buttoninfo.setVisibility(View.VISIBLE);
		} else if(catalogItem.getDownloadStatus() == 2 && client.isSignedUp() ){
		     buttoninfo.setText(" "+context.getResources().getString(R.string.btn_read)+" ");
		     buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
		     buttoninfo.setVisibility(View.VISIBLE);
		} else if(catalogItem.getDownloadStatus() == 3 && client.isSignedUp() ){
		     buttoninfo.setText("  "+context.getResources().getString(R.string.btn_downloading)+"  ");
		     buttoninfo.setBackgroundResource(R.drawable.store_read_button_selector);
		     buttoninfo.setVisibility(View.VISIBLE);
		} else if(catalogItem.getDownloadStatus() == 5 && client.isSignedUp() ){
		     buttoninfo.setText("  "+context.getResources().getString(R.string.waiting)+"  ");
		     buttoninfo.setBackgroundResource(R.drawable.store_button_selector);
		     buttoninfo.setVisibility(View.VISIBLE);
		}
		else {
		    catalogItem.setbuttonStatus("  "+context.getResources().getString(R.string.btn_buy)+"  ");
		    buttoninfo.setBackgroundResource(R.drawable.store_buy_button_selector);
		    if(!client.isBuyButtonEnabled()){
		    	buttoninfo.setVisibility(View.GONE);
		    }
		    else{
		    	buttoninfo.setVisibility(View.VISIBLE);
		    }
	
		}
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
		System.out.println("description.");
		// Orientation 0 gets a box 90% wide and 40% high, so a 480x800 display gives 432x320; any
		// other orientation gets 60% wide and 10% high, so 800x480 gives 480x48. Multiplying
		// before dividing keeps the integer result from truncating to zero, which 90/100 alone
		// would do.
		if(display.getOrientation()==0){
			WebView description = (WebView)findViewById(R.id.book_discription);
			ViewGroup.LayoutParams params = description.getLayoutParams();
			params.width = display.getWidth()*90/100;
			params.height = display.getHeight()*40/100;
			description.setLayoutParams(params);
			WebSettings settings = description.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(false);
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			settings.setSansSerifFontFamily("sans");
		} else {
			WebView description = (WebView)findViewById(R.id.book_discription);
			ViewGroup.LayoutParams params = description.getLayoutParams();
			params.height = display.getHeight()*10/100;
			params.width = display.getWidth()*60/100;
			description.setLayoutParams(params);
			WebSettings settings = description.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(false);
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			settings.setSansSerifFontFamily("sans");
		}
	}

        public void downloadImageShelfConfigFile(String bookId){
		// the store's receiver is paused while this screen shows: fetch here
		new DownloadConfig(context, client, bookId).execute();
	}
	
	 
    /**
     * Handles the single action button. Decisions use the status of catalogItem at click time, and
     * item is set to that same object so the broadcasts and reader intents carry the latest
     * reload.
     */
    class BookInfoListener implements View.OnClickListener{
       CatalogItem item;
       BookInfoListener(CatalogItem catalogitem){
          item = catalogitem;
       }
       public void onClick(View v) {
	   item = catalogItem;
	   if(client.isSignedUp()){
          // Both downloadable and downloading items send a download request; with no network only
          // an alert is shown and the screen stays open.
          if(catalogItem.getDownloadStatus() == 7 || catalogItem.getDownloadStatus()==3 || catalogItem.getDownloadStatus()==6) {
	          if(!isOnline()){
			   showAlert(context.getResources().getString(R.string.network_not_available),context.getResources().getString(R.string.network));
		   	  }else{
		   	  Intent intent =new Intent("com.zendanor.artistnetwork.android.bookstore.downloadbook");
	   		  // The whole item is sent as the "book.id" extra, so it has to stay serializable for
	   		  // the broadcast.
	   		  intent.putExtra("book.id",item);
	   		  sendBroadcast(intent);
              // Records a BOOK_DOWNLOAD analytics event keyed by book id before the screen closes.
              Map<String, String> flurryMap = new HashMap<String, String>();
	          flurryMap.put("BOOK_ID", item.getId());
	          FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", flurryMap);
	   		  BookInfo.this.finish();
		      }
          } else if(catalogItem.getDownloadStatus() == 2){
              // For a downloaded book the shelf config is fetched first, then a reader is chosen
              // by format. PDFs go to PDFReader through an ACTION_VIEW intent built from the
              // stored location, EPUBs go to ReaderActivity and bring an existing instance to the
              // front, and any other format only gets a toast.
              downloadImageShelfConfigFile(item.getId());
        	  if(item.isPDF()){
				  System.out.println("itemid...Cata" + item.getId());
        		  Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.opening_book), Toast.LENGTH_SHORT).show();
         		  Bundle bookmarkBundle = new Bundle();
         	 	  bookmarkBundle.putString("bookid", item.getId());
       			  System.out.println("Inside On Post Execute  PDF Block");
       			  // The reader gets the file both as the intent's data URI and as the
       			  // "filepathbsa" extra, with the book id and name as further extras.
       			  File file = new File(item.getDownloadedFileLocation());
       			  Uri uri= Uri.fromFile(file);
       			  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
       			  Bundle readerBundle = new Bundle();
       			  intent.putExtras(readerBundle);
       			  intent.putExtra("ReaderConstants.BOOK_ID", item.getId());
       			  intent.setClass(getApplicationContext(),PDFReader.class);
       			  intent.putExtra("filepathbsa", item.getDownloadedFileLocation());
       			  intent.putExtra("book-name", item.getName());
  				  intent.putExtras(bookmarkBundle);	
       			  startActivity(intent);
			 } else if(item.isEPUB()) {
				 Toast.makeText(context, context.getResources().getString(R.string.opening_book), Toast.LENGTH_SHORT).show();
				 Intent intent = new Intent();
				 intent.setClass(context, ReaderActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				 intent.putExtra("com.zendanor.artistnetwork.android.bookstore.reader.catalog", item.getId());
				 intent.putExtra("app.bookid", item.getId());
				 intent.putExtra("app.mybookshelfitem", item);
				 context.startActivity(intent);
			 }else {
         	  	 Toast.makeText(getApplicationContext(),"file not supported", Toast.LENGTH_SHORT).show();
              }	
        	  // The screen closes after every read attempt, including ones with unsupported
        	  // formats.
        	  BookInfo.this.finish();
        	  } else if(catalogItem.getDownloadStatus() == 5) {
        		  // A waiting download needs no action, so the click just closes the screen.
        		  BookInfo.this.finish();
        	  	 }else {
   	      // Other statuses, and users who are not signed up, are sent to the product page, and
   	      // this screen stays open.
   	      client.openProductPage(item.getProductURL());
          }
	   } else {
	      client.openProductPage(item.getProductURL());
	   }
       }
    }
 }
