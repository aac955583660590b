/*
 * Maps a reply that is itself a JSON array straight to a list of Keyword objects with fastjson;
 * blank or null input returns null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.Keyword;

import java.util.List;

import org.json.JSONException;

public class KeywordParser extends BaseParser<List<Keyword>>{
	@Override
	public List<Keyword> parseJSON(String responseString) throws JSONException {
		if(responseString==null || "".equals(responseString.trim())){
			return null;
		}else{
			return JSON.parseArray(responseString, Keyword.class);
		}
	}
}
