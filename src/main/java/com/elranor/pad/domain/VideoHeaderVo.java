/*
 * Plain bean describing one video by name, format, total size and chunk layout; the fields are
 * independent, so nothing checks that chunkCount matches chunkIds.size() or that the chunk fields
 * agree with totalSize.
 */
package com.elranor.pad.domain;

import java.util.List;

public class VideoHeaderVo {
	private String userSystemId;
	private String name;
	private String md5;
	private String format;
	/**
	 * totalSize is a long, so it can hold values beyond the int range that chunkCount and
	 * chunkSize are limited to.
	 */
	private long totalSize;
	private int chunkCount;
	private int chunkSize;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getChunkIds().
	 */
	private List<Integer> chunkIds;

	public String getUserSystemId() {
		return userSystemId;
	}

	public void setUserSystemId(String userSystemId) {
		this.userSystemId = userSystemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public void setChunkCount(int chunkCount) {
		this.chunkCount = chunkCount;
	}

	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	public List<Integer> getChunkIds() {
		return chunkIds;
	}

	public void setChunkIds(List<Integer> chunkIds) {
		this.chunkIds = chunkIds;
	}
}
