package com.zendanor.client.android.bookstore;

/**
 * A failed call to the bookstore server; the message is shown to the user.
 */
public class BookstoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public BookstoreException(String message) {
		super(message);
	}
}
