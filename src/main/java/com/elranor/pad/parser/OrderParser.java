/*
 * Extracts the userOrderDtos array from a JSON object and maps each element to UserOrderDto with
 * fastjson. Null or blank input returns null early instead of an empty list.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.UserOrderDto;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser extends BaseParser<List<UserOrderDto>> {
	@Override
	public List<UserOrderDto> parseJSON(String jsonStr) throws JSONException {
		List<UserOrderDto> data = null;
		if (jsonStr == null || "".equals(jsonStr.trim())) {
			return data;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		data = JSON.parseArray(jsonObject.getString("userOrderDtos"),
				UserOrderDto.class);
		return data;
	}

}
