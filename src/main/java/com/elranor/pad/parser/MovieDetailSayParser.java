/*
 * Builds a CommentsVo from a reply holding an average rating, a user count, one "commentVo" object
 * and a "pageVo" page of comments, with no status envelope and no toasts. The page fields are
 * copied into a new PageVo the same way the feedback page parser does. The result is null only for
 * blank input.
 */
package com.elranor.pad.parser;

import com.alibaba.fastjson.JSON;
import com.elranor.pad.domain.CommentVo;
import com.elranor.pad.domain.CommentsVo;
import com.elranor.pad.domain.PageVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailSayParser extends BaseParser<CommentsVo>{
	@Override
	public CommentsVo parseJSON(String responseString) throws JSONException {
		CommentsVo commentsVo = null;
		if(responseString==null || "".equals(responseString.trim())){
			commentsVo = null;
		}else{
			commentsVo = new CommentsVo();
			PageVo<CommentVo> pageVo = new PageVo<CommentVo>();
			
			JSONObject jsonObject = new JSONObject(responseString);
			
			String avgRating = jsonObject.getString("avgRating");
			String userCount = jsonObject.getString("userCount");
			
			CommentVo commentVo = null;
			String commentVoStr = jsonObject.getString("commentVo");
			if(commentVoStr != null){
				commentVo = JSON.parseObject(commentVoStr, CommentVo.class);
				
				commentsVo.setCommentVo(commentVo);
			}
			
			// Every paging key inside "pageVo" is required, and numbers are read as text and then
			// parsed, e.g. a totalResult of 37 arrives as "37".
			String stringPageVo = jsonObject.getString("pageVo");
			JSONObject jsonObjectP = new JSONObject(stringPageVo);
			String pageNo = jsonObjectP.getString("pageNo");
			String pageSize = jsonObjectP.getString("pageSize");
			String totalPage = jsonObjectP.getString("totalPage");
			String totalResult = jsonObjectP.getString("totalResult");
			String orderBy = jsonObjectP.getString("orderBy");
			String order = jsonObjectP.getString("order");
			String pageItems = jsonObjectP.getString("pageItems");
			
			List<CommentVo> comments = JSON.parseArray(pageItems, CommentVo.class);
			pageVo.setOrder(order);
			pageVo.setOrderBy(orderBy);
			pageVo.setPageNo(Integer.parseInt(pageNo));
			pageVo.setPageSize(Integer.parseInt(pageSize));
			pageVo.setTotalPage(Integer.parseInt(totalPage));
			pageVo.setTotalResult(Integer.parseInt(totalResult));
			pageVo.setPageItems(comments);
			
			// avgRating must be integer text such as "4"; a value like "4.5" makes parseInt throw
			// NumberFormatException.
			commentsVo.setAvgRating(Integer.parseInt(avgRating));
			commentsVo.setUserCount(Integer.parseInt(userCount));
			commentsVo.setPageVo(pageVo);
		}
		return commentsVo;
	}
}
