/*
 * Serializable list entry for one title: id, int sort type, poster map, name, leading role, play
 * time and allColl; the grids bind the name and one poster from it.
 */
package com.elranor.pad.domain;

import java.io.Serializable;
import java.util.Map;

public class MovieVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contentId;
	/**
	 * AppGridAdapter compares this with Constant.DANG_JIANG_TYPE to choose the poster key.
	 */
	private int oneSortType;
	/**
	 * AppGridAdapter reads the "thumbnail1" or "155_210" entry by key; a key that is absent yields
	 * a null URL.
	 */
	private Map<String, String> posterMap;
	private String name;
	private String leadingRole;
	private String playTime;
	private String allColl;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getOneSortType() {
		return oneSortType;
	}

	public void setOneSortType(int oneSortType) {
		this.oneSortType = oneSortType;
	}

	public Map<String, String> getPosterMap() {
		return posterMap;
	}

	public void setPosterMap(Map<String, String> posterMap) {
		this.posterMap = posterMap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLeadingRole() {
		return leadingRole;
	}

	public void setLeadingRole(String leadingRole) {
		this.leadingRole = leadingRole;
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
}
