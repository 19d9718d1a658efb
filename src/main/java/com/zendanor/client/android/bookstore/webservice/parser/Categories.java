/*
 * Holds the category list that JSONParser.parseCategories builds from a server reply, storing the
 * given list reference as it is.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import com.zendanor.client.android.bsa.dao.model.Category;

import java.util.List;

/**
 * The categories the server sends.
 */
public class Categories {

	private List<Category> categories;

	public Categories(List<Category> categories) {
		this.categories = categories;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
