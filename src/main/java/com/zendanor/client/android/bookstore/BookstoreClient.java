package com.zendanor.client.android.bookstore;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.download.DownloadImageQueue;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bookstore.webservice.parser.Categories;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.dao.model.ShelfToBookMapping;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used for communication between client and server.
 *
 */

public class BookstoreClient implements ServiceClient{

	/**
	 * @param context
	 */
	private BookstoreClient(Context context){
		this.context = context;
		storage = StorageFactory.getInstance(context).getStorage();
		mSecurity = SecurityProvider.getSecurityModule(context,0);
		mVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		jsonParser = new JSONParser();
		mPublisherUpdatePreferences	= context.getSharedPreferences("pubslisher_date", Context.MODE_PRIVATE);
		init();
		initDownoadDirectory();
	}

	/**
	 * To get the concurrentLinkedQueue Object 
	 * @return
	 */
	@Override
	public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue(){
		return concurrentLinkedQueue;
	}
	
	/**
	 * To get the download lock object 
	 * @return
	 */
	@Override
	public Object getDownloadLock(){
		return downloadLock;
	}
	/**
	 * To get downloaded lock status
	 * @return
	 */
	@Override
	public Boolean getIsDownloadLocked(){
		return isDownloadLocked;
	}
	
	/**
	 * To set the DownloadLock status
	 * @param isDownloadLocked
	 */
	@Override
	public void setIsDownloadLocked(Boolean isDownloadLocked){
		this.isDownloadLocked=isDownloadLocked;
	}
	
	public AuthSettings getAuthSettings(){
		return auth;
	}

	/*
	 * This method used to get the instance of the bookstore client
	 * @paramContext of the application
	 * @return bookstore client object
	 */
	public static ServiceClient getInstance(Context context){
		if(instance==null){
			instance = new BookstoreClient(context);
		}
		return instance;
	}

	@Override
	/**
	 * This method used to update the sttings to data base and application
	 */
	public void updateSettingsDB() {
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		mGooglePreferences.setcpUid("1111");
	}

