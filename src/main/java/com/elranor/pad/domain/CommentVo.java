/*
 * One user comment: user name, text, time as a string, and an Integer rating that stays null when
 * unset instead of defaulting to 0.
 */
package com.elranor.pad.domain;

public class CommentVo {
	private String userName;
	private String comment;
	private String commentTime;
	private Integer rating;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}
}
