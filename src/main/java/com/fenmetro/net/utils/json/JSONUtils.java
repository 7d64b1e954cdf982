/*
 * Lenient org.json helpers for text or indexes that may not hold what is asked for.
 */
package com.fenmetro.net.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json reads that give null instead of an exception.
 */
public class JSONUtils {

	public static Object GetSafe(JSONArray array, int index) {
		// opt also gives null for an index outside the array.
		return array.opt(index);
	}

	public static JSONObject ToJSONObjectSafe(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray ToJSONArraySafe(String text) {
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
