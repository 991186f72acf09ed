/*
 * Wraps JSONObject with lenient reads: null or empty text parses as {}, a missing key gives an
 * empty string, and getJsonA falls back to an empty array.
 */
package com.peldevan.json;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonO extends JSONObject {

	public JsonO() {
	}

	public JsonO(String json) {
		super(json==null||json.isEmpty()?"{}":json);
	}

	public void putQuoted(String key,String value) {
		put(key,value);
	}

	public void putUnQuoted(String key,String value) {
		// stringToValue turns text such as 12, true or null into a number, boolean or
		// JSONObject.NULL.
		put(key,stringToValue(value));
	}

	@Override
	public String getString(String key) {
		return optString(key);
	}

	public JsonA getJsonA(String key) {
		return new JsonA(optString(key,"[]"));
	}

	public Iterator<String> getKeyIterator() {
		return keys();
	}

	public boolean containsKey(String key) {
		return has(key);
	}
}
