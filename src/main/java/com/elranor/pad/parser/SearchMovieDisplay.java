/*
 * Parses a movie search reply into a PageVo of MovieVo. The reply is an envelope with status,
 * error and data. Only status "200" builds a page, reading the paging fields and the pageItems
 * array from the object held in data. Any other status posts the error as a short toast through
 * the handler and returns null, as does null or blank input.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMovieDisplay extends BaseParser<PageVo<MovieVo>> {
	private Context context = null;
	private Handler handler;

	public SearchMovieDisplay(Context context,Handler handler) {
		this.context=context;
		this.handler=handler;
	}

	@Override
	public PageVo<MovieVo> parseJSON(String jsonStr) throws JSONException {
		PageVo<MovieVo> pageVo = null;
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String status = jsonObject.getString("status");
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
				pageVo = new PageVo<MovieVo>();
				// The outer text is parsed again here, although jsonObject above already holds the
				// same content.
				String dataStr=new JSONObject(jsonStr).getString("data");
				JSONObject dataJson = new JSONObject(dataStr);
				String pageNo = dataJson.getString("pageNo");
				String pageSize = dataJson.getString("pageSize");
				String totalPage = dataJson.getString("totalPage");
				String totalResult = dataJson.getString("totalResult");
				String orderBy = dataJson.getString("orderBy");
				String order = dataJson.getString("order");
				String pageItems = dataJson.getString("pageItems");
				List<MovieVo> movieArr = JSON.parseArray(pageItems, MovieVo.class);
				pageVo.setOrder(order);
				pageVo.setOrderBy(orderBy);
				pageVo.setPageItems(movieArr);
				// The paging counts arrive as strings, so Integer.parseInt throws
				// NumberFormatException if one is not a plain integer.
				pageVo.setPageNo(Integer.parseInt(pageNo));
				pageVo.setPageSize(Integer.parseInt(pageSize));
				pageVo.setTotalPage(Integer.parseInt(totalPage));
				pageVo.setTotalResult(Integer.parseInt(totalResult));
			}
		}
		return pageVo;
	}

}
