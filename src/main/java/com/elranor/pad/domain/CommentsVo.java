/*
 * Comment summary: average rating and user count as ints, one single CommentVo, and a PageVo
 * holding a page of CommentVo entries.
 */
package com.elranor.pad.domain;

public class CommentsVo {
	private int avgRating;
	private int userCount;
	private CommentVo commentVo;
	private PageVo<CommentVo> pageVo;

	public void setAvgRating(int avgRating) {
		this.avgRating = avgRating;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public CommentVo getCommentVo() {
		return commentVo;
	}

	public void setCommentVo(CommentVo commentVo) {
		this.commentVo = commentVo;
	}

	public PageVo<CommentVo> getPageVo() {
		return pageVo;
	}

	public void setPageVo(PageVo<CommentVo> pageVo) {
		this.pageVo = pageVo;
	}
}
