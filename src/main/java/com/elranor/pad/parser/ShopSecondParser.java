/*
 * Parses a reply wrapped in a status envelope into a map of two category tables. On status "200",
 * the data object supplies secondSortMap and itemAreaMap, and each of their keys points at a JSON
 * array. Each array becomes a list of SecondSortVo or ItemAreaVo. Other statuses show the error as
 * a short toast through the handler and return null, as does null or blank input.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.ItemAreaVo;
import com.elranor.pad.domain.SecondSortVo;
import com.elranor.pad.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSecondParser extends BaseParser<Map<String, Map>>{
	private Context context = null;
	private Handler handler;

	public ShopSecondParser(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}
	@Override
	public Map<String, Map> parseJSON(String jsonStr) throws JSONException {
		Map<String, Map> map = null;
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
				map = new HashMap<String,Map>();
				String dataStr=jsonObject.getString("data");
				JSONObject dataJson=new JSONObject(dataStr);
				Map<String,List<SecondSortVo>> map_sec = new HashMap<String,List<SecondSortVo>>();
				Map<String,List<ItemAreaVo>> map_area = new HashMap<String,List<ItemAreaVo>>();
				String secondStr=dataJson.getString("secondSortMap");
				Iterator<String> keys; 
				String key;
				keys = new JSONObject(secondStr).keys();  
				while(keys.hasNext()){
					key=keys.next();
					String str=new JSONObject(secondStr).getString(key);
					List<SecondSortVo> secondList = JSON.parseArray(str, SecondSortVo.class);
					map_sec.put(key, secondList);
					// Each key adds an entry named key plus "secondSort" that points at the shared
					// map_sec, not at its own list. For example, keys "a" and "b" give
					// "asecondSort" and "bsecondSort", and both hold the one map containing both
					// lists.
					map.put(key+"secondSort", map_sec);
				}
				String areaStr=dataJson.getString("itemAreaMap");
				keys = new JSONObject(areaStr).keys();  
				while(keys.hasNext()){
					key=keys.next();
					// Blank keys are skipped here, in the area map only; the second-sort loop
					// above keeps them.
					if(key!=null&&!"".equals(key.trim())){
						String str=new JSONObject(areaStr).getString(key);
						List<ItemAreaVo> itemAreaList = JSON.parseArray(str, ItemAreaVo.class);
						map_area.put(key, itemAreaList);
						map.put(key+"itemArea", map_area);
					}
				}
			}
		}
		return map;
	}

}
