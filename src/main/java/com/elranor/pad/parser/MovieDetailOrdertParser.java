package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.StatusCode;

import org.json.JSONException;

/**
 * Maps the whole body to StatusCode, with no status envelope. Blank input gives null.
 */
public class MovieDetailOrdertParser extends BaseParser<StatusCode>{

	@Override
	public StatusCode parseJSON(String resposeString) throws JSONException {
		if(resposeString==null || "".equals(resposeString.trim())){
			return null;
		}else{
			return JSON.parseObject(resposeString, StatusCode.class);
		}
	}
}
