/*
 * Sorts selection items by their creation-date strings, compared as longs so "9" comes before
 * "10"; if either string is not a number, both are compared as text instead.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.Comparator;

/**
 * Orders selections by creation date (epoch milliseconds as a string), oldest first.
 */
public class EpubDateComparator implements Comparator<EpubSelectionItem> {

	@Override
	public int compare(EpubSelectionItem lhs, EpubSelectionItem rhs) {
		String left = lhs.getSelectionCreationDate();
		String right = rhs.getSelectionCreationDate();
		// A null date sorts before any non-null one, and two nulls are equal.
		if (left == null || right == null) {
			return left == null ? (right == null ? 0 : -1) : 1;
		}
		try {
			return Long.valueOf(left).compareTo(Long.valueOf(right));
		} catch (NumberFormatException e) {
			return left.compareTo(right);
		}
	}
}
