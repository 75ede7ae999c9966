/*
 * Null-safe test for a non-empty string; a string of only whitespace still counts as non-empty.
 */
package com.melvalix.cinema.util;

public class StringUtil {
	protected StringUtil() { throw new UnsupportedOperationException(); }

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
