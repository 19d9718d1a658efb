/*
 * Stub: replacement for the maker's shared string helpers (com.zendanor.android.commons), written
 * from its callers.
 */
package com.zendanor.android.commons;

public class StringUtil {

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * True when the string is not null and holds a character other than whitespace.
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
