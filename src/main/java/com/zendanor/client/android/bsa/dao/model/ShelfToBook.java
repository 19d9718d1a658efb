/*
 * Names the table that links shelves to books and builds content URIs for it. There is a base URI,
 * one with a shelf id appended, and one with both shelf_Id and book_Id segments, and neither
 * builder encodes its values.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

/**
 * 
 * ShelfToBook model class
 *
 */
public class ShelfToBook {
	
	public static final String TABLE_NAME = "shelfToBook";
	
	//id column
	public static final String SHELF_ID = "shelf_Id";
	public static final String BOOK_ID = "book_Id";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.zendanor.artistnetwork.android.bsa/shelfToBook");
	
	//Shelf URIs
	
	
			  
			  public static Uri getShelfIdUri(Integer shelfId) {
				    // shelfId is an Integer, so a null argument is appended as the text "null".
				    return Uri.parse("content://com.zendanor.artistnetwork.android.bsa/shelfToBook/" + shelfId);
				  }  
			  
			  public static Uri getShelfToBookIdUri(int shelf_id, String book_id) {
				    // Shelf 3 with book "b9" gives .../shelfToBook/shelf_Id/3/book_Id/b9.
				    return Uri.parse("content://com.zendanor.artistnetwork.android.bsa/shelfToBook/shelf_Id/" + shelf_id + "/book_Id/" + book_id);
				  } 

}
