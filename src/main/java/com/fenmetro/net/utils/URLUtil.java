/*
 * Decodes URL-encoded UTF-8 text; "+" becomes a space.
 */
package com.fenmetro.net.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class URLUtil {

	public static String decodeUTF8(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
