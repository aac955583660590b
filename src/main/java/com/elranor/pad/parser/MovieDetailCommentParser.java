/*
 * Maps the whole reply straight onto a StatusCode with fastjson, so its fields must match
 * StatusCode's; blank input gives null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.StatusCode;

import org.json.JSONException;

public class MovieDetailCommentParser extends BaseParser<StatusCode> {

	@Override
	public StatusCode parseJSON(String responseString) throws JSONException {
		if (responseString == null || "".equals(responseString.trim())) {
			return null;
		} else {
			return JSON.parseObject(responseString, StatusCode.class);
		}
	}
}
