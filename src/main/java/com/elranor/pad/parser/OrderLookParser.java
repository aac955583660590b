/*
 * Parses a paged order listing into a PageVo of UserOrderVo, with the constructor's deviceSign
 * choosing the layout. With sign 6 the reply is an envelope whose status must be "200", and the
 * text under data is then parsed as the page. Any other sign treats the whole text as the page
 * itself. A failed status shows the error as a short toast through the handler and returns null,
 * as does null or blank input.
 */
package com.elranor.pad.parser;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.UserOrderVo;
import com.elranor.pad.util.CommonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLookParser extends BaseParser<PageVo<UserOrderVo>> {
	private Context context = null;
	private int deviceSign=-1;
	private Handler handler;
	public OrderLookParser(Context context,Handler handler,int deviceSign) {
		this.context=context;
		this.handler=handler;
		this.deviceSign=deviceSign;
	}
	@Override
	public PageVo<UserOrderVo> parseJSON(String jsonStr) throws JSONException {
		PageVo<UserOrderVo> pageVo = null;
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (deviceSign==6) {
				String status = jsonObject.getString("status");
				if (!"200".equals(status)) {
					final String error = jsonObject.getString("error");
					if (error != null) {
						handler.post(new Runnable() {
							public void run() {
								CommonUtil.showToast(context, error,
										Toast.LENGTH_SHORT);
							}
						});
					}
					return pageVo;
				} else {
					// Replacing jsonStr lets the shared page-reading code below work on the inner
					// object for both layouts.
					jsonStr = jsonObject.getString("data");
				}
			}
			pageVo = new PageVo<UserOrderVo>();
			// For signs other than 6, this parses the same text a second time as a fresh object.
			JSONObject dataJson = new JSONObject(jsonStr);
			String pageNo = dataJson.getString("pageNo");
			String pageSize = dataJson.getString("pageSize");
			String totalPage = dataJson.getString("totalPage");
			String totalResult = dataJson.getString("totalResult");
			String orderBy = dataJson.getString("orderBy");
			String order = dataJson.getString("order");
			String pageItems = dataJson.getString("pageItems");
			List<UserOrderVo> orders = JSON.parseArray(pageItems,
					UserOrderVo.class);
			pageVo.setOrder(order);
			pageVo.setOrderBy(orderBy);
			pageVo.setPageItems(orders);
			pageVo.setPageNo(Integer.parseInt(pageNo));
			pageVo.setPageSize(Integer.parseInt(pageSize));
			pageVo.setTotalPage(Integer.parseInt(totalPage));
			pageVo.setTotalResult(Integer.parseInt(totalResult));
		}
		return pageVo;
	}

}
