/*
 * Pretty-prints by parsing the text into a tree and writing it back with Gson's indenting writer.
 */
package com.fenmetro.net.utils.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JSONFormat {

	/**
	 * Indents the JSON for reading; text that is no JSON comes back as it is.
	 */
	public static String formatJson(String json) {
		try {
			return new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
		} catch (JsonParseException e) {
			return json;
		}
	}
}
