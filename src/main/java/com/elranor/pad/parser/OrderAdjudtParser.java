/*
 * Reads a status response into a StatusCode, and the JSON layout it expects depends on the
 * deviceSign given to the constructor. When deviceSign is 6, the reply is an envelope with status,
 * error and data. A status other than "200" posts the error text as a short toast through the
 * handler and returns null, while "200" wraps the data string in a successful StatusCode. Any
 * other sign maps the whole text straight onto StatusCode with fastjson.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.StatusCode;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdjudtParser extends BaseParser<StatusCode>{
	private Context context = null;
	private Handler handler;
	private int deviceSign;
	public OrderAdjudtParser(Context context,Handler handler,int deviceSign) {
		this.context=context;
		this.handler=handler;
		this.deviceSign=deviceSign;
	}
	@Override
	public StatusCode parseJSON(String jsonStr) throws JSONException {
		StatusCode data=null;
			if(jsonStr!=null&&!"".equals(jsonStr.trim())){
				if(deviceSign==6){
					JSONObject jsonObject = new JSONObject(jsonStr);
					String status=jsonObject.getString("status");
					if(!"200".equals(status)){
						final String error=jsonObject.getString("error");
						if(error!=null){
							handler.post(new Runnable() {  
								public void run(){
									CommonUtil.showToast(context, error, Toast.LENGTH_SHORT);
								}
							});
						}
					}else{
						String resultData=jsonObject.getString("data");
						data= new StatusCode(true, resultData);
					}
				}else{
					data=JSON.parseObject(jsonStr, StatusCode.class);
				}
			}
		return data;
	}

}
