/*
 * Turns a paged notice response into a PageVo of NoticeInfoVo. It reads the paging fields from the
 * top level of the JSON object and reads the pageItems array with fastjson. A null or blank input
 * yields null rather than an empty page.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.NoticeInfoVo;
import com.elranor.pad.domain.PageVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfoParser extends BaseParser<PageVo<NoticeInfoVo>>{

	@Override
	public PageVo<NoticeInfoVo> parseJSON(String jsonStr) throws JSONException {
		PageVo<NoticeInfoVo> pageVo = null;
		if(jsonStr!=null&&!"".equals(jsonStr.trim())){
			pageVo= new PageVo<NoticeInfoVo>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			String pageNo=jsonObject.getString("pageNo");
			String pageSize=jsonObject.getString("pageSize");
			String totalPage=jsonObject.getString("totalPage");
			String totalResult=jsonObject.getString("totalResult");
			String orderBy=jsonObject.getString("orderBy");
			String order=jsonObject.getString("order");
			String pageItems=jsonObject.getString("pageItems");
			List<NoticeInfoVo> notices = JSON.parseArray(pageItems, NoticeInfoVo.class);
			pageVo.setOrder(order);
			pageVo.setOrderBy(orderBy);
			pageVo.setPageItems(notices);
			// The paging numbers are read as strings and parsed here. A value that is not a plain
			// integer, such as "1.0", throws NumberFormatException, and the page is then never
			// returned.
			pageVo.setPageNo(Integer.parseInt(pageNo));
			pageVo.setPageSize(Integer.parseInt(pageSize));
			pageVo.setTotalPage(Integer.parseInt(totalPage));
			pageVo.setTotalResult(Integer.parseInt(totalResult));
		}
		return pageVo;
	}
	
}
