/*
 * Parses "yyyy-MM-dd HH:mm:ss" text to a Date.
 */
package com.fenmetro.net.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * The pattern VoucherUtils.GetGson writes dates in; null where the text does not parse.
	 */
	public static Date ParseTimeStampSafe(String text) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
}
