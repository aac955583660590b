/*
 * Deserializes the whole reply, with no status envelope, into a ClientVersion through fastjson;
 * null or blank input returns null.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.ClientVersion;

import org.json.JSONException;

public class ClientVersionParser extends BaseParser<ClientVersion>{
	@Override
	public ClientVersion parseJSON(String responseString) throws JSONException {
		if(responseString==null || "".equals(responseString.trim())){
			return null;
		}else{
			return JSON.parseObject(responseString, ClientVersion.class);
		}
	}
}
