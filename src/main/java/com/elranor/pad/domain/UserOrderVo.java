/*
 * Plain bean with five string fields that are read and written only through getters and setters;
 * with no declared constructor, every field starts null.
 */
package com.elranor.pad.domain;

public class UserOrderVo {
	private String id;
	private String contentId;
	private String name;
	/**
	 * Both status fields are plain strings, so nothing here limits which values they may hold.
	 */
	private String downStatus;
	private String orderStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(String downStatus) {
		this.downStatus = downStatus;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
