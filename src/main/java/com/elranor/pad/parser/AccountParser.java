/*
 * Turns a server reply into a DeviceInfoVo. The reply is a JSON object with "status" and "data".
 * On any status other than "200", the "errorMsg" nested in "error" is shown as a toast through the
 * handler and null is returned.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.DeviceInfoVo;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser extends BaseParser<DeviceInfoVo>{
	
	private Context context = null;
	private Handler handler;
	
	public AccountParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public DeviceInfoVo parseJSON(String responseString) throws JSONException {
		DeviceInfoVo vo = null;
		if(responseString == null || "".equals(responseString.trim())){
			
		} else {
			JSONObject jsonObject = new JSONObject(responseString);
			
			// Both keys are read before the status check, so a reply without "data" throws
			// JSONException even when it reports an error.
			String data = jsonObject.getString("data");
			String status = jsonObject.getString("status");
			
			if("200".equals(status)){
				vo = JSON.parseObject(data, DeviceInfoVo.class);
			} else {
				
				String error = jsonObject.getString("error");
				JSONObject errorsJsonObject = new JSONObject(error);
				final String errorStr = errorsJsonObject.getString("errorMsg");
				
				if(error != null){
					handler.post(new Runnable() {
						public void run() {
							CommonUtil.showToast(context, errorStr, Toast.LENGTH_SHORT);
						}
					});
				}
			}
		}
		return vo;
	}
}
