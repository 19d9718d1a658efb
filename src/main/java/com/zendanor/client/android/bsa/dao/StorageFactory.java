/*
 * Keeps one process-wide factory, created under a lock on first use and bound to the application
 * context when one exists. getStorage builds a new SqliteStorageImpl over that context's content
 * resolver on every call.
 */
package com.zendanor.client.android.bsa.dao;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

/**
 * Gives the app's Storage; one factory per process.
 */
public class StorageFactory {

	private static StorageFactory instance;

	private Context context;

	private StorageFactory(Context context) {
		this.context = context;
	}

	public static synchronized StorageFactory getInstance(Context context) {
		if (instance == null) {
			// Holding the application context rather than the caller's keeps the singleton from
			// retaining a short-lived activity.
			instance = new StorageFactory(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	public Storage getStorage() {
		return new SqliteStorageImpl(context.getContentResolver());
	}
}
