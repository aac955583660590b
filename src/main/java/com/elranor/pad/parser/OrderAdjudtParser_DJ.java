/*
 * Maps a non-blank JSON text straight onto a StatusCode with fastjson, with no status envelope;
 * null or blank input yields null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.StatusCode;

import org.json.JSONException;

public class OrderAdjudtParser_DJ extends BaseParser<StatusCode>{
	@Override
	public StatusCode parseJSON(String jsonStr) throws JSONException {
		StatusCode data=null;
			if(jsonStr!=null&&!"".equals(jsonStr.trim())){
				data=JSON.parseObject(jsonStr, StatusCode.class);
			}
		return data;
		
	}

}
