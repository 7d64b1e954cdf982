/*
 * Lenient conversions: parseInt also gives 0 for null and for untrimmed text such as "5 ".
 */
package com.fenmetro.net.utils;

public class PubFunc {

	/**
	 * 0 where the text is no number.
	 */
	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
