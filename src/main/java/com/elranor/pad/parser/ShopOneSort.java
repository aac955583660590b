/*
 * Maps a top-level JSON array text straight to a list of OneSortVo with fastjson; null or blank
 * input gives null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.OneSortVo;

import java.util.List;

import org.json.JSONException;

public class ShopOneSort extends BaseParser<List<OneSortVo>>{

	@Override
	public List<OneSortVo> parseJSON(String jsonStr) throws JSONException {
		List<OneSortVo> data = null;
		if(jsonStr!=null&&!"".equals(jsonStr.trim())){
			data=JSON.parseArray(jsonStr, OneSortVo.class);
		}
		return data;
	}

}
