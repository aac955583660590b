/*
 * Area entry made of an id and a name.
 */
package com.elranor.pad.domain;

public class ItemAreaVo {
	private String areaId;
	private String name;

	/**
	 * Leaves both fields null; the two-argument constructor sets both.
	 */
	public ItemAreaVo() {
	}

	public ItemAreaVo(String areaId, String name) {
		this.areaId = areaId;
		this.name = name;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
