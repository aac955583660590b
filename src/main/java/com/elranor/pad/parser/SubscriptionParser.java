/*
 * Returns the raw data string of a reply wrapped in a status envelope when the status is "200",
 * and callers must parse that text themselves. Any other status posts the error text as a short
 * toast through the handler and returns null. Null or blank input also returns null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionParser extends BaseParser<String> {
	private Context context = null;
	private Handler handler;
	public SubscriptionParser(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		String data=null;
		if(jsonStr!=null&&!"".equals(jsonStr.trim())){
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
				data=jsonObject.getString("data");
			}
		}
		return data;
	}
}
