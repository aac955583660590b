/*
 * Deserializes the entire reply, without any status envelope, into one LaunchPosterVo through
 * fastjson, returning null for blank or null input.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.LaunchPosterVo;

import org.json.JSONException;

public class LaunchPosterParser extends BaseParser<LaunchPosterVo>{
	@Override
	public LaunchPosterVo parseJSON(String responseString) throws JSONException {
		if(responseString==null || "".equals(responseString.trim())){
			return null;
		}else{
			return JSON.parseObject(responseString, LaunchPosterVo.class);
		}
	}
}
