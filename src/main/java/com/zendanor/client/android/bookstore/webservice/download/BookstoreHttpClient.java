/*
 * Downloads over HTTP through one shared instance. openUrlConnection returns a response body
 * stream, which flushInputStream reads fully into a byte array or downloadIpefFile copies into a
 * file. openHttpUrlConnectionWithTimeout prepares a resumable book download: it requests the bytes
 * after those already on disk, opens the target as a RandomAccessFile at the resume offset, and
 * wraps connection, file and sizes in a ConnectionObject. On a client error,
 * OpenConnectionForClientError deletes the partial file and restarts from offset zero. Every
 * request passes through getResponseCode, which logs the status and returns it unchanged.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.os.Build;

import com.zendanor.android.commons.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class BookstoreHttpClient {
	private URL mUrl;
	static public BookstoreHttpClient mBookstoreHttpClient = null;

	// consctructor
	private BookstoreHttpClient() {

	}

	/**
	 * Synchronized so that concurrent first calls create a single shared instance.
	 */
	public static synchronized BookstoreHttpClient getInstance() {
		if (mBookstoreHttpClient == null) {
			mBookstoreHttpClient = new BookstoreHttpClient();
		}
		return mBookstoreHttpClient;
	}

	/**
	 * Returns the body stream, or null when the URL is malformed or the request throws
	 * IOException; the connection is not disconnected here, so the caller must close the stream.
	 */
	public InputStream openUrlConnection(String url) {
		HttpURLConnection conn;
		InputStream stream = null;
		if (Logger.isDebugLevel())
			Logger.debug(this.getClass(), "Downloading " + " url=" + url);

		try {
			URL fileUrl = new URL(url);

			conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.setInstanceFollowRedirects(true);
			// This static call turns on redirect following for every HttpURLConnection created
			// afterwards in the process.
			HttpURLConnection.setFollowRedirects(true);

			conn.connect();

			// Retrieve the response code for the connection
			int responseCode = getResponseCode(conn);

			if (responseCode == 1) {

				stream = null;

			} else {
				// HttpURLConnection throws IOException from getInputStream for status 400 and
				// above, so those responses end in the catch below and return null.
				stream = conn.getInputStream();
			}
		} catch (MalformedURLException e) {
			Logger.debug(this.getClass(), "URL not proper =" + url);
			e.printStackTrace();
		} catch (IOException e) {
			Logger.debug(this.getClass(), "Exception occured while fetching - url="
					+ url);
			e.printStackTrace();
		}
		return stream;
	}

	private String checkURLRedirect(HttpURLConnection conn) {
		return conn.getHeaderField("Location");
	}

	/**
	 * The label is used only for the log line and stays null for codes outside the cases; the
	 * caller gets the raw status code.
	 */
	private int getResponseCode(HttpURLConnection conn) throws IOException {
		String responseMessage = null;

		Logger.debug(this.getClass(), "getResponseCode::http response code"
				+ conn.getResponseCode());

		int responseCode = conn.getResponseCode();

		switch (responseCode) {
		case HttpURLConnection.HTTP_OK:

			responseMessage = "HTTPOK";
			break;
		case HttpURLConnection.HTTP_ACCEPTED:

			responseMessage = "HTTP_ACCEPTED";
			break;
		case HttpURLConnection.HTTP_NO_CONTENT:

			responseMessage = "HTTP_NO_CONTENT";
			break;
		case HttpURLConnection.HTTP_CLIENT_TIMEOUT:

			responseMessage = "HTTP_CLIENT_TIMEOUT";
			break;
		case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:

			responseMessage = "HTTPOK";
			break;
		case HttpURLConnection.HTTP_BAD_REQUEST:

			responseMessage = "HTTP_BAD_REQUEST";
			break;
		case HttpURLConnection.HTTP_NOT_FOUND:

			responseMessage = "HTTP_NOT_FOUND";
			break;
		case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:

			responseMessage = "HTTP_ENTITY_TOO_LARGE";
			break;
		case HttpURLConnection.HTTP_GONE:

			responseMessage = "HTTP_GONE";
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:

			responseMessage = "HTTP_GATEWAY_TIMEOUT";
			break;
		default:
			break;
		}

		printResponseError(responseCode, responseMessage);

		
		return responseCode;
	}

	private void printResponseError(int errorCode, String message) {
		Logger.debug(this.getClass(), "Http response is :: " + message
				+ " errorCode " + errorCode);
	}

	/**
	 * Reads one byte at a time until end of stream, then closes the input; any exception is
	 * swallowed and null is returned, so a partly read stream yields null rather than partial
	 * data.
	 */
	public synchronized byte[] flushInputStream(InputStream is) {
		byte[] data = null;
		try {
			FlushedInputStream inputStream = new FlushedInputStream(is);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int count = 0;
			for (;;) {
				count = inputStream.read();
				if (count == -1) {
					break;
				}
				out.write((byte) count);
			}
			out.flush();
			out.close();
			inputStream.close();
			data = out.toByteArray();
			if (Logger.isDebugLevel())
				Logger.debug(this.getClass(), "Image Downloand completed - url="
						+ mUrl);
		} catch (Exception e) {

		}
		return data;
	}
	public static void disableConnectionReuseIfNecessary() {
	    // Below API level 8 this sets a process-wide property that turns off HTTP keep-alive for
	    // all later connections.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
	        System.setProperty("http.keepAlive","false");
	    }
	}
	
	public synchronized  ConnectionObject openHttpUrlConnectionWithTimeout(String bookUrl,int timeout, String downloadPath) {
		disableConnectionReuseIfNecessary();
		HttpURLConnection conn = null;
		// Each call installs a new process-wide cookie manager that accepts all cookies, replacing
		// the previous default handler.
		CookieHandler.setDefault(new CookieManager(null,
				CookiePolicy.ACCEPT_ALL));
		ConnectionObject connectionObject = null;
		try {
			URL url = new URL(bookUrl);

			conn = (HttpURLConnection) url.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(20000);
			File downloadedFile = new File(downloadPath);
			Long downloadedSize = 0L;

			// A partial file means the download can resume; a 1000-byte file sends "Range:
			// bytes=1000-".
			if (downloadedFile.exists()) {
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("Range",
						"bytes=" + downloadedFile.length() + "-");

				// Reading a header makes HttpURLConnection send the request, so the Range header
				// must be set first. A Content-Range of "bytes 1000-4999/5000" is cut after six
				// characters to "1000-4999/5000" and split on '-', giving offset 1000. Without the
				// header the whole body is coming, so the stale file is deleted and writing starts
				// at zero.
				String contentRange = conn.getHeaderField("content-range");
				if (contentRange != null) {
					downloadedSize = Long.valueOf(contentRange.substring(
							"bytes=".length()).split("-")[0]);
				} else if (contentRange == null)
					downloadedFile.delete();
			}
			// With 4000 remaining bytes reported and offset 1000 this gives 5000; getContentLength
			// is -1 when the length is unknown.
			long fileLength = conn.getContentLength() + downloadedSize;

			RandomAccessFile remainingFile = new RandomAccessFile(
					downloadedFile, "rw");
			// "rw" creates the file if it was deleted above; the seek makes new bytes follow the
			// already downloaded part.
			remainingFile.seek(downloadedSize);

			connectionObject = new ConnectionObject(conn, remainingFile,
					fileLength, downloadedSize);

		} catch (MalformedURLException e) {
			Logger.debug(this.getClass(), "URL not proper-::" + bookUrl);
			conn = null;
			e.printStackTrace();
		} catch (IOException e) {
			Logger.debug(this.getClass(), "URL not proper-::" + bookUrl);
			conn = null;
			e.printStackTrace();
		} catch (Exception e) {
			conn = null;
			e.printStackTrace();
		}

		if (conn != null) {

			try {
				conn.connect();

				// Retrieve the response code for the connection
				int responseCode = getResponseCode(conn);

				if (Downloads.isStatusSuccess(responseCode)) {
					Logger.debug(this.getClass(), "'Response Code:" + responseCode
							+ " No error ");
					connectionObject.setErrorCode(null);

				} else if (Downloads.isStatusServerError(responseCode)) {
					connectionObject.setErrorCode("'Response Code:" + responseCode
							+ " Server error ");
					// HttpResponseException is an IOException, so it is caught just below and the
					// caller gets the ConnectionObject with its error code set.
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode
									+ " Server error ");
				} else if (Downloads.isStatusClientError(responseCode)) {
					connectionObject.setErrorCode("'Response Code:" + responseCode
							+ " Client error ");
					conn.disconnect();
					// The partial download is dropped and the caller receives the ConnectionObject
					// from a full restart instead.
					connectionObject = OpenConnectionForClientError(bookUrl,
							timeout, downloadPath);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return connectionObject;

	}

	/**
	 * Restarts from scratch: the partial file is deleted, no Range header is sent, and the content
	 * length is the total size. Thrown HttpResponseExceptions are caught here, so the returned
	 * object carries the error code; null comes back when creating the URL, connection or file
	 * throws IOException.
	 */
	public synchronized ConnectionObject OpenConnectionForClientError(String bookUrl,
			int timeout, String downloadPath) {
		HttpURLConnection conn = null;
		ConnectionObject connectionObject = null;
		File downloadedFile = new File(downloadPath);
		if (downloadedFile.exists())downloadedFile.delete();

		Long downloadedSize = 0L;

		try {
			URL url = new URL(bookUrl);
			conn = (HttpURLConnection) url.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			conn.setInstanceFollowRedirects(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(20000);
			RandomAccessFile remainingFile = new RandomAccessFile(
					downloadedFile, "rw");
			remainingFile.seek(downloadedSize);
			connectionObject = new ConnectionObject(conn, remainingFile,
					conn.getContentLength(), downloadedSize);
			if (conn != null) {
				conn.connect();
				int responseCode = getResponseCode(conn);
				if (Downloads.isStatusSuccess(responseCode)) {
					Logger.debug(this.getClass(), "'Response Code:" + responseCode
							+ " No error ");
					connectionObject.setErrorCode(null);

				} else if (Downloads.isStatusServerError(responseCode)) {
					connectionObject.setErrorCode("'Response Code:" + responseCode
							+ " Server error ");
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode
									+ " Server error ");
				} else if (Downloads.isStatusClientError(responseCode)) {
					connectionObject.setErrorCode("'Response Code:" + responseCode
							+ " Client error ");
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode
									+ " Client error ");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return connectionObject;
	}

	/**
	 * Copies the body of ipefUrl into downloadFile in CHUNK-sized blocks and returns its absolute
	 * path, or null on IOException. A null stream from openUrlConnection makes the first read
	 * throw IOException, so failed requests also return null.
	 */
	public String downloadIpefFile(File downloadFile,String ipefUrl) {
		int CHUNK = 8092;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fout = null;
		BufferedOutputStream bout = null;
		byte data[] = new byte[CHUNK];
		try {
			bis = new BufferedInputStream(mBookstoreHttpClient.openUrlConnection(ipefUrl), CHUNK);
			fout = new FileOutputStream(downloadFile);
			int count = -1;
			bout = new BufferedOutputStream(fout);
			while ((count = bis.read(data, 0, CHUNK)) != -1) {
				bout.write(data, 0, count);
			}
			return downloadFile.getAbsolutePath();
		} catch (IOException e) {			 
			e.printStackTrace();
		} finally {
			this.closeStreams(is, bis, bout, fout);
		}
		return null;
	}

	/**
	 * Output is flushed and closed before the input side so buffered bytes reach the file; an
	 * IOException from one close skips the rest and is discarded.
	 */
	private void closeStreams(InputStream is, BufferedInputStream bis,
			BufferedOutputStream bout, FileOutputStream fout) {
		try {
			if (bout != null) {
				bout.flush();
				bout.close();
			}

			if (fout != null) {
				fout.flush();
				fout.close();
			}

			if (bis != null) {
				bis.close();
			}

			if (is != null) {
				is.close();
			}

		} catch (IOException e) {
		}

	}
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				// When the wrapped stream skips nothing, one byte is read to make progress:
				// skip(10) with underlying skips of 4 then 0 reads a byte, reaching 5, and loops
				// for the remaining 5 until end of stream.
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int read = read();
					if (read < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
