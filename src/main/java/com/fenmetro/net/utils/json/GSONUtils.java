/*
 * One shared Gson, which is thread-safe, writing dates in the pattern TimeUtils.ParseTimeStampSafe
 * reads.
 */
package com.fenmetro.net.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GSONUtils {

	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public static String ToJSONString(Object value) {
		return gson.toJson(value);
	}

	public static <T> T FromJSONString(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}
}
