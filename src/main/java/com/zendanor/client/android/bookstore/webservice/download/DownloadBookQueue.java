/*
 * Downloads queued books one at a time on a background thread. run() takes each book id from the
 * head of the queue it shares with the client, resolves a download URL, starts a FileDownload
 * thread and waits on the client's download lock until that thread clears the lock flag and calls
 * notify. FileDownload writes the stream to a .tmp file, reports progress in steps of 5 through
 * storage and broadcasts, renames the file once it reaches 100, then extracts an EPUB or decrypts
 * some PDFs. The queue thread and the download thread share instance flags: interrupt, logout,
 * disconnect and the two exception flags. When the network is lost, disconnect stops the loop and
 * leaves the current id at the head of the queue.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one FileDownload runs at a time, because fetchDownloadURl blocks until the current one
 * signals.
 */
public class DownloadBookQueue implements Runnable {
	public static final String TAG = "DownloadBookQueue";

	private Context context;
	private ServiceClient mClient;
	private Storage storage;

	private String downloadDirectory;

	private static final int DEFAULT_TIMEOUT = 200000;
	/**
	 * Used both as the buffer size of the input stream and as the byte count of each read.
	 */
	private static final int CHUNK_SIZE = 8192;

	private JSONObject headers;
	private String url;
	private boolean exception = false;
	/**
	 * Set by setStop and checked before each read. It is cleared at the start of each queue pass
	 * and again when a download signals, so a stop affects only the download in progress.
	 */
	private boolean interrupt = false;
	/**
	 * When an unfinished download ends, this picks status 0 with progress 0 instead of status 7
	 * with the progress reached.
	 */
	private boolean logout = false;

	private JSONParser parser;
	private String userId;
	private SharedPreferences mDownloadUrlPreferences;
	private boolean isDownloadRunning = false;
	Thread downloadThread = null;
	/**
	 * Set when the device is offline after a failure. It ends run()'s loop and stops the head id
	 * from being removed from the queue.
	 */
	private boolean disconnect = false;
	/**
	 * The finally block of FileDownload uses these two flags to pick which failure broadcast to
	 * send. fileNotFoundException wins, because the generic catch leaves exceptioncatch unset
	 * while it is true.
	 */
	boolean exceptioncatch = false;
	boolean fileNotFoundException = false;
	int count = 0;
	/**
	 * These are kept as fields so the finally block can close them again whichever path the
	 * download took.
	 */
	FileOutputStream fout;
	BufferedInputStream is;
	private boolean running;
	private Object lock = new Object();
	/**
	 * The client supplies this queue, so enqueueItem and run() work on the same instance.
	 */
	public ConcurrentLinkedQueue<String> concurrentQueue;
	public Intent refreshIntent = new Intent(
			"com.zendanor.artistnetwork.android.bookstore.refresh.ui");
	public Intent connectionchange = new Intent(
			"com.zendanor.artistnetwork.android.bookstore.activity.connection.change");

	private EPub book;

	/**
	 * Extracted book content goes under this root, in a folder per user id and then per book id.
	 */
	public static String DEFAULT_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "book";
	/**
	 * extractBook reads the EPUB from here as <id>.epub.
	 */
	public static String EBOOKS_PATH = Environment
			.getExternalStorageDirectory().getPath() + File.separatorChar
			+ "ebooks";

	private String cacheDirectory;

	public DownloadBookQueue(Context context, Storage storage,
			JSONObject headers, String url, String downloadDirectory) {
		this.context = context;
		this.mClient = BookstoreClient.getInstance(context);
		this.storage = storage;
		this.headers = headers;
		this.url = url;
		this.downloadDirectory = downloadDirectory;
		this.concurrentQueue = mClient.getConcurrentLinkedQueue();
		this.parser = new JSONParser();
		// Each value holds fields separated by "@". Field 0 is read as the download URL, and
		// fields 1 and 2 as the key and IV for PDF decryption.
		mDownloadUrlPreferences = context.getSharedPreferences(
				"pending_download_url", Context.MODE_PRIVATE);
	}

