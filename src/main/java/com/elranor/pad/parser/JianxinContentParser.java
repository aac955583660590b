/*
 * Returns the "data" field of the reply as text, or null for blank input; a nested object or array
 * comes back as its JSON text.
 */
package com.elranor.pad.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JianxinContentParser extends BaseParser<String>{
	@Override
	public String parseJSON(String responseString) throws JSONException {
		if(responseString==null || "".equals(responseString.trim())){
			return null;
		}else{
			return new JSONObject(responseString).getString("data");
		}
	}
}
