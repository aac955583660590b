/*
 * Parses the "data" of a "200" reply into a MovieDetailVo with fastjson. For any other status the
 * top-level "error" text is toasted through the handler, and both that case and blank input return
 * null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.MovieDetailVo;
import com.elranor.pad.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailParser extends BaseParser<MovieDetailVo>{
	
	private Context context = null;
	private Handler handler;
	
	public MovieDetailParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public MovieDetailVo parseJSON(String responseString) throws JSONException {
		MovieDetailVo vo = null;
		if(responseString == null || "".equals(responseString.trim())){
			
		} else {
			JSONObject jsonObject = new JSONObject(responseString);
			
			String status = jsonObject.getString("status");
			
			if("200".equals(status)){
				
				String data = jsonObject.getString("data");
				
				vo = JSON.parseObject(data, MovieDetailVo.class);
			} else {
				
				// The Runnable runs later on the handler's Looper thread, so the message is
				// captured in a final local and the method returns null before it shows.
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