	@Override
	public void run() {
		running = true;
		interrupt = false;
		disconnect = false;
		// With an empty queue the loop body never runs, and running is set back to false at once.
		boolean stoppedCondition = concurrentQueue.size() == 0 ? true : false;
		while (!stoppedCondition) {
			interrupt = false;
			// peek instead of poll, so the id stays queued while it downloads. enqueueItem's
			// duplicate check still sees it, and after a disconnect it is still at the head for
			// the next run.
			String bookId = concurrentQueue.peek();
			isOnline();
			context.sendBroadcast(refreshIntent);

			try {
				if (Logger.isDebugLevel()) {
					System.out.println("Downloading Book  " + bookId);
				}
				// Returns only after the download thread has signalled, or at once if no URL was
				// found.
				fetchDownloadURl(bookId);
				if (!disconnect && !concurrentQueue.isEmpty()) {
					concurrentQueue.remove();
				}
			} catch (Exception e) {
				// Reached when the URL request or its parsing throws. After a short pause, an
				// offline device ends the loop and keeps the id, while an online device marks the
				// book with status 6 and drops it.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (!isOnline()) {
					disconnect = true;
					/** Send connection broadcast */
					context.sendBroadcast(connectionchange);
				} else {
					storage.updateDownloadStatus(bookId, 6, 0, null);
					Intent urlnotfound = new Intent(
							"com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound");
					urlnotfound.putExtra("ItemId", bookId);
					urlnotfound.putExtra("DownloadUrl", "connection");
					context.sendBroadcast(urlnotfound);
					e.printStackTrace();
				}
				if (!disconnect && !concurrentQueue.isEmpty()) {
					concurrentQueue.remove();
				}
			}
			// The loop ends on disconnect or on an empty queue, so books added during a download
			// are picked up without a restart.
			if (disconnect) {
				stoppedCondition = true;
			} else if (concurrentQueue.size() == 0) {
				stoppedCondition = true;
			} else {
				stoppedCondition = false;
			}
		}
		if (Logger.isDebugLevel()) {
			System.out.println("Client thread exiting...");
		}
		running = false;
	}

	/**
	 * Ids without an underscore get their URL by posting bid and uid to the service URL. Ids with
	 * one read field 0 of their stored preference entry instead.
	 */
	private void fetchDownloadURl(String bookId) throws JSONException,
			PlatformException, Exception {

		if (Logger.isDebugLevel()) {
			System.out.println("BookId " + bookId);
		}

		String downloadUrl = null;
		ShelfItem item = storage.getBookshelfItem(bookId);
		if (!bookId.contains("_")) {
			// The shared headers object is changed in place, so each call overwrites the bid and
			// uid of the one before.
			headers.put("bid", bookId);
			headers.put("uid", userId);
			ByteArrayOutputStream out = null;
			PostRequest task = new PostRequest(url, headers, null);
			out = task.execute();
			downloadUrl = parser.parseDownloadURL(out.toString());
		} else if (mDownloadUrlPreferences != null) {
			// A missing entry gives an empty string rather than null. This branch therefore skips
			// the else path below.
			downloadUrl = mDownloadUrlPreferences.getString(bookId, "").split(
					"@")[0];
		}

		if (downloadUrl != null) {
			item.setDownloadUrl(downloadUrl);
			// written before the download starts, so a download that ends at once keeps its status 2
			storage.updateDownloadStatus(bookId, 3, 0, null);
			// The flag is raised before the thread starts, so even a download that ends at once
			// clears it after this point and the wait loop cannot miss it.
			mClient.setIsDownloadLocked(true);
			downloadThread = new Thread(new FileDownload(item), item.getName());
			downloadThread.start();

			context.sendBroadcast(refreshIntent);

			// The flag is set before the download thread starts and cleared by
			// notifyOtherDownloadThreadAndUpdateQueue before it notifies. It is checked under the
			// lock, so a wakeup without the flag cleared goes back to waiting and none is missed.
			synchronized (mClient.getDownloadLock()) {
				while (mClient.getIsDownloadLocked()) {
					try {
						mClient.getDownloadLock().wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Status 6 with reason "downloadnu" is broadcast when no URL could be resolved, and
			// the method returns without waiting.
			storage.updateDownloadStatus(bookId, 6, 0, null);
			Intent urlnotfound = new Intent(
					"com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound");
			urlnotfound.putExtra("ItemId", bookId);
			urlnotfound.putExtra("DownloadUrl", "downloadnu");
			context.sendBroadcast(urlnotfound);
			if (Logger.isErrorLevel()) {
				System.out.println("intent.getStringExtra() Download url not found bookid "
						+ bookId);
			}
		}

	}

	/**
	 * Returns true when the active network is connected or connecting. No active network, or any
	 * exception, counts as offline.
	 */
	public boolean isOnline() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni != null) {
				connected = ni.isConnectedOrConnecting();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * A stop takes effect after the current chunk is written. With logout set, an unfinished
	 * download gets status 0 instead of 7.
	 */
	public void setStop(boolean stop, boolean logout) {

		this.interrupt = stop;
		this.logout = logout;

	}

	/**
	 * The "AuthSettings" entry becomes the uid header sent when a download URL is requested.
	 */
	public void setUserId(Map<String, String> setting) {
		userId = setting.get("AuthSettings");

	}

	/**
	 * Does one download end to end and must always reach notifyOtherDownloadThreadAndUpdateQueue,
	 * or the queue thread waits forever.
	 */
	class FileDownload implements Runnable {

		private ShelfItem item;

		ReadBook readBookTask;
		EPub epub;
		ServiceClient client;
		GoogleVersionPreferences mGooglePreferences;

		String uid;
		public FileDownload(ShelfItem item) {

			this.item = item;
		}

		/**
		 * The temp name is the id with ':' and '/' removed, so id "a:b/c" is written to
		 * downloadDirectory/abc.tmp.
		 */
		@Override
		public void run() {

			try {
				String bookname = item.getId();
				bookname = bookname.replace(":", "");
				bookname = bookname.replace("/", "");
				String tmpfile = downloadDirectory + "/" + bookname + ".tmp";
				URL fileUrl = new URL(item.getDownloadUrl());
				HttpURLConnection conn = (HttpURLConnection) fileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(8000);
				conn.connect();
				// HttpURLConnection follows redirects within the same protocol by itself. A 301
				// reaching this code is followed once, with a new connection.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
					String redirectedUrl = conn.getHeaderField("Location");
					fileUrl = new URL(redirectedUrl);
					conn = (HttpURLConnection) fileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
				}

				// This is -1 when the server sends no length. The progress rules below depend on
				// that.
				int contentLength = conn.getContentLength();
				// If the temp file cannot be opened, the flag makes the finally block report
				// "fileNotFoundException" instead of the generic connection failure.
				try {
					File f = new File(downloadDirectory);
					if (!f.exists()) {
						f.mkdirs();
					}
					fout = new FileOutputStream(tmpfile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.i(TAG, "from FileNotFoundException block");
					fileNotFoundException = true;
					exceptioncatch = false;
				}
				InputStream in = conn.getInputStream();
				is = new BufferedInputStream(in, CHUNK_SIZE);
				byte data[] = new byte[CHUNK_SIZE];
				long total = 0;
				int progress = 0;
				int progress_temp = 0;
				// interrupt is checked before each read, so a stop ends the loop at a chunk
				// boundary with the partial data already written.
				while (!interrupt && (count = is.read(data, 0, CHUNK_SIZE)) != -1) {
					total += count;
					if (Logger.isDebugLevel()) {
					}
					fout.write(data, 0, count); 
					// Integer percent of the declared length, for example 4096 of 8192 bytes gives
					// 50. Because of integer division the last chunk lands on exactly 100 only
					// when the server sends the true length. Without a length (-1) it stays 0
					// and the end of the stream counts as 100.
					progress_temp = contentLength > 0 ? (int) ((total * 100) / contentLength) : 0;
					// A percent is reported once, and only when it is a multiple of 5. Going 3, 4,
					// 5, 5, 6 reports only the first 5, and a jump from 4 straight to 6 skips 5.
					if ((progress_temp % 5 == 0) && (progress != progress_temp)) {
						progress = progress_temp;
						if (Logger.isInfoLevel()) {
							Log.e("JSONTransportClient", "total = " + progress);
						}
						// The storage write and the broadcast happen under the download lock, so
						// they cannot interleave with the final status writes.
						synchronized (mClient.getDownloadLock()) {
							storage.updateDownloadStatus(item.getId(), 3,
									progress, null);
							refreshIntent.putExtra("download_book", progress);
							refreshIntent.putExtra("item", item.getId());
							context.sendBroadcast(refreshIntent);
							if (Logger.isDebugLevel()) {
								System.out.println("Sending Referes Intent....");
							}
						}
					}

				}
				// Without a declared length, a stream read to its end counts as complete, which
				// turns on the rename and status 2 below.
				if (contentLength < 0 && !interrupt) {
					progress = 100;
				}
				fout.flush();
				fout.close();
				is.close();
				// When interrupted, the temp file is still renamed if it reached 100. Otherwise
				// status 0 (logout) or 7 is stored, and the method returns without extracting. The
				// finally block still runs.
				if (interrupt) {
					synchronized (mClient.getDownloadLock()) {
						if (progress == 100) {
							File f = new File(tmpfile);
							File newFile = new File(downloadDirectory + "/"
									+ item.getFileName());
							f.renameTo(newFile);
							storage.updateDownloadStatus(item.getId(), 2,
									progress, null);
						} else {

							if (logout) {
								storage.updateDownloadStatus(item.getId(), 0,
										0, null);
							} else {
								storage.updateDownloadStatus(item.getId(), 7,
										progress, null);
							}

						}

						refreshIntent.putExtra("item", item.getId());
						context.sendBroadcast(refreshIntent);
						System.out.println("XYZ********3" + interrupt
								+ Thread.currentThread().getName());
						return;
					}
				}
				File f = new File(tmpfile);
				File newFile = new File(downloadDirectory + "/"
						+ item.getFileName());
				// The file is renamed only at 100, so a short read leaves the .tmp file in place.
				if (progress == 100) {
					f.renameTo(newFile);
				}

				Log.v("JSONTransportClient", "downloading finished");

				synchronized (mClient.getDownloadLock()) {

					client = BookstoreClient.getInstance(context);
					mGooglePreferences = GoogleVersionPreferences
							.getGoogleAppVersion(context);

					
					// Status 2 is stored with the final path at 100. Otherwise status 0 or 7 is
					// stored, as in the interrupted case.
					if (progress == 100) {

						storage.updateDownloadStatus(item.getId(), 2,
								progress, newFile.getAbsolutePath());
						refreshIntent.putExtra("download_book", 100);
						refreshIntent.putExtra("download_location",
								newFile.getAbsolutePath());

					} else {
						if (logout) {
							storage.updateDownloadStatus(item.getId(), 0, 0,
									null);
							refreshIntent.putExtra("download_book", 0);
						} else {
							storage.updateDownloadStatus(item.getId(), 7,
									progress, newFile.getAbsolutePath());
						}

					}
					// This runs for every outcome above. An exception it throws is handled by the
					// generic catch below.
					unZipContent(newFile.getAbsolutePath());
					refreshIntent.putExtra("item", item.getId());
					context.sendBroadcast(refreshIntent);
					
				}

				
			} catch (Exception e)
			{ 
				e.printStackTrace();
				Log.i(TAG, "from generic exception block");
				if(!fileNotFoundException)
			    exceptioncatch = true;
			}
			
	finally { 
					
						try {
							Thread.sleep(300);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (!isOnline()) {
							disconnect = true;
							exceptioncatch = false;
							context.sendBroadcast(connectionchange);
						} 
						else if (exceptioncatch) {
							exceptioncatch = false;
							Intent urlnotfound = new Intent(
									"com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound");
							urlnotfound.putExtra("ItemId", item.getId());
							urlnotfound.putExtra("DownloadUrl", "connection");
							Log.i(TAG, "from exceptioncatch final block");
							storage.updateDownloadStatus(item.getId(), 6, 0,
									null);
							context.sendBroadcast(urlnotfound);
						}
						else if(fileNotFoundException){
							fileNotFoundException = false;
							Log.i(TAG, "from fileNotFoundException final block");
							Intent urlnotfound = new Intent(
									"com.zendanor.artistnetwork.android.bookstore.refresh.urlnotfound");
							urlnotfound.putExtra("ItemId", item.getId());
							urlnotfound.putExtra("DownloadUrl",
									"fileNotFoundException");
							storage.updateDownloadStatus(item.getId(), 6, 0,
									null);
							context.sendBroadcast(urlnotfound);
						}
						// This must come before the streams are closed again. Errors from that
						// close are ignored, so it cannot skip the signal.
						notifyOtherDownloadThreadAndUpdateQueue();
						try{
							fout.flush();
					        fout.close();
					        is.close();
						}
						catch(Exception e){
							
						}

					}
			}

		/**
		 * Extracts the EPUB off the UI thread. In this class it is started only by loadBookAgain.
		 */
		class ReadBook extends AsyncTask<Void, Void, Exception> {

			@Override
			@SuppressLint("NewApi")
			protected void onCancelled(Exception result) {
				Log.i("Cancel", "test exception" + result);
				super.onCancelled(result);
			}

			@Override
			protected void onCancelled() {
				Log.i("Cancel", "inside onCancelled ");
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Exception doInBackground(Void... params) {

				if (item.isEPUB() && epub == null) {
					if (Logger.isDebugLevel()) {
						Logger.debug(
								getClass(),
								" Extracting EPUB "
										+ client.getBooksCacheDirectory());
					}
					try {

						// The inner extractBook catches ParserException itself, so only other
						// exceptions reach onPostExecute.
						extractBook(item);

					} catch (Exception e) {

						return e;
					}

				}

				return null;
			}

			/**
			 * Same paths as the outer extractBook, but a ParserException here leaves the cache
			 * folder in place.
			 */
			private void extractBook(ShelfItem item) {
				
				String filepath = EBOOKS_PATH + File.separatorChar
						+ item.getId() + ".epub";
				mGooglePreferences = GoogleVersionPreferences
						.getGoogleAppVersion(context);

				if (!(item.getId().contains("_"))) {
					String uid = mGooglePreferences.getuId();
					cacheDirectory = DEFAULT_PATH + File.separatorChar + uid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
							filepath, context, item.getId());
					try { 
						book = extractEpub.read(filepath);
					} catch (ParserException e) {
						e.printStackTrace();
					}
				}

				else {
					String uid = mGooglePreferences.getcpUid();
					cacheDirectory = DEFAULT_PATH + File.separatorChar + uid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
							filepath, context, item.getId());
					try {
						book = extractEpub.read(filepath);
					} catch (ParserException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				if (result != null) {
					String Errormsg = result.getMessage();
					System.out.println("Error Message::" + Errormsg);
					Log.d(TAG, "Exception" + result);

					if (!item.getId().contains("_")) {
						// uid is set here because loadBookAgain builds its delete path from it.
						uid = mGooglePreferences.getuId();
					} else {
						uid = mGooglePreferences.getcpUid();
					}
					if (Errormsg == null) {
						showAlert(
								"Unable to open. Please delete the eBook and download it again.",
								"Error");
					} else if (Errormsg.contains("Epub File Not Available")) {
						showAlert("Book not Available,Please Download Again",
								"Error");
					} else if (Errormsg.contains("Memory Not Available")) {
						showAlert("No space left on device", "Error");
					} else if (Errormsg
							.contains("Container File Not Available")) {
						if (item.getReadCount() > 0) {
							loadBookAgain();
						} else {
							showAlert("Book can't open", "Error");
						}
					} else if (Errormsg.contains("OPF File Not Available")) {
						if (item.getReadCount() > 0) {
							loadBookAgain();
						} else {
							showAlert("Book cann't open", "Error");
						}
					} else if (Errormsg.contains("NCX File Not Available")) {
						if (item.getReadCount() > 0) {
							loadBookAgain();
						} else {
							showAlert("Book cann't open", "Error");
						}
					} else {
						showAlert(
								"Unable to open. Please delete the eBook and download it again.",
								"Error");
					}

				}
			}

			public void showAlert(String msg, String title) {

			}

			/**
			 * Deletes the book's cache folder under external storage/book/uid/id. A new ReadBook
			 * starts only if every entry was deleted.
			 */
			public void loadBookAgain() {

				String path = Environment.getExternalStorageDirectory()
						.getPath() + File.separatorChar + "book"
						+ File.separatorChar + uid + File.separatorChar
						+ item.getId();

				Log.i("ReaderBase", "Path to delete::" + path);
				File dir = new File(path);

				if (deleteDir(dir)) {
					Log.i("ReaderBase", "File deleted::" + path);
					ReadBook readBookTask = new ReadBook();
					readBookTask.execute();
				}
			}
		}

		/**
		 * The flag is cleared before notify, so the woken queue thread's wait loop sees false and
		 * returns. notify wakes a single waiter.
		 */
		private void notifyOtherDownloadThreadAndUpdateQueue() {
			interrupt = false;
			mClient.setIsDownloadLocked(false);
			synchronized (mClient.getDownloadLock()) {
				mClient.getDownloadLock().notify();
			}
		}

		/**
		 * EPUBs are extracted from EBOOKS_PATH rather than from tempDownloadFile. A PDF is
		 * decrypted only for an underscore id that Utility.isCPBook accepts. For example, stored
		 * value "u@k@v" gives key "k" and IV "v".
		 */
		private void unZipContent(String tempDownloadFile) {
			if (item.isEPUB()) {
				if (epub == null) {
					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), " Extracting EPUB "
								+ client.getBooksCacheDirectory());
					}
					try {
						
						extractBook(item);

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
			else if(item.isPDF()) {
			if(((item.getId().contains("_")) && (mDownloadUrlPreferences != null))&&(Utility.isCPBook(item))){
			// A value with fewer than three fields throws here. run()'s generic catch then reports
			// the book with status 6.
			String key = mDownloadUrlPreferences.getString(item.getId(), "").split("@")[1];
			String iv = mDownloadUrlPreferences.getString(item.getId(), "").split("@")[2];
			BookExtractionUtil.decryptPDFBook(tempDownloadFile, key, iv, item);
			}
		}
		}

		// Extracts the downloaded EPUB; on a parse failure the partial cache is removed
		private void extractBook(ShelfItem item) {

			// The cache folder is DEFAULT_PATH/uid/id/, where uid comes from getuId for plain ids
			// and from getcpUid for ids containing an underscore.
			String filepath = EBOOKS_PATH + File.separatorChar
					+ item.getId() + ".epub";
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);

			if (!(item.getId().contains("_"))) {
				String uid = mGooglePreferences.getuId();
				cacheDirectory = DEFAULT_PATH + File.separatorChar + uid
						+ File.separatorChar + item.getId()
						+ File.separatorChar;
				ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
						filepath, context, item.getId());
				try {
					book = extractEpub.read(filepath);
				} catch (ParserException e) {
					e.printStackTrace();
					// deleteFiles starts rm without waiting, so the folder may still exist when
					// this method returns.
					deleteFiles(cacheDirectory);
				}
			}

			else {
				String uid = mGooglePreferences.getcpUid();
				cacheDirectory = DEFAULT_PATH + File.separatorChar + uid
						+ File.separatorChar + item.getId()
						+ File.separatorChar;
				ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,
						filepath, context, item.getId());
				try {
					book = extractEpub.read(filepath);
				} catch (ParserException e) {
					e.printStackTrace();
					deleteFiles(cacheDirectory);
				}
			}
		}
	}
	
	/**
	 * Deletes depth-first and stops at the first entry that fails, returning false. A plain file
	 * or an empty folder is deleted directly.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Starts an external "rm -r" and returns without waiting for it. A failure to start is
	 * ignored.
	 */
	public static void deleteFiles(String filePath) {

		File f = new File(filePath);
		if (f.exists()) {
			String[] delCommand = { "rm", "-r", filePath };
			Runtime rt = Runtime.getRuntime();
			try {
				rt.exec(delCommand);
			} catch (IOException e1) {

			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	/** Set by the starter before the thread begins, so a request in between only queues its book. */
	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Duplicates are ignored by id, including the id currently downloading. Status 5 is written
	 * only while another download holds the lock.
	 */
	public void enqueueItem(CatalogItem book) {
		if (!concurrentQueue.contains(book.getId())) {
			concurrentQueue.add(book.getId());
			if (mClient.getIsDownloadLocked()) {
				storage.updateDownloadStatus(book.getId(), 5, 0, null);
				context.sendBroadcast(refreshIntent);
			}
			if (Logger.isInfoLevel()) {
				System.out.println("Added to basket");
			}
		} else {
			if (Logger.isInfoLevel()) {
				System.out.println("Aleardy in  Queue.");
			}
		}
	}
}
