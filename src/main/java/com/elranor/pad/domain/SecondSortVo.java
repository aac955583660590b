/*
 * Holds a sort id and a sort name as strings, set through the two-argument constructor or the
 * setters; the no-argument constructor leaves both null.
 */
package com.elranor.pad.domain;

public class SecondSortVo {
	private String sortId;
	private String sortName;

	public SecondSortVo() {
	}

	public SecondSortVo(String sortId, String sortName) {
		this.sortId = sortId;
		this.sortName = sortName;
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
}
