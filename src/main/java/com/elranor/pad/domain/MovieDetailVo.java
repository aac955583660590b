/*
 * Detail record of one title with string fields for id, name, sort and owner types, leading role,
 * director, production date, play time, allColl and introduce, plus a favorited flag and two
 * string-to-string maps, phVideoMap and posterMap. It only stores and returns values; nothing is
 * parsed or checked.
 */
package com.elranor.pad.domain;

import java.util.Map;

public class MovieDetailVo {
	private String contentId;
	private String name;
	/**
	 * A primitive, so an unset value reads false.
	 */
	private boolean favorited;
	/**
	 * This is a String here, while MovieVo holds oneSortType as an int, so comparing the two needs
	 * a conversion.
	 */
	private String oneSortType;
	private String ownerType;
	private String leadingRole;
	private String director;
	/**
	 * Date and play time are kept as strings, exactly as received.
	 */
	private String dateProduce;
	private String playTime;
	private String allColl;
	private String introduce;
	private Map<String, String> phVideoMap;
	/**
	 * Values are looked up by key; a key that is not present yields null rather than an error.
	 */
	private Map<String, String> posterMap;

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

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public String getOneSortType() {
		return oneSortType;
	}

	public void setOneSortType(String oneSortType) {
		this.oneSortType = oneSortType;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getLeadingRole() {
		return leadingRole;
	}

	public void setLeadingRole(String leadingRole) {
		this.leadingRole = leadingRole;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getDateProduce() {
		return dateProduce;
	}

	public void setDateProduce(String dateProduce) {
		this.dateProduce = dateProduce;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getAllColl() {
		return allColl;
	}

	public void setAllColl(String allColl) {
		this.allColl = allColl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public Map<String, String> getPhVideoMap() {
		return phVideoMap;
	}

	public void setPhVideoMap(Map<String, String> phVideoMap) {
		this.phVideoMap = phVideoMap;
	}

	public Map<String, String> getPosterMap() {
		return posterMap;
	}

	public void setPosterMap(Map<String, String> posterMap) {
		this.posterMap = posterMap;
	}
}
