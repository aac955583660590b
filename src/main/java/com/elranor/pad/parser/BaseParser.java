package com.elranor.pad.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
	public abstract T parseJSON(String responseString) throws JSONException;
	/**
	 * Returns the "response" value, or null when input is blank or the value is "error". A missing
	 * key throws JSONException.
	 */
	public String checkResponse(String resposeString) throws JSONException {
		String response = null;
		if(resposeString==null || "".equals(resposeString.trim())){
			
		}else{
			JSONObject jsonObject = new JSONObject(resposeString);
			response = jsonObject.getString("response");
			if(response==null || response.equals("error")){
				response = null;
			}
		}
		return response;
	}
}
