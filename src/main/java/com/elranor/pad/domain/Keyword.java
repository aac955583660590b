/*
 * Holds a single keyword string with a getter and a setter.
 */
package com.elranor.pad.domain;

public class Keyword {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
