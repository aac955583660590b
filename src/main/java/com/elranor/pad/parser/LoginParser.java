/*
 * Turns a reply into a UserVo when status is "200"; otherwise it posts the top-level "error" text
 * as a toast and returns null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.UserVo;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<UserVo> {
	
	private Context context = null;
	private Handler handler;
	
	public LoginParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public UserVo parseJSON(String responseString) throws JSONException {
		UserVo vo = null;
		if(responseString == null || "".equals(responseString.trim())){
			// Blank input also returns null, but this fixed message is shown directly rather than
			// posted, so it runs on whatever thread called parseJSON.
			CommonUtil.showToast(context, "请求超时，请重试！", Toast.LENGTH_SHORT);
		} else {
			JSONObject jsonObject = new JSONObject(responseString);
			
			// "data" may be missing when status is not "200".
			String data = jsonObject.optString("data");
			// Unlike "data", "status" is required; a reply without it throws JSONException.
			String status = jsonObject.getString("status");
			
			if("200".equals(status)){
				vo = JSON.parseObject(data, UserVo.class);
			} else {
				
				final String error = jsonObject.getString("error");
				if(error != null){
					handler.post(new Runnable() {
						public void run() {
							CommonUtil.showToast(context, error, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		}
		return vo;
	}
}
