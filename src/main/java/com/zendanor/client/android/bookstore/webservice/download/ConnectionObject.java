package com.zendanor.client.android.bookstore.webservice.download;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * An opened (resumable) download: the connection, the local file positioned after the part
 * already downloaded, the expected total length and the error of the response, if any.
 */
public class ConnectionObject {

	private HttpURLConnection connection;
	private RandomAccessFile file;
	private long fileLength;
	private long downloadedSize;
	private String errorCode;

	public ConnectionObject(HttpURLConnection connection, RandomAccessFile file, long fileLength,
			long downloadedSize) {
		this.connection = connection;
		this.file = file;
		this.fileLength = fileLength;
		this.downloadedSize = downloadedSize;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
