/*
 * Stub: replacement for the maker's shared lock holder (com.zendanor.android.commons.task), written
 * from its callers.
 */
package com.zendanor.android.commons.task;

/**
 * One process-wide lock object for work that must not run concurrently (shelf inserts).
 */
public class ThreadLock {

	private static final Object LOCK = new Object();

	public static Object getLock() {
		return LOCK;
	}
}
