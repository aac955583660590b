/*
 * Serializable first-level sort entry with an id, display name, int type and int subStatus; the
 * empty constructor leaves everything unset for the setters to fill.
 */
package com.elranor.pad.domain;

import java.io.Serializable;

public class OneSortVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sortId;
	private String sortName;
	/**
	 * type and subStatus stay 0 when built with the empty constructor and never set.
	 */
	private int type;
	private int subStatus;

	public OneSortVo() {
	}

	/**
	 * Builds the bar's pseudo-entries ("首页", "更多", "排行"); the last two arguments are not kept.
	 */
	public OneSortVo(String sortId, String sortName, int type, int subStatus, Object icon, int order) {
		this.sortId = sortId;
		this.sortName = sortName;
		this.type = type;
		this.subStatus = subStatus;
	}

	public String getSortId() {
		return sortId;
	}

	public void setSortId(String sortId) {
		this.sortId = sortId;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSubStatus() {
		return subStatus;
	}

	public void setSubStatus(int subStatus) {
		this.subStatus = subStatus;
	}
}
