/*
 * Builds one page of FeedbackVo items from a reply whose "data" is a page object. On status "200"
 * each paging field is read as a string and copied into a new PageVo. Otherwise the top-level
 * "error" string is toasted through the handler and null is returned.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.FeedbackVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackAllParser extends BaseParser<PageVo<FeedbackVo>>{
	
	private Context context = null;
	private Handler handler;
	
	public FeedbackAllParser(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public PageVo<FeedbackVo> parseJSON(String responseString) throws JSONException {
		PageVo<FeedbackVo> pageVo = null;
		if(responseString == null || "".equals(responseString.trim())){
			
		} else {
			JSONObject jsonObject = new JSONObject(responseString);
			
			String status = jsonObject.getString("status");
			
			if("200".equals(status)){
				
				// "data" is read only after the status check, so error replies may omit it.
				String data = jsonObject.getString("data");
				
				pageVo = new PageVo<FeedbackVo>();
				JSONObject pageJsonObject = new JSONObject(data);
				// Every paging key is mandatory: a missing one makes getString throw
				// JSONException, and numeric values come back as their text, e.g. 2 becomes "2".
				String pageNo = pageJsonObject.getString("pageNo");
				String pageSize = pageJsonObject.getString("pageSize");
				String totalPage = pageJsonObject.getString("totalPage");
				String totalResult = pageJsonObject.getString("totalResult");
				String orderBy = pageJsonObject.getString("orderBy");
				String order = pageJsonObject.getString("order");
				String pageItems = pageJsonObject.getString("pageItems");
				
				// getString returns the nested array as its JSON text, which fastjson then maps
				// element by element to FeedbackVo.
				List<FeedbackVo> feedbacks = JSON.parseArray(pageItems, FeedbackVo.class);
				
				pageVo.setOrder(order);
				pageVo.setOrderBy(orderBy);
				pageVo.setPageItems(feedbacks);
				// Integer.parseInt throws an unchecked NumberFormatException for non-integer text
				// such as "2.0", which the throws clause does not cover.
				pageVo.setPageNo(Integer.parseInt(pageNo));
				pageVo.setPageSize(Integer.parseInt(pageSize));
				pageVo.setTotalPage(Integer.parseInt(totalPage));
				pageVo.setTotalResult(Integer.parseInt(totalResult));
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
		return pageVo;
	}
}