	public String username;
	@Override
	/**
	 * This method used to initialize the application
	 */
	public void init(){
		if(Logger.isDebugLevel()){
			Logger.debug(getClass(), "init :- Storage");
		}
		try {
			settings = storage.getAllSettings();
		}catch(java.lang.NullPointerException e){
			settings = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(settings==null){
			settings = new HashMap<String, String>();

			try {
				InputStream in = context.getAssets().open("deviceconfig.properties");
				Properties properties = new Properties();
				properties.load(in);
				Set<Object> keys = properties.keySet();

				for(Iterator<Object> iterator = keys.iterator();iterator.hasNext();){
					String key =(String)iterator.next();
					if(Logger.isDebugLevel()){
						Logger.debug(getClass(), "Loading Default Property :key=" + key);
					}
					settings.put(key, properties.getProperty(key));
					if(key.equalsIgnoreCase("display.cp")) {
						mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
						//for GooglePaymentService
						if(properties.getProperty(key).equalsIgnoreCase("false")){
							mGooglePreferences.setCPStatus(false);
						}else{
							mGooglePreferences.setCPStatus(true);
						}
					}
				}

				storage.addSettings(settings);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(!settings.containsKey("display.buy")){
			try {
				InputStream in = context.getAssets().open("deviceconfig.properties");
				Properties properties = new Properties();
				properties.load(in);
				Set<Object> keys = properties.keySet();

				for(Iterator<Object> iterator = keys.iterator();iterator.hasNext();){
					String key =(String)iterator.next();
					if(Logger.isDebugLevel()){
						Logger.debug(getClass(), "Loading Default Property :key=" + key);
					}
					if(key.equalsIgnoreCase("display.buy")){
						settings.put(key, properties.getProperty(key));
						storage.addSetting(key,properties.getProperty(key));
					}
					if(key.equalsIgnoreCase("display.cp")){
						mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
						//for GooglePaymentService
						if(properties.getProperty(key).equalsIgnoreCase("false")){
							mGooglePreferences.setCPStatus(false);
						}else{
							mGooglePreferences.setCPStatus(true);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		String log = settings.get("app.log.level");
		if(log!=null){
			try {
				Logger.setLogLevel(Integer.parseInt(log));
			} catch (Exception e) {
			}
		}
		host = settings.get("server.url");
		apiVersion = settings.get("server.api.version");
		privatekey = settings.get("privatekey");
		loginURL   = settings.get("login.url");
		displayBuyButton=settings.get("display.buy");
		serverURL = host + apiVersion;
		devicelocalId=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		androidDeviceId=devicelocalId;
		locale = settings.get("application.locale");
		if(storage.getCatalogsCount()==0){
			if(Logger.isDebugLevel()){
				Logger.debug(getClass(), "initial FULL SYNC  ");
			}
			// Wait until the first page of the catalogue arrives (or the sync fails); the lock is held
			// from before the start, so a sync that fails at once cannot notify before the wait
			synchronized (lock) {
			new Thread(
					new Runnable(){
						public void run() {
							try {
								doSync(new SyncListener() {
									@Override
									public void sendingItems(int totalcount,int index,String book) {								
									}
									@Override
									public void receivingItems(int totalcount,int index,String book) {
										if(!isFirstPageSynched){
											isFirstPageSynched=true;
											synchronized (lock) {
												lock.notify();
											}
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								synchronized (lock) {
									lock.notify();
								}
							}								
						}
					}
					).start();	
			if(Logger.isDebugLevel()){
				Logger.debug(getClass(), "Fired FULL SYNC   ");
			}
				try {
					lock.wait();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * To initialize the download directory and create temp folder for downloads
	 */
	private void initDownoadDirectory() {

		String dir = Environment.getExternalStorageDirectory() + "/ebooks/";
		File bookDirectory = new File(dir+"tmp");
		if (!bookDirectory.exists()) {
			System.out.println("Directory not found: creating..");
			bookDirectory.mkdirs();
		} else 
			System.out.println("Directory found: ..");

		this.downloadDirectory = dir;
	}

	@Override
	/**
	 *This method used to log the user in
	 */
	public void login(String userName,String password) throws BookstoreException {
		try {
			initDownoadDirectory();
			if(StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)){
				this.username = userName;
				JSONObject object = new JSONObject();
				object.put(LOGIN_PARAMS_DEVICE_ID,devicelocalId);
				object.put(LOGIN_PARAMS_LOCALE, "en");
				object.put(LOGIN_PARAMS_APP_VER,"194REYE032");
				object.put(LOGIN_PARAMS_USERNAME, userName.trim());
				object.put(LOGIN_PARAMS_PASSWORD, AESEncryption.encrypt(password.trim(), privatekey));
				PostRequest request = null;
				if(loginURL!=null && !loginURL.isEmpty()){
					request = new PostRequest(loginURL,object,null);
				}else{
					request = new PostRequest(serverURL + URI_USER_LOGIN,object,null);
				}
				ByteArrayOutputStream out =request.execute();
				if(out!=null){
					auth= jParser.parserLoginResponse(out.toString());
					if(settings.get(AUTH_SETTINGS)==null){
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					} else {
						storage.deleteSetting(AUTH_SETTINGS);
						settings.put(AUTH_SETTINGS,auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					}
					refreshIntent.putExtra("login", true);
					//Adding userId to the google version properties
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					mGooglePreferences.setuId(auth.getuId());

					SharedPreferences settings = context.getSharedPreferences("account",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("UserName", userName);
					editor.commit();

					context.sendBroadcast(loadBookshelfIntent);
					doSync(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BookstoreException(e.getMessage());
		}
	}
	private JSONObject getJSONRequestObject() throws JSONException,BookstoreException{
		JSONObject object = new JSONObject();
		object.put(LOGIN_PARAMS_DEVICE_ID, devicelocalId);
		object.put(LOGIN_PARAMS_LOCALE, local);
		object.put(LOGIN_PARAMS_APP_VER, appVersion);
		object.put("uid", settings.get(AUTH_SETTINGS));
		return object;
	}
	private void debug(String msg){
	}

	@Override
	/**
	 *This method checks user is signed up or not
	 */
	public boolean isSignedUp() {
		return settings.get(AUTH_SETTINGS)!=null;
	}

	@Override
	/**
	 * This method used to logut the user from application
	 */
	public void logout()throws BookstoreException {
		if(deRegister()){
			if(storage.getBackup()!=null){
				storage.getBackup().clear();
			}
			if(basket!=null){
				if(!basket.concurrentQueue.isEmpty()){
					Iterator<String> itr = basket.concurrentQueue.iterator();
					while(itr.hasNext()){
						String bookId = itr.next();
						if(!bookId.contains("_")){
							if(basket.concurrentQueue.peek().equals(bookId)) {
								basket.setStop(true,true);
							}
							basket.concurrentQueue.remove(bookId);
						}
					}
				}
				if(basket.concurrentQueue.isEmpty()){
					if(basket.isRunning())
						basket.setStop(true,true);
				}
			}
			storage.deleteSetting(AUTH_SETTINGS);
			settings.put(AUTH_SETTINGS, null);
			settings.put("app.catlogs.syncanchor",null);
			storage.deleteMyBookshelf(0);
			storage.deleteSetting("app.bookshelf.syncanchor");
			storage.deleteSetting("app.catlogs.syncanchor");
			//Logout deleting all the bookmarks from sqlite database
			deleteAllBookmarkDatabase();
			storage.updateDownloadStatus();
			//delete files
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String uid = mGooglePreferences.getuId();
			deleteFilesInside(Environment.getExternalStorageDirectory() + "/book", uid);
			
			//delete online sync time stamp
			mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK+'@', "0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+'@', "0");
			context.sendBroadcast(refreshIntent);

		}
	}
	
	/**
	 * This method is used to delete all Bookmark database
	 */
	private void deleteAllBookmarkDatabase(){
		System.out.println("Alex : inside delete bookmark");
		BookmarksDAO bookmarksDAO = new BookmarksDAO(context);
		bookmarksDAO.open();
		bookmarksDAO.deleteBookmark();
		bookmarksDAO.close();
	}
	
	/**
	 * This method is used to delete all files and folders by a file path
	 * @param Folder file path as String
	 * @return nothing
	 */
	public static void deleteFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			Runtime runtime = Runtime.getRuntime();
			try {
				// The path is passed as a single argument so spaces cannot split it
				runtime.exec(new String[] {"rm", "-r", path});
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deletes the named entry of a folder, provided it lies inside that folder
	 * @param baseDir folder holding the entry
	 * @param name entry name relative to the folder
	 */
	private static void deleteFilesInside(String baseDir, String name) {
		String path = baseDir + "/" + name;
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base + File.separator)) {
				deleteFiles(path);
			}
		} catch (IOException e) {
		}
	}

	@Override
	/**
	 * This method used to get the list of categories
	 */
	public List<Category> getCategories() {
		return storage.getCategories();
	}

	@Override
	/**
	 * This method used to get the list of sub categories
	 */
	public List<Category> getSubCategories(String pid) {
		return storage.getSubCategories(pid);
	}

	@Override
	/**
	 * This method used to set the host name into local property(server url) 
	 */
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	/**
	 * This method  gets the book web url for the given book
	 */
	public String getBooKWebURL(String name){
		return host+URI_PRODUCT+name;
	}

	//DONT call from main thread
	/**
	 * This method used to synch the books to device this method will be call only call from  back ground thread
	 * @throws BookstoreException
	 * 
	 */
	@Override
	public void doSync(SyncListener listener) throws BookstoreException{
		//CP Updates
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		if(!isSyncInProgress){
			isSyncInProgress = true;
			try{
			String syncURL = serverURL + URI_SYNCCATALOGUE;
			int totalcount = 0;
			int count = 0;
			int startIndex = 0;
			String lastSyncAnchor = settings.get("app.catlogs.syncanchor");
			//Migrating when no last sync anchor is present for Catalog
			if(lastSyncAnchor==null){
				if(mGooglePreferences.getCatalogMigration()){
					startIndex = 0;
					mGooglePreferences.setCatalogsMigration(false);
				}else{
					//Get the number of catalogues
					startIndex = storage.getCatalogsCount();
				}
			}
			String currentAnchor = null;
			do{
				try {
					JSONObject object = new JSONObject();
					object.put("lastUpdated", lastSyncAnchor);
					object.put("startIndex", startIndex);
					object.put("count", PAGE_LIMIT);
					PostRequest request  = new PostRequest(syncURL,object,null);
					ByteArrayOutputStream result = request.execute();
					SyncCatlog catlog = jParser.parserSyncCatalogue(result.toString());
					currentAnchor = catlog.getSyncAnchor();
					if(totalcount<=0){
						totalcount = catlog.getTotalCount();
					}
					List<CatalogItem> books= catlog.getBooklist();
					int received = books.size();
					if(received==0 && startIndex==count){
						break;
					}
					storage.getAllSettings();
					storage.addCatlogBooks(books);
					count += received;
					startIndex = count;
					System.out.println("startIndex********" + startIndex);
					if(listener!=null){
						listener.receivingItems(totalcount, count,"Syncing Catalogue ...");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					throw new BookstoreException("Server Error");
				} catch (PlatformException e) {
					e.printStackTrace();
					throw new BookstoreException("Server Error");
				}
			}while(count!=totalcount);
			if(lastSyncAnchor!=null){			
				storage.updateSetting("app.catlogs.syncanchor",currentAnchor);
			}else{
				storage.addSetting("app.catlogs.syncanchor",currentAnchor);
			}
			settings.put("app.catlogs.syncanchor", currentAnchor);
			if(Logger.isDebugLevel()){
				Logger.debug(getClass()," next Sync Anchor"+currentAnchor);
			}
			doSyncCategories(listener);
			if(isSignedUp()){
				doSyncMybookshelf(listener);
				System.out.println("doSyncMybookshelf()");
			}
			context.sendBroadcast(refreshIntent);
			}finally{
				isSyncInProgress = false;
			}
		}
	}

	static int count = 0;
	private void doSyncCategories(SyncListener listener)throws BookstoreException {
		try {
			System.out.println("Syncing Categories ,,,,,,count==>"+ ++count);
			if(listener!=null){
				listener.receivingItems(0, 0, "Syncing Categories ...");
			}
			String bookselfURl = serverURL + URI_GETCATEGORIES;
			JSONObject json = getJSONRequestObject();
			PostRequest request  = new PostRequest(bookselfURl,json,null);
			ByteArrayOutputStream result = request.execute();
			Categories categories = jParser.parseCategories(result.toString());
			List<Category> cList=categories.getCategories();
			for(Category category : cList){
				storage.deleteCategory(category.getId());
			}
			storage.addCategories(cList);
		}catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}

	private void doSyncMybookshelf(SyncListener listener) throws BookstoreException {
		try {
			if(listener!=null){
				listener.receivingItems(0, 0, "Syncing Mybookshelf ...");
			}
			String bookselfURl = serverURL + URI_MYBOOKSHELF;
			String bookshelfAnchor = null;
			if (storage.getSettings("app.bookshelf.syncanchor") != null)
				bookshelfAnchor = storage.getSettings(
						"app.bookshelf.syncanchor").get(
								"app.bookshelf.syncanchor");
			JSONObject json = getJSONRequestObject();
			if(Logger.isDebugLevel())
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"+bookshelfAnchor);
			if (bookshelfAnchor != null) {
				json.put("lastUpdated", bookshelfAnchor);
			} else if (mGooglePreferences.getBookshelfsMigration()) {
				// Setting the bookshelf migration pref to false for this uid .
				mGooglePreferences.setBookshelfsMigration(false);
			}

			PostRequest request = new PostRequest(bookselfURl, json, null);
			ByteArrayOutputStream result = request.execute();

			Mybookshelf mMybookshelf = jParser.parserMyBookshelf(result.toString());
			String currentBookshelfAnchor = mMybookshelf.getSyncAnchor();
			if(Logger.isDebugLevel())
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"+currentBookshelfAnchor);
			List<ShelfItem> books = mMybookshelf.getBooklist();
			storage.addBookshelfBooks(books);
			if (bookshelfAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor",
						currentBookshelfAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor",
						currentBookshelfAnchor);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}
	}

	@Override
	/**
	 * This method used to add images to insert it to the database 
	 */
	public void addToImageDownloadBasket(ImageDownloadTask task) {
		debug("addToImageDownloadBasket :-"+task.getBookId());
		if(imageBasket == null){
			imageBasket = new DownloadImageQueue(context,storage);
		}
		imageBasket.enqueueItem(task);
		if(!imageBasket.isRunning()){
			Thread downloadImage  = new Thread(imageBasket);
			downloadImage.start();
		}
	}

	public Storage getStorage(){
		return storage;
	}

	@Override
	/**
	 * This method used to add book to bsket
	 * @param book item
	 */
	public void addToDownloadBasket(CatalogItem book) {
		if(basket == null){
			try {
				basket = new DownloadBookQueue(context,storage,getJSONRequestObject(),serverURL+URI_BOOKDOWNLOADURL,downloadDirectory);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (BookstoreException e) {
				e.printStackTrace();
			}
		}
		basket.setUserId(settings);
		basket.enqueueItem(book);
		if(!basket.isRunning()){
			basket.setRunning(true);
			Thread downloadBook  = new Thread(basket,book.getId());
			downloadBook.start();
		}
	}

	/**
	 * This method checks whether the queue is running or not
	 * @return true if queue  is running else otherwise false
	 */
	@Override
	public boolean isrun(){
		return basket!=null? basket.isRunning():false;
	}

	@Override
	/**
	 * This method used to cerate new account
	 */
	public void createNewAccount(String userName, String password)
			throws BookstoreException {
		if(StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)){
			try {
				JSONObject object = getJSONRequestObject();
				object.put("newusername", userName);
				object.put("newpassword",AESEncryption.encrypt(password, privatekey));
				PostRequest request = new PostRequest(serverURL + "/register",object,null);
				ByteArrayOutputStream out =request.execute();
				if(out!=null){
					auth= jParser.parserCreateAccountResponse(out.toString());
					if(settings.get(AUTH_SETTINGS)==null){
						settings.put(AUTH_SETTINGS, auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					} else {
						storage.deleteSetting(AUTH_SETTINGS);
						settings.put(AUTH_SETTINGS,auth.getuId());
						storage.addSetting(AUTH_SETTINGS, auth.getuId());
					}
					GoogleVersionPreferences.getGoogleAppVersion(context).setuId(auth.getuId());
					new Thread(
							new Runnable() {
								public void run() {
									try {
										doSync(null);
									} catch (BookstoreException e) {
										e.printStackTrace();
									}

								}
							}
							).start();
					return;
				}
			} catch (Exception e) {
				throw new BookstoreException(e.getMessage());
			}
		}

		throw new NullPointerException("UserName and password should not be null");
	}
	@Override
	/**
	 * This method used to get the all catalogue count
	 */
	public int getCatalogsCount() {
		return storage.getCatalogsCount();
	}
	/**
	 * This method used to get the all catalogue count with sort type and category filter
	 * @param sortType
	 * @param keyword
	 * @param categoryFilter
	 * @return category count(int)
	 */
	@Override
	public int getCategoryCount(int sortType,String keyword,String categoryFilter) {
		return storage.getCategoryCount(sortType,keyword,categoryFilter);
	}
	/**
	 * This method used to get the books with offset,limit,sort type and category filter
	 * @param offset
	 * @param limit
	 * @param sortType-> Product(0) Category(1) Author(2)
	 * @param keyword
	 * @param categoryFilter
	 * @return catalog item
	 */
	@Override
	public List<CatalogItem> getCatalogs(int offset, int limit,int sortType,String keyword,String categoryFilter) {
		return storage.getCatalogBooks(offset, limit,sortType,keyword,categoryFilter);
	}
	/**
	 * This method used to get my bookself items
	 * @param offset
	 * @param limit
	 * @param sortBy-->Title(0) Category(1) Author(2)
	 * @param keyword
	 * @param filter
	 * @return Shelf item
	 */
	@Override
	public List<ShelfItem> getBookselfItems(int offset, int limit,int sortBy,String keyword,String filter) {
		return storage.getBookselfItems(  offset,   limit,  sortBy, keyword, filter);
	}
	@Override
	/**
	 * This method used to get my bookself items count
	 */
	public int getBookselfItemsCount() {
		return storage.getBookselfItemsCount();
	}
	@Override
	public CatalogItem getCatalogBook(String id) {
		return storage.getCatalogBook(id);
	}
	/**
	 * This method used to delete the given books
	 */
	@Override
	public void deleteBook(List<ShelfItem> list) {
		if(list!=null){
			for(ShelfItem item:list){
				// 7: download status "removed"
				storage.updateDownloadStatus(item.getId(), 7, 0,null);
				if(item.getDownloadedFileLocation()!=null){
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					String uid="";
					// ids containing "_" are stored under the CP user id
					if(!item.getId().contains("_"))
					{
						uid=mGooglePreferences.getuId();
					}else
					{
						uid=mGooglePreferences.getcpUid();
					}
					deleteFilesInside(Environment.getExternalStorageDirectory() + "/book/" + uid, item.getId());
				}
			}
			context.sendBroadcast(refreshIntent);
		}
	}
	/**
	 * This method used to deleting the book
	 */
	@Override
	public void deleteBook(String itemId, String downloadedFileLocation,boolean isStopped) {
		storage.updateDownloadStatus(itemId, 7, 0,null);
		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		if(isStopped){
			deleteFilesInside(Environment.getExternalStorageDirectory() + "/ebooks", itemId + ".tmp");
		}
		else if(!itemId.contains("_"))
		{
			deleteFiles(downloadedFileLocation);
		}else
		{
			deleteBookFromBooksTable(itemId);
			deleteFiles(downloadedFileLocation);
		}	
		String uid;
		if(!itemId.contains("_"))
		{
			uid=mGooglePreferences.getuId();
		}else
		{
			uid=mGooglePreferences.getcpUid();
		}
		deleteFilesInside(Environment.getExternalStorageDirectory() + "/book/" + uid, itemId);
		//delete bookmark database
		deleteIndividualBookmarkDatabase(itemId);
		context.sendBroadcast(refreshIntent);

		//delete image shelf
		deleteImageShelf(itemId);
	}
	
	/**
	 * This method is used to delete downloaded book mark database individually
	 * @param book id
	 */
	private void deleteIndividualBookmarkDatabase(String itemId){
		BookmarksDAO bookmarksDAO = new BookmarksDAO(context);
		bookmarksDAO.open();
		bookmarksDAO.deleteBookmark(itemId);
		bookmarksDAO.close();
	}

	/**
	 * This method used to get the book from my bookself
	 * @param ID of the book item
	 * @return Shelf item
	 */
	@Override
	public ShelfItem getShelfItem(String id) {		
		return storage.getBookshelfItem(id);
	}
	@Override
	/**
	 * This method used to get the application context
	 */
	public Context getContext() {
		return context;
	}
	@Override
	/**
	 * This method used to get the book cache location
	 */
	public String getBooksCacheDirectory() {
		return DEFAULT_PATH;
	}
	@Override
	/**
	 * This method used to get download basket itrms
	 */
	public DownloadBookQueue getDownloadBasket() {
		return basket;
	}
	@Override
	/**
	 * This method used to get the my shelf category count
	 */
	public int getShelfCategoryCount(int sortType, String keyword,
			String categoryFilter) {
		return storage.getShelfCategoryCount(sortType, keyword, categoryFilter);
	}
	/**
	 * This method used to get backup
	 * @return Shelf item
	 */
	@Override
	public List<ShelfItem> getBackup() {
		return storage.getBackup();
	}
	@Override
	/**
	 * This method used to get setting
	 * @return
	 */
	public Map<String, String> getSetting() {
		return settings;
	}
	/**
	 * This method  is used to DeRegister the user
	 * @return boolean {true or false}
	 * @throws BookstoreException
	 */
	@Override
	public boolean deRegister() throws BookstoreException{
		try {
			PostRequest request = new PostRequest(serverURL+URI_DEREGISTER,getJSONRequestObject(),null);
			ByteArrayOutputStream out = request.execute();
			boolean deResister = jParser.parseDeregisterResponse(out.toString());
			System.out.println("deResister=>"+deResister);
			return deResister;
		} catch(Exception e){
			throw new BookstoreException(e.getMessage());
		}
	}
	
	/**
	 * This method will used to get new timestamp
	 * @param book id
	 * @return boolean 
	 */
	
	@Override
	public boolean checkIfFileGotUpdated(String bookId) {
		
		long serverTimeStamp=getServerStamp(bookId);
		long localTimeStamp=getLastUpdatedTimestampFromDB(bookId);
		Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from serverTimeStamp:"+serverTimeStamp);
		Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from localTimeStamp"+localTimeStamp);
		
		if(serverTimeStamp<=0)
			return false;
		
		if(serverTimeStamp!=localTimeStamp)
		{		
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * This method will return the server time stamp for the config file
	 * @param book id
	 * @return server time stamp (long)
	 */
	@Override
	public long getServerStamp(String bookId)
	{
		long serverTimeStamp=0;
		try {
			
			HttpURLConnection conn=getServerConnection(bookId);
			serverTimeStamp = conn.getLastModified();
			disconnectServerConnection(conn);
		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return serverTimeStamp;
	}
	
	/**
	 * To get the timestamp from sql lite DB table
	 * @param server url
	 * @return time stamp
	 */
	long getLastUpdatedTimestampFromDB(String bookId)
	{
		
		Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from getLastUpdatedDate has been called");
		return storage.getLastUpdatedDate(bookId);
		
	}
	/**
	 * To disconnectServerConnection
	 * @param HttpURLConnection object
	 * @return nothing
	 */
	void disconnectServerConnection(HttpURLConnection conn)
	{
		conn.disconnect();
	}
	/**
	 * To create a URL connection
	 * @param serverURL
	 * @return HttpURLConnection object
	 */
	HttpURLConnection getServerConnection(String bookId) throws MalformedURLException,IOException 
	{
		HttpURLConnection conn=null;
		conn = (HttpURLConnection) new URL(getDownloadUrl(bookId))
		.openConnection();

		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("GET");
		conn.setConnectTimeout(8000);
		conn.connect();
		
		return conn;
	}
	
	/**
	 * To get the URL
	 * @return URL
	 */
	String getDownloadUrl(String bookId) 
	{
		return getServerUrl() + File.separator+bookId+FILE_EXTENTION_ON_SERVER;
	}

	/**
	 * To get the server url
	 * @return url
	 */
	String getServerUrl() 
	{
		String url = settings.get("imageshelf.url");
		return url != null ? url : "http://content.example/contents/imageshelf/xml";
	}

	/**
	 * To get download directory
	 * @param file or directory path 
	 * @return File Directory Path
	 */
	String getDownloadDirectory(){
		return Environment.getExternalStorageDirectory()+"/ebooks";
	}
	
	/**
	 * To create a file for configuration file and download
	 * @param BookId as String
	 * @return nothing
	 */
	@Override
	public void DownloadConfigurationFile(String bookId) throws Exception{



		FileOutputStream fout = null;
		String tmpfile = null;
		BufferedInputStream bis = null;
		File f;
		int total, progress_temp;
		progress_temp = total = 0;

		try{

			String bookname = bookId;
			bookname = bookname.replace(":", "");
			bookname = bookname.replace("/", "");
			tmpfile = getDownloadDirectory()+"/"+bookname+".tmp";
			f = new File(tmpfile);

			HttpURLConnection conn = getServerConnection(bookId);
			int contentLength = conn.getContentLength();

			try {
				fout = new FileOutputStream(tmpfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from FileNotFoundException block");
			}

			InputStream is = conn.getInputStream();
			bis = new BufferedInputStream(is, CHUNK_SIZE);

			byte data[] = new byte[CHUNK_SIZE];
			long downloaded = 0;
			int count;

			while ((count = bis.read(data, 0, CHUNK_SIZE)) > 0) {
				downloaded += count;
				Log.d(TAG_DOWNLOAD_CONFIG_FILE,"progress****="+(int) (downloaded * 100 / contentLength));
				fout.write(data, 0, count);				
				progress_temp = (int) (downloaded * 100 / contentLength);			
				if (progress_temp % 1 == 0) {
					if (total != progress_temp) {
						total = progress_temp;
						Log.e("JSONTransportClient", "total = " + total);
					}
				}				            
			}	

			fout.flush();
			fout.close();
			bis.close();

			//rename file only at success case
			if(progress_temp==100 || contentLength<0)
			{
				f = new File(tmpfile);
				Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from "+getUnzippedLocation()+File.separator+"AAO");
				boolean isDirectoryCreated=createDirectoryIfNotExists(getUnzippedLocation()+File.separator+"AAO"+File.separator+bookId);
				if(!isDirectoryCreated)throw new Exception("Unable to create directory on SD Card");
				File newFile=new File(getConfigFileName(bookId));
				Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from permission"+newFile.canWrite());
				Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from permission granted"+newFile.setWritable(true));
				Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from renamed"+f.renameTo(newFile));
			}			


		}
		catch(Exception e){
			e.printStackTrace();
			Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from generic exception block");
			throw e;
		} finally{

			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {        	 
				e.printStackTrace();
			}

			try{
				fout.flush();
				fout.close();
				bis.close();	
			}
			catch(Exception fe){}
		}		
	}

	private static final int CHUNK_SIZE      = 8192;

	/**
	 * To close file stream
	 * @return nothing
	 */
	@Override
	public void closeConfigFileStream(){

		try {
			if(bis!=null && bis.available()>0){
				bis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * To get stream for configuration file
	 * @param BookId as String
	 * @return InputStream
	 */
	@Override
	public InputStream getConfigurationStream(String bookId) throws Exception{

		HttpURLConnection conn = getServerConnection(bookId);
		InputStream is = conn.getInputStream();
		bis = new BufferedInputStream(is, CHUNK_SIZE);

		return bis;
	}
	/**
	 * To get Unzipped File Location
	 * @return File System Path
	 */
	String getUnzippedLocation()
	{
		return Environment.getExternalStorageDirectory()+File.separator+"testbooks";
	}
	/**
	 * To get Configuration File name
	 * @return File System Path
	 */
	@Override
	public String  getConfigFileName(String bookId)
	{
		return getUnzippedLocation()+File.separator+"AAO"+File.separator+bookId+File.separator + "config.xml";
	}
	
	/**
	 * To create a directory if does not exist in file system
	 * @param directory Path
	 * @return boolean value
	 */
	
	boolean createDirectoryIfNotExists(String directoryPath)
	{
		boolean isDirectoryCreated=true;
		File tempDir = new File(directoryPath);
		if(!tempDir.exists())
		{
			    if( tempDir.mkdirs() || tempDir.isDirectory() ) 
			    {
			    	Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from creating directorytrue");
			    } else 
			    {
			    	Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from creating directoryfalse");
			        isDirectoryCreated=false;
			    } 
		}
		return isDirectoryCreated;
	}

	/**
	 * To get image list for image shelft
	 * @param BookId as String
	 * @param Content Provider Operations 
	 * @return list of image shelf
	 */
	@Override
	public int addImageShelf(ArrayList<ContentProviderOperation> operations) 
	{		
		return storage.addImageShelf(operations);
	}

	/**
	 *@param BookId
	 *@return List
	 */
	@Override
	public List<String> getChapterListForImageShelf(String bookId)
	{
		return storage.getChapterListForImageShelf(bookId);
	}

	/**
	 *@param BookId
	 *@param chapterId
	 */
	@Override
	public List<String> getImageListOfChapterForImageShelf(String bookId,String chapterId)
	{
		return storage.getImageListOfChapterForImageShelf(bookId, chapterId);
	}

	/**
	 *@param BookId
	 */
	@Override
	public int deleteImageShelf(String bookId)
	{
		int count= storage.deleteImageShelf(bookId);
		Log.i(TAG_DOWNLOAD_CONFIG_FILE,"from deleteImageShelf"+count);
		return count;
	}

	/**
	 *@param BookId
	 */
	@Override
	public String getImageDescription(String bookId,String imageId)
	{
		return storage.getImageDescription(bookId, imageId);
	}

	/**
	 * To get Image List Of Chapter from image shelf
	 * @param book id as String
	 * @param chapter id
	 * @return list image shelf
	 */
	@Override
	public List<ImageShelfVO> getImageListOfChapter(String bookId,
			String chapterId) {
		return storage.getImageListOfChapter(bookId, chapterId);
	}
	/**
	 * To reset catalog using download status
	 * @return nothing
	 */
	@Override
	public void resetCatalog() {
		storage.updateDownloadStatus();
	}

	/**
	 * To get row from book table
	 * @param book id as String
	 * @return Shelf item
	 */
	@Override
	public ShelfItem getBookItemFromBooksTable(String bookId) {
		return storage.getBookshelfItem(bookId);
	}

	/**
	 * To update the Bookmark into epub selection table in data base.
	 * @param epub selection Item Object
	 * @return count 
	 */
	@Override
	public int updateEpubSelection(EpubSelectionItem epubSelectionItem) {
		return storage.updateEpubSelection(epubSelectionItem);
	}

	/**
	 * To delete epub selection by Id.
	 * @param selection Id
	 * @return count
	 */
	@Override
	public int deleteEpubSelection(Integer selectionId) {
		return storage.deleteEpubSelection(selectionId);
	}

	/**
	 * To get all the selected epubs from database for particular books
	 * @param book id as String
	 * @param Book mask id 
	 * @return epub selection item List message 
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,int selectionType) {
		return storage.getAllEpubSelectionsForBook(bookId, selectionType);
	}
	@Override
	public void updateBookReadCount(ShelfItem bookItem) {
		int previousCount=bookItem.getReadCount();
		bookItem.setReadCount(previousCount+1);
		storage.updateBookshelfBook(bookItem);

	}
	@Override
	public void updateBookLastViewedDate(ShelfItem item) {
		Calendar now=Calendar.getInstance();
		now.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date currentDate=now.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		String dateString=sdf.format(currentDate);
		item.setLastReadDate(dateString);
		storage.updateBookshelfBook(item);

	}

	/**
	 * To delete the book from books table 
	 * @param book id as String
	 * * @return count
	 */
	@Override
	public int deleteBookFromBooksTable(String bookId) {
		return storage.deleteBookFromBooksTable(bookId);
	}

	/**
	 * Is bookmark exist
	 * @param Book id String
	 * @param opf id String
	 * @param page as String
	 * @return booklet item 
	 */
	@Override
	public EpubSelectionItem isBookmarkExist(String bookId, String opfId,
			String page, int selectionType) {
		return storage.isBookmarkExist(bookId, opfId, page, selectionType);
	}
	
	@Override
	public int addEpubSelection(EpubSelectionItem epubSelectionItem) {
		return storage.addEpubSelection(epubSelectionItem);
	}

	/**
	 * To get row from book table
	 * @param Selection Id  as String
	 * @return Epub selection item
	 */
	@Override
	public EpubSelectionItem getEpubSelectionItemfromTable(Integer selectionId) {
		return storage.getEpubSelectionItemfromTable(selectionId);
	}

	/**
	 * To get all the lists of all notes and highlights and side notes
	 * @param Book id as String
	 * @return  Epub selection item list
	 */

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		return storage.getAllEpubNotesAndHighlights(bookId);
	}

	/**
	 * To get all the lists of all Bookmaks,notes,highlights and side notes
	 * @param Book id as String
	 * @return Epub selection item list
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		return storage.getAllEpubSelectionsForBook(bookId);
	}
	/**
	 * To get all the lists of all Bookmaks,notes,highlights and side notes
	 * @param Book id as String
	 * @param Opf id as String
	 * @return Epub selection item List message
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,String opfId) {
		return storage.getAllEpubNotesAndHighlights(bookId,opfId);
	}
	/**
	 * To add epub selection via sync.
	 * @param Epub selection item list
	 * @return content provider result array
	 */
	@Override
	public ContentProviderResult[] addEpubSelectionsViaSync(
			List<EpubSelectionItem> epubSelectionItems) {
		return storage.addEpubSelectionsViaSync(epubSelectionItems);
	}

	/**
	 * To delete epub selection via sync.
	 * @param Epub selection item list
	 * @return count
	 */
	@Override
	public int deleteEpubSelectionViaSync(
			List<EpubSelectionItem> epubSelectionItems) {
		return storage.deleteEpubSelectionViaSync(epubSelectionItems);
	}

	/**
	 * To update all the selections based on the book id
	 * @param Epub selection item list
	 * @return count
	 */
	@Override
	public int updateEpubSelectionViaSync(
			List<EpubSelectionItem> epubSelectionItems) {
		return storage.updateEpubSelectionViaSync(epubSelectionItems);
	}
	/**
	 * To update all the epub selection. 
	 * @param Epub selection item list
	 * @return count 
	 */
	@Override
	public int updateEpubSelections(List<EpubSelectionItem> epubSelectionItems) {
		return storage.updateEpubSelections(epubSelectionItems);
	}

	/**
	 * To get Epub item for query search
	 * @param Book id as String
	 * @param Selection value
	 * @return Epub selection item
	 */
	@Override
	public EpubSelectionItem getEpubItemfromTableForSync(
			EpubSelectionItem epubSelectionItems, int selectionType) {
		return storage.getEpubItemfromTableForSync(epubSelectionItems, selectionType);
	}
	/**
	 * To get list of all Bookmarks,notes ,Highlights and side notes
	 * @param Book id as String 
	 * @param opf id
	 * @return Epub selection item List message
	 */
	@Override
	public List<EpubSelectionItem> getSelectionList(String itemId,
			String opfId, int selectionType) {

		List<EpubSelectionItem> selectionItemList=getAllEpubSelectionsForBook(itemId, selectionType);
		List<EpubSelectionItem> returnList = new ArrayList<EpubSelectionItem>();
		if(selectionItemList.size()>0){
			for(EpubSelectionItem selectionItem:selectionItemList){
				if(selectionItem.getOpfId().equalsIgnoreCase(opfId))
				{
					returnList.add(selectionItem);
				}
			}
		}
		if (returnList.size() <= 0)
			returnList = null;
		return returnList;


	}
	/**
	 * To get all the Bookmarks 
	 * @param selection type as integer(boolean)
	 * @return Epub selection item List message
	 */
	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		return storage.getAllEpubBookmarks(bookId);
	}
	/**
	 * To get sync online highlights
	 * @return Epub selection item
	 * @throws interface doc
	 */
	@Override
	public List<EpubSelectionItem> syncOnlineHighlights() throws BookstoreException {
		JSONObject jsonRequest = createEpubOnlineJsonRequest(SelectionType.ONLINE_HIGHLITES);

			PostRequest request = new PostRequest(host+URI_SYNC_ONLINE_HIGHLITES,jsonRequest,null);
		try {

			ByteArrayOutputStream out = request.execute();
			jsonParser.parseHighlightsJsonResponse(out.toString(), false, this);
			mVersionPreferences.setOnlineHilitesTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+'@',EpubSelectionMapping.getOnlineHighlightTimestamp());


		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * To get sync on line bookmarks
	 * @return Epub selection item 
	 * @throws interface doc
	 */

	@Override
	public void syncOnlineBookMarks() throws BookstoreException {
		JSONObject jsonRequest = createEpubOnlineJsonRequest(SelectionType.ONLINE_BOOKMARK);

			PostRequest request = new PostRequest(host+URI_SYNC_ONLINE_BOOKMARKS,jsonRequest,null);
		try {
			ByteArrayOutputStream out = request.execute();
			jsonParser.parseEpubBookmarkJsonResponse(out.toString(), false, this);
            mVersionPreferences.setOnlineBookmarkTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_BOOKMARK+'@',EpubSelectionMapping.getOnlineBookmarksTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}
	}
	/**
	 * To create JSON request method
	 * @param SelectionType
	 */
	private JSONObject createEpubOnlineJsonRequest(SelectionType selectionType) throws BookstoreException {
		JSONObject jsonRequest = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonRequest.put(SYNC_PARAM_API_KEY,IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
			jsonRequest.put(PARAM_USERID,mGooglePreferences.getuId());
			jsonRequest.put(SYNC_PARAM_LAST_SYNC,getTimeStamp(selectionType));
		} catch (JSONException jse) {
			jse.printStackTrace();
			throw new BookstoreException(jse.getMessage());
		}

		return jsonRequest;
	}
	/**
	 * To get time stamp
	 * @param selection type
	 * @return time stamp String value
	 */
	private String getTimeStamp(SelectionType selectionType) {
		
		String timestamp = null;
		switch (selectionType) {
		case OFFLINE_BOOKMARK:
		case ONLINE_BOOKMARK:
			timestamp = mVersionPreferences.getOnlineBookmarkTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_BOOKMARK+'@');
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;
		case OFFLINE_HIGHLITES:
		case ONLINE_HIGHLITES:
			timestamp = mVersionPreferences.getOnlineHilitesTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+'@');
			Logger.debug(getClass(), "Time stamp value is "+timestamp);
			break;
		}
		return timestamp;
	}
	
	/**
	 * To sync off line bookmarks
	 * @throws interface doc 
	 */
	@Override
	public void syncOfflineBookMarks(ShelfItem item) throws BookstoreException {
		JSONObject jsonRequest = createOfflineBookMarkJsonRequest(item,SelectionType.OFFLINE_BOOKMARK);

		if( !isBookmarkEmptyRequest)
		{
			PostRequest request = new PostRequest(host+URI_SYNC_OFFLINE_BOOKMARKS,jsonRequest,null);
			try {
				ByteArrayOutputStream out = request.execute();
				jsonParser.parseEpubBookmarkJsonResponse(out.toString(), true,this);
				mVersionPreferences.setOnlineBookmarkTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_BOOKMARK+'@',EpubSelectionMapping.getOnlineBookmarksTimestamp());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}else
		{
			Logger.debug(getClass(), "syncOfflineBookmarks:: Request is empty please check");
		}
	}
	/**
	 * To sync off line highlights
	 * @throws interface doc
	 */

	@Override
	public void syncOfflineHighlights(ShelfItem item) throws BookstoreException {
		JSONObject jsonRequest = createOfflineHighlightJsonRequest(item,SelectionType.OFFLINE_HIGHLITES);
		if( !isHighlightEmptyRequest)
		{
			PostRequest request = new PostRequest(host+URI_SYNC_OFFLINE_HIGHLITES,jsonRequest,null);
			try {
				ByteArrayOutputStream out = request.execute();
				jsonParser.parseHighlightsJsonResponse(out.toString(), true, this);
				mVersionPreferences.setOnlineHilitesTimestamp(BookstoreClient.ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES+'@',EpubSelectionMapping.getOnlineHighlightTimestamp());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (PlatformException e) {
				e.printStackTrace();
			}
		}else
		{
			Logger.debug(getClass(), "syncOfflineHighlights:: Request is empty please check");
		}
	}
	/**
	 * To create offline bookmarksJson request
	 * @param selectionType
	 */
	private JSONObject createOfflineBookMarkJsonRequest(ShelfItem item,SelectionType selectionType) throws BookstoreException{
		JSONObject jsonRequest = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonRequest.put(SYNC_PARAM_API_KEY,IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
			jsonRequest.put(PARAM_USERID,mGooglePreferences.getuId());
			jsonRequest.put(SYNC_PARAM_DEVICE_ID,androidDeviceId);
			jsonRequest.put(SYNC_PARAM_LAST_SYNC,getTimeStamp(selectionType));
			jsonRequest.put(SYNC_PARAM_DEV_ID,"3");
			jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
			jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
			jsonRequest.put(SYNC_PARAM_BOOKMARKS, createBookMarkRequest(item));
		} catch (JSONException jse) {
			jse.printStackTrace();
			throw new BookstoreException(jse.getMessage());
		}

		return jsonRequest;
	}
	/**
	 * To create offine highlight json request
	 * @param
	 */
	private JSONObject createOfflineHighlightJsonRequest(ShelfItem item,SelectionType selectionType)throws BookstoreException {
		JSONObject jsonRequest = new JSONObject();
		try {
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			jsonRequest.put(SYNC_PARAM_API_KEY,IWebService.ipc_Constants.get(SYNC_PARAM_API_KEY));
			jsonRequest.put(PARAM_USERID,mGooglePreferences.getuId());
			jsonRequest.put(SYNC_PARAM_DEVICE_ID,androidDeviceId);
			jsonRequest.put(SYNC_PARAM_LAST_SYNC,getTimeStamp(selectionType));
			jsonRequest.put(SYNC_PARAM_DEV_ID,"3");
			jsonRequest.put(LOGIN_PARAMS_LOCALE, locale);
			jsonRequest.put(LOGIN_PARAMS_APP_VER, appVersion);
			jsonRequest.put(SYNC_PARAM_HIGHLIGHTS, createHighlightRequest(item));
		} catch (JSONException jse) {
			jse.printStackTrace();
			throw new BookstoreException(jse.getMessage());
		}

		return jsonRequest;
        
	}
	
	/**
	 * To create json request for offline bookmarks
	 * @param item
	 */
	private JSONObject createBookMarkRequest(ShelfItem item) throws JSONException {
		List<EpubSelectionItem> epubItems = getAllEpubBookmarks(item.getId());
		JSONObject bookmarksJson = new JSONObject();
		isBookmarkEmptyRequest = false;
		JSONArray insertArray = new JSONArray();
		JSONArray updateArray = new JSONArray();
		JSONArray deleteArray = new JSONArray();
		for(int i=0; epubItems!=null &&  i< epubItems.size() ;i++)
		{
			JSONObject bookmarkObj = new JSONObject();
			EpubSelectionItem epubItem = epubItems.get(i);
			// Insert records which are not synced.
			if(epubItem.getServerId()==0)
			{
				bookmarkObj.put("damsId",epubItem.getBookId());
				bookmarkObj.put("serverId",epubItem.getServerId());
				bookmarkObj.put("actBookmark", epubItem.getSelectionRange());
				bookmarkObj.put("opfId",epubItem.getOpfId());
				bookmarkObj.put("offlineId",Integer.toString(epubItem.getSelectionId()));
				bookmarkObj.put("origin", "OFFLINE");
				bookmarkObj.put("createdDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("modifiedDate", null);
				bookmarkObj.put("selectionTitle",epubItem.getSelectionDisplayTitle());
				insertArray.put(bookmarkObj);
			}
			// Update the records which are synced but modified at device
			else if(epubItem.getServerId()>0 && epubItem.getUpdated()==false && epubItem.getStatus()==1)
			{
				bookmarkObj.put("opfId", epubItem.getOpfId());
				bookmarkObj.put("damsId", epubItem.getBookId());
				bookmarkObj.put("actBookmark", epubItem.getSelectionRange());
				bookmarkObj.put("serverId", epubItem.getServerId());
				bookmarkObj.put("createdDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("offlineId", Integer.toString(epubItem.getSelectionId()));
				bookmarkObj.put("modifiedDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("selectionTitle", epubItem.getSelectionDisplayTitle());
				bookmarkObj.put("status", "1");
				bookmarkObj.put("path", "DEVICE");
				updateArray.put(bookmarkObj);
			}
			// Delete the records if it is deleted from device.
			else if(epubItem.getStatus()==0 && epubItem.getServerId()>0)
			{
				bookmarkObj.put("serverId", Integer.toString(epubItem.getServerId()));
				bookmarkObj.put("damsId", epubItem.getBookId());
				deleteArray.put(bookmarkObj);
			}
		}
		bookmarksJson.put(SYNC_PARAM_INSERT_BOOKMARK, insertArray);
		bookmarksJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
		bookmarksJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);
		
		/*check bookmark json array size*/
		
		if(insertArray.length()==0 && updateArray.length()==0 && deleteArray.length()==0)
			isBookmarkEmptyRequest = true;
		else
			isBookmarkEmptyRequest = false;
		return bookmarksJson;
	}
	/**
	 * To create json request for offline highlights
	 * @param ShelfItem
	 */
	private JSONObject createHighlightRequest(ShelfItem item) throws JSONException
	{
		List<EpubSelectionItem> epubItems = getAllEpubNotesAndHighlights(item.getId());
		isHighlightEmptyRequest = false;
		JSONObject bookmarksJson = new JSONObject();
		JSONArray insertArray = new JSONArray();
		JSONArray updateArray = new JSONArray();
		JSONArray deleteArray = new JSONArray();
		for(int i=0; epubItems!=null && i< epubItems.size() ;i++)
		{
			JSONObject bookmarkObj = new JSONObject();
			EpubSelectionItem epubItem = epubItems.get(i);
			// Insert records which are not synced
			if(epubItem.getServerId()==0)
			{
				bookmarkObj.put("damsId",epubItem.getBookId());
				bookmarkObj.put("serverId",epubItem.getServerId());
				bookmarkObj.put("highlightValue", epubItem.getSelectionRange());
				bookmarkObj.put("highlightText", epubItem.getSelectionDisplayText());
				bookmarkObj.put(EpubSelectionMapping.COLOR_CODE, epubItem.getSelectionColor());
				bookmarkObj.put("opfId",epubItem.getOpfId());
				bookmarkObj.put("offlineId",Integer.toString(epubItem.getSelectionId()));
				bookmarkObj.put("origin", "OFFLINE");
				bookmarkObj.put("createdDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("modifiedDate", null);
				bookmarkObj.put("selectionTitle",epubItem.getSelectionDisplayTitle());

				if(epubItem.getSelectionType()==1)
					bookmarkObj.put("type", "H");
				else if(epubItem.getSelectionType()==2){
					bookmarkObj.put("type", "N");
					bookmarkObj.put("noteText", epubItem.getSelectionNotes());
				}
				else
					bookmarkObj.put("type", "SB");

				insertArray.put(bookmarkObj);
			}
			// Update records which are synced and modified
			else if(epubItem.getServerId()>0 && epubItem.getUpdated()==false && epubItem.getStatus()==1)
			{

				bookmarkObj.put("opfId", epubItem.getOpfId());

				bookmarkObj.put("damsId", epubItem.getBookId());
				bookmarkObj.put("highlightValue", epubItem.getSelectionRange());
				bookmarkObj.put("highlightText", epubItem.getSelectionDisplayText());				
				bookmarkObj.put("serverId", epubItem.getServerId());
				bookmarkObj.put(EpubSelectionMapping.COLOR_CODE, epubItem.getSelectionColor());

				bookmarkObj.put("createdDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("offlineId", Integer.toString(epubItem.getSelectionId()));

				if(epubItem.getSelectionType()==1)
					bookmarkObj.put("type", "H");
				else if(epubItem.getSelectionType()==2){
					bookmarkObj.put("type", "N");
					bookmarkObj.put("noteText", epubItem.getSelectionNotes());
				}
				else
					bookmarkObj.put("type", "SB");

				bookmarkObj.put("modifiedDate", epubItem.getSelectionCreationDate());
				bookmarkObj.put("status", "1");
				bookmarkObj.put("path", "DEVICE");
				updateArray.put(bookmarkObj);
			}
			// Delete the records if it is deleted from device
			else if(epubItem.getStatus()==0 && epubItem.getServerId()>0)
			{
				bookmarkObj.put("serverId", Integer.toString(epubItem.getServerId()));
				bookmarkObj.put("damsId", epubItem.getBookId());
				deleteArray.put(bookmarkObj);
			}
		}

		bookmarksJson.put(SYNC_PARAM_INSERT_BOOKMARK, insertArray);
		bookmarksJson.put(SYNC_PARAM_UPDATE_BOOKMARK, updateArray);
		bookmarksJson.put(SYNC_PARAM_DELETE_BOOKMARK, deleteArray);

		/*check bookmark json array size*/
		if(insertArray.length()==0 && updateArray.length()==0 && deleteArray.length()==0)
			isHighlightEmptyRequest = true;
		else
			isHighlightEmptyRequest = false;
		return bookmarksJson;
	}



	/**
	 * Sync offline services 
	 */
	@Override
	public void syncOfflineServices(ShelfItem item) {
		synchronized (this) {
			SyncOfflineBookmarkAndHighlightsThread syncThread=new SyncOfflineBookmarkAndHighlightsThread(item);
			syncThread.start();
		}

	}
	/**
	 * To get all book marks for epub
	 * @param
	 */
	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String itemId,
			String opfId) {
		return storage.getAllBookMarksForEpub(itemId, opfId);
	}

	/**
	 * To get last read position
	 * @param itemId
	 * @return EpubSelectionItem
	 */
	@Override
	public EpubSelectionItem getLastReadSyncPage(String itemId) {
		return storage.getLastReadSyncPage(itemId);
	}

	/**
	 * Sync offline bookmarks and highlights Thread class
	 *
	 */
	public class SyncOfflineBookmarkAndHighlightsThread extends Thread
	{
		ShelfItem item;
		public SyncOfflineBookmarkAndHighlightsThread(ShelfItem item)
		{
			this.item = item;
		}
		@Override
		public void run()
		{
			try
			{
				syncOnlineBookMarks();
				syncOfflineBookMarks(item);
				syncOnlineHighlights();
				syncOfflineHighlights(item);
			}
			catch (BookstoreException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * To get buy card url
	 * @param url
	 */
	@Override
	public void openProductPage(String url)
	{

		String productURL = url;
		if(!productURL.startsWith("http://") && !productURL.startsWith("https://"))
			productURL = "http://" + productURL;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(productURL));
		context.startActivity(browserIntent);


	}
	/**
	 * To check Is Buy button Enabled
	 */
	@Override
	public boolean isBuyButtonEnabled() 
	{
		return displayBuyButton!=null?displayBuyButton.contains("true"):false;
	}
	
	/**
	 * This method is used to get SharedPreference and updated preference
	 */
	@Override
	public void setLatestsyncAnchor(boolean isMigrated){
		mPublisherUpdatePreferences.edit().putBoolean("publisher_update", isMigrated).commit();
	}

	/**
	 * This method is used to get new publisher Update preference
	 */
	@Override
	public boolean getPublisherUpdated() {
		return mPublisherUpdatePreferences.getBoolean("publisher_update", false);
	}
	/**
	 * To get row from book table
	 * @param book id  as String
	 * @return Shelf item
	 */
	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId) {
		return storage.getBookshelfItemFromBookshelfTable(bookId);
	}
	/**
	 * This is used to update books table after copying into google books table.
	 * @param Shelf item
	 * @return count
	 */
	@Override
	public int updateBooksTable(ShelfItem bookItem) {
		return storage.updateBooksTable(bookItem);
	}
	/**
	 * This is used to add google downloaded book to bookshelf table
	 * @param Shelf item
	 * @return count
	 */
	@Override
	public int addBookshelfBook(ShelfItem item) {
		return storage.addBookshelfBook(item);
	}
	/**
	 * To add the mapping to shelf to book table. 
	 * @param mapping Object
	 */
	@Override
	public void addMappingToShelfToBookTable(ShelfToBookMapping bookMapping) {
		storage.addMappingToShelfToBookTable(bookMapping);

	}
	/**
	 * To get all the BookItemsByAccount
	 * @param AccountId
	 * @return ShelfItem List
	 */
	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		return storage.getBookItemsByAccount(account);
		
	}
	/**
	 * To get all the BookItems
	 * @return ShelfItem List
	 */
	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		return storage.getAllFromBooksTable();
	}
	/**
	 * Deleting all the bookItems from Shelf
	 */
	@Override
	public void deleteAllFromBookshelfTable() {
		deleteBookshelfData();
	}
	/**
	 * Deleting all the bookItems from Shelf
	 */
	private void deleteBookshelfData() {
		storage.deleteMyBookshelf(0);
		
	}
	@Override
	public int getCPBooksCount() {

		return storage.getCPBooksCount();
	}


	@Override
	public int updateBookamrksBasedonTocOpfId(String bookId,
			String updatedOpfId, String oldOpfId) {
		return storage.updateBookamrksBasedonTocOpfId(bookId,updatedOpfId,oldOpfId);
	}
	
	private enum SelectionType {
		ONLINE_BOOKMARK,
		ONLINE_HIGHLITES,
		OFFLINE_BOOKMARK,
		OFFLINE_HIGHLITES,
		NONE;
	}
	public Intent refreshIntent = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.ui");
	public Intent loadBookshelfIntent = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.bookshelf");
	protected static final String DOWNLOAD_FOLDER = Environment.getExternalStorageDirectory()+"/ebooks/";

	private static ServiceClient instance;
	private Context context;
	private Storage storage;
	private JSONParser jParser = new JSONParser();
	private AuthSettings auth;
	private String host;
	private String loginURL;
	private String serverURL;
	private String apiVersion;
	private Map<String,String> settings;
	private String devicelocalId;
	private String locale;
	private String productURL;
	private String privatekey;
	public DownloadBookQueue basket;
	private DownloadImageQueue imageBasket;
	private boolean isSyncInProgress;

	private boolean isFirstPageSynched;
	private Object lock = new Object();
	private String downloadDirectory;
	private List<ShelfItem> backup;
	private Object appVersion = "3.3.0.1";
	private Object local ="en";
	private String displayBuyButton;
	private Security mSecurity;
	private GoogleVersionPreferences mVersionPreferences;

	private static final String URI_SYNCCATALOGUE = "/synccatalogue";
	private static final String URI_GETCATEGORIES = "/getcategories";
	private static final String URI_MYBOOKSHELF = "/mybookshelf";
	private static final String URI_USER_LOGIN = "/login";
	private static final String URI_BOOKDOWNLOADURL = "/bookdownloadurl";
	private static final String URI_PRODUCT = "/product";
	private static final String URI_VALIDATEAPPPURCHASE="/valdiateapppurchase";
	private static final String URI_RATINGBOOK="/ratingabook";
	private static final String URI_REGISTER="/register";
	private static final String URI_GETBANNER="/getbanner";
	private static final String URI_DEREGISTER="/deregisterdevice";
	private static final String URIDEREGISTERDEVICE="/updateuseraccount";
	private static final String URI_UPDATEUSERACCOUNT="/updateUserAccount";	
	private static final String URI_VERIFYTRANSACTIONRECEIPT="/verifytransactionreceipt";
	private static final String URI_GETUSERACCOUNTINFO="/getuseraccountinfo";
	private static final String URI_SYNC_ONLINE_BOOKMARKS="/api/v2.0/epub/syncOnlineBookmarks";
	private static final String URI_SYNC_ONLINE_HIGHLITES="/api/v2.0/epub/syncOnlineHighlights";
	private static final String URI_SYNC_OFFLINE_BOOKMARKS="/api/v2.0/epub/syncOfflineBookmarks";
	private static final String URI_SYNC_OFFLINE_HIGHLITES="/api/v2.0/epub/syncOfflineHighlights";
	private static final String PARAM_USERID="userId";
	public static final String AUTH_SETTINGS="AuthSettings";
	private static final String LOGIN_PARAMS_DEVICE_ID="deviceId";
	private static final String LOGIN_PARAMS_LOCAL="local";
	private static final String LOGIN_PARAMS_LOCALE="local";
	private static final String LOGIN_PARAMS_APP_VER="appVer";
	private static final String LOGIN_PARAMS_USERNAME="uname";
	private static final String LOGIN_PARAMS_PASSWORD="pass";
	private static final int PAGE_LIMIT = 20;
	public Object downloadLock=new Object();
	public Boolean isDownloadLocked=true;
	public ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
	private String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath()+ File.separatorChar + "book";
	private static final String SYNC_PARAM_API_KEY = "apiKey";
	private static final String SYNC_PARAM_DEVICE_ID="deviceId";
	private static final String SYNC_PARAM_LAST_SYNC="lastSyncTime";
	private static final String SYNC_PARAM_DEV_ID="devId";
	private static final String SYNC_PARAM_BOOKMARKS="bookmarks";
	private static final String SYNC_PARAM_HIGHLIGHTS="highlights";
	private static final String SYNC_PARAM_INSERT_BOOKMARK="insertRecord";
	private static final String SYNC_PARAM_UPDATE_BOOKMARK="updateRecord";
	private static final String SYNC_PARAM_DELETE_BOOKMARK="deleteRecord";

	private static final String SYNC_PARAMS_APP_VER = "appVer";
	public static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES="onlineHilitesSyncTimeStamp";
	public static String ONLINE_SYNC_TIMESTAMP_BOOKMARK="onlineBookmarkSyncTimeStamp";
	private String androidDeviceId;
	private GoogleVersionPreferences mGooglePreferences;
	private JSONParser jsonParser;
	private SharedPreferences mPublisherUpdatePreferences;
	private TelephonyManager telephonyManager;
	private boolean isHighlightEmptyRequest;
	private boolean isBookmarkEmptyRequest;

	private static final String FILE_EXTENTION_ON_SERVER=".xml";
	BufferedInputStream bis=null;
	private static final String EXTRA_STRING = "@";
	private static final String TAG_DOWNLOAD_CONFIG_FILE="Config File Download";
	


}
