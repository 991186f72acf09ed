/*
 * Adds nothing to JsonO, so it parses text exactly as JsonO's constructor does.
 */
package com.peldevan.json;

public class SAXParse extends JsonO {

	public SAXParse(String json) {
		super(json);
	}
}
