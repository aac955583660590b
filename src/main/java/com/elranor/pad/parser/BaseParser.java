/*
 * Generic base for the reply parsers: subclasses supply parseJSON for their own result type T,
 * while checkResponse offers a shared read of a top-level "response" field.
 */
package com.elranor.pad.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String responseString) throws JSONException;
	public String checkResponse(String responseString) throws JSONException {
		String response = null;
		if(responseString==null || "".equals(responseString.trim())){
			
		}else{
			JSONObject jsonObject = new JSONObject(responseString);
			response = jsonObject.getString("response");
			// Maps the literal "error" to null, so null means either blank input or an error
			// reply.
			if(response==null || response.equals("error")){
				response = null;
			}
		}
		return response;
	}
}
