/*
 * Null-safe string tests, and splitting of separated number lists into lists or arrays.
 */
package com.fenmetro.net.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean NullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * Splits on the literal separator; empty parts are dropped, so null gives an empty list.
	 */
	public static List<String> str2StrList(String text, String sep) {
		List<String> result = new ArrayList<>();
		if (text == null) {
			return result;
		}
		// Pattern.quote makes a separator such as "|" match literally, not as a regex.
		for (String part : text.split(Pattern.quote(sep))) {
			if (!part.trim().isEmpty()) {
				// Parts are trimmed, so "1, ,2" split on "," gives "1" and "2".
				result.add(part.trim());
			}
		}
		return result;
	}

	public static List<Integer> str2IntList(String text, String sep) {
		List<Integer> result = new ArrayList<>();
		for (String part : str2StrList(text, sep)) {
			// A part that is not an integer throws NumberFormatException.
			result.add(Integer.parseInt(part));
		}
		return result;
	}

	public static int[] str2IntArrays(String text, String sep) {
		return str2IntList(text, sep).stream().mapToInt(Integer::intValue).toArray();
	}
}
