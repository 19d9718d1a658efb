package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadImageQueue implements  Runnable{

	private Intent refreshIntent;
	private String currentId;
	private boolean running;
	private Context context;
	private Storage storage;
	private ConcurrentLinkedQueue<ImageDownloadTask> concurrentQueue;
	/* Object on which we synchronize */
	private Object lock = new Object();

	/* Constructor */
	public DownloadImageQueue(Context context,Storage storage) {
		refreshIntent = new Intent("com.zendanor.artistnetwork.android.bookstore.refresh.ui");
		this.context = context;
		this.storage = storage;
		concurrentQueue = new ConcurrentLinkedQueue<ImageDownloadTask>();
	}

	public  void enqueueItem(ImageDownloadTask task)
	 {
		// currentId is null between tasks and equalsIgnoreCase(null) returns false, so the first
		// test passes when nothing is being processed; duplicates are judged by
		// ImageDownloadTask's equals through contains.
		if(! (task.getBookId().equalsIgnoreCase(currentId)) && !concurrentQueue.contains(task))
		{
			concurrentQueue.add(task);
			System.out.println("Added to basket ...");	
		}		
		else
			System.out.println("Aleardy in  Queue...");
	} 

	/**
	 * Returns once the queue is empty, so tasks added afterwards need another call to run.
	 */
	public  void run() {
		/* We are running now */
		running = true;

		boolean stoppedCondition = false;

		if (concurrentQueue.size() == 0)
			stoppedCondition = true;
		else
			stoppedCondition = false;

		while (!stoppedCondition) {
			// The task is peeked here and removed only after processing, so contains in
			// enqueueItem still sees it while it downloads.
			final ImageDownloadTask task = concurrentQueue.peek();
			try {
				currentId = task.getBookId();

				// Type 2 is the medium image; any other type takes the thumb check, though only
				// type 1 is stored as a thumb after the download.
				if (task.getImageType() == 2) {
					// For medium image
					if (!storage.isHavingMediumImage(task.getBookId())) {
						Logger.debug(this.getClass(), "start download medium image");
						this.startThumbImageDownload(task);
						System.out.println("Ignoring Large Image ");
					}

				}

				else {
					if (!storage.isHavingThumbImage(task
							.getBookId())) {
						System.out.println("Downloading Image  "
								+ task.getBookId());
						Logger.debug(this.getClass(),
								"start download thumb   image");
						this.startThumbImageDownload(task);
					} else {
						if(Logger.isDebugLevel())
						Logger.debug(this.getClass(),
								"Ignoring Image download . it is already exists in database");
					}
				}
				if (!concurrentQueue.isEmpty()) {
					concurrentQueue.remove();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			currentId = null;
			// Take the next service object
			if (concurrentQueue.size() == 0)
				stoppedCondition = true;
			else
				stoppedCondition = false;
		}

		// Client work done
		System.out.println("Client thread exiting...");
		running = false;
	}

	/* Download the image on a worker thread, wait for it and store the result */
	private void startThumbImageDownload(final ImageDownloadTask task) {
		final String fileName = getFilename(task.getBookId(),task.getUrl());
		FileDownload download = new FileDownload(task.getUrl(),
				fileName);

		// Lock
		synchronized (lock) {
			// The worker is started while this thread holds lock, and its notify needs the same
			// lock, which wait releases; so the notify cannot come before wait begins.
			new Thread(download).start();
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			// Rethrows an exception stored by the worker, so the catch below skips saving; a null
			// result fails at result.length and lands in the same catch.
			byte[] result = download.getResult();

			// Save the image in the file
			String tempfile = context.getFilesDir().getAbsolutePath()
					+ File.separatorChar + fileName;
			System.out.println("TTtt " + tempfile + "result" + result.length);
			FileOutputStream out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			out.write(result);
			out.flush();
			out.close();

			// The file is written even when empty, but storage is updated and the refresh sent
			// only for a non-empty result.
			if (result.length != 0) {
				System.out.println("INSIDE RECEIVER : " + result);
				if (task.getImageType() == 1) {
					Logger.debug(this.getClass(), "updating thumb image");
					storage.updateThumbImage(task.getBookId(), "file:///"
							+ tempfile);
				} else if (task.getImageType() == 2) {
					Logger.debug(this.getClass(), "updating large  image");
					storage.updateMediumImage(task.getBookId(),
							"file:///" + tempfile);
				}
				context.sendBroadcast(refreshIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return running;
	}

	// FileDowmload class
	class FileDownload implements Runnable {

		private String url;
		private byte[] data;
		private Exception exception;
		String name;

		public FileDownload(String url, String file) {
			this.url = url;
			name = file;
		}

		@Override
		public void run() {
			InputStream is;
			HttpURLConnection conn = null;
			try {
				if (Logger.isDebugLevel())
					Logger.debug(this.getClass(),
							"Downloanding Image" + " - url=" + url);
				URL imageUrl = new URL(url);
				conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();

				int code = conn.getResponseCode();
				// Only a 301 is followed here, once, by opening a new connection to the Location
				// target.
				if (code == HttpURLConnection.HTTP_MOVED_PERM) {
					// Handle moved URL
					String redirectURL = conn.getHeaderField("Location");
					imageUrl = new URL(redirectURL);
					conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
				}
				is = conn.getInputStream();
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
					Logger.debug(this.getClass(),
							"Image Downloand completed" + " - url=" + url);
			} catch (Exception e) {
				exception = e;
			}
			// Reached on success and failure alike, so the waiting queue thread always wakes; a
			// failure leaves data null and exception set.
			synchronized (lock) {
				lock.notify();
			}
		}

		public byte[] getResult() throws Exception {
			if (exception != null) {
				throw exception;
			}
			return data;
		}

	}

	// Stream whose skip() reads a byte when the wrapped stream skips nothing
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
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

	/**
	 * Returns the last path segment with its extension, if any, e.g. ".../covers/123.jpg" gives "123.jpg".
	 */
	private String getFilename(String id,String url) {
		// A URL without '/' gives index -1, so the whole URL is returned; the id argument is not
		// used.
		return url.substring(url.lastIndexOf("/") + 1);
	}
}
