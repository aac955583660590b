/*
 * Passes the raw reply through unparsed, turning only null or whitespace-only input into null.
 */
package com.elranor.pad.parser;

import org.json.JSONException;

public class MovieDetailIsOrdertParser extends BaseParser<String> {
	@Override
	public String parseJSON(String responseString) throws JSONException {
		if (responseString == null || "".equals(responseString.trim())) {
			return null;
		} else {
			return responseString;
		}
	}
}
