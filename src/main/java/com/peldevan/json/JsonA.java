/*
 * Wraps org.json's JSONArray with list-style names; getJsonO re-parses an element's text, so it
 * returns a copy.
 */
package com.peldevan.json;

import org.json.JSONArray;

public class JsonA extends JSONArray {

	public JsonA() {
	}

	public JsonA(String json) {
		super(json);
	}

	public void add(JsonO value) {
		put(value);
	}

	public int size() {
		return length();
	}

	public JsonO getJsonO(int index) {
		return new JsonO(getJSONObject(index).toString());
	}
}
