/*
 * Maps a non-blank upload status reply straight onto StatusCode with fastjson, with no status
 * check; null or blank input returns null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.StatusCode;

import org.json.JSONException;

public class UpLoadStatusParser extends BaseParser<StatusCode>{

	@Override
	public StatusCode parseJSON(String jsonStr) throws JSONException {
		StatusCode statusCode = null;
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			statusCode = JSON.parseObject(jsonStr, StatusCode.class);
		}
		return statusCode;
	}

}
