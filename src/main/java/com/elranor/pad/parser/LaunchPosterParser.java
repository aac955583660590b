package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.LaunchPosterVo;

import org.json.JSONException;

/**
 * Maps the whole body to LaunchPosterVo, with no status envelope. Blank input gives null.
 */
public class LaunchPosterParser extends BaseParser<LaunchPosterVo>{
	@Override
	public LaunchPosterVo parseJSON(String resposeString) throws JSONException {
		if(resposeString==null || "".equals(resposeString.trim())){
			return null;
		}else{
			return JSON.parseObject(resposeString, LaunchPosterVo.class);
		}
	}
}
