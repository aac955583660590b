/*
 * Parses a ranking reply, wrapped in an envelope with status, error and data, into a list of
 * MovieVo. A status other than "200" posts the error as a short toast through the handler and
 * yields null. On "200" the data text is read as a JSON array with fastjson. Null or blank input
 * also yields null.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingParser extends BaseParser<List<MovieVo>>{
	private Context context = null;
	private Handler handler;
	public RankingParser(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	@Override
	public List<MovieVo> parseJSON(String jsonStr) throws JSONException {
		List<MovieVo> data=null;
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
				String resultData=jsonObject.getString("data");
				data = JSON.parseArray(resultData, MovieVo.class);
			}
		}
		return data;
	}

}
