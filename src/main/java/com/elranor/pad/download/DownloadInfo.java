/*
 * Mutable record of one download, whose package-private fields DownloadManager writes directly,
 * while outside code only reads them through getters.
 */
package com.elranor.pad.download;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 一条下载记录，保存在DownloadManager的数据库里；字段由DownloadManager维护。
 */
public class DownloadInfo {

	/**
	 * Stays 0 until DownloadManager assigns the database row id, so unsaved records all compare
	 * equal.
	 */
	long id;
	String downloadUrl;
	String fileName;
	String fileSavePath;
	/** 海报的URL */
	String iconName;
	long progress;
	long fileLength;
	HttpHandler.State state = HttpHandler.State.WAITING;
	boolean autoResume;
	boolean autoRename;
	/** 正在运行的下载，不保存到数据库 */
	HttpHandler<File> handler;

	public String getFileName() {
		return fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public String getIconName() {
		return iconName;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getProgress() {
		return progress;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	@Override
	public boolean equals(Object o) {
		// Equality depends only on id, so DownloadManager's list removal finds a record by its
		// row, whatever its progress or state.
		return o instanceof DownloadInfo && ((DownloadInfo) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does, keeping it consistent
		// with equals.
		return (int) (id ^ (id >>> 32));
	}
}
