/*
 * Keeps an in-memory list of DownloadInfo records mirrored to a SQLite table, loading every row in
 * the constructor and turning unfinished ones into STOPPED. addNewDownload inserts a row first, to
 * get an id, and then starts the transfer; resume, stop and remove act on the same shared
 * DownloadInfo objects and write them back by id. Each running transfer reports through a
 * ManagerCallBack, which updates and saves the record, updates or clears the download
 * notification, and only then passes the event on to the caller's optional callback. The list
 * accessors return new lists that hold the same record objects.
 */
package com.elranor.pad.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.elranor.pad.util.NotificationUtil;

/**
 * 下载队列：记录保存在应用自己的数据库里，下载由HttpUtils在后台执行。只在主线程使用。
 */
public class DownloadManager {

	/**
	 * The table name is shared by the create statement, the startup query, and every insert,
	 * update and delete.
	 */
	private static final String TABLE = "download";

	private final Context mContext;
	private final SQLiteOpenHelper dbHelper;
	private final HttpUtils http = new HttpUtils();
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

	public DownloadManager(Context appContext) {
		mContext = appContext;
		// Schema version 1 with an empty onUpgrade, so raising the version changes no table.
		dbHelper = new SQLiteOpenHelper(appContext, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Column names must match the keys in values() and the reads in the constructor;
				// the boolean flags are stored as integers.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, downloadUrl TEXT,"
						+ " fileName TEXT, fileSavePath TEXT, iconName TEXT, progress INTEGER, fileLength INTEGER,"
						+ " state TEXT, autoResume INTEGER, autoRename INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// The load runs on the thread that builds the manager, and ordering by _id keeps the list
		// in insertion order.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.id = cursor.getLong(cursor.getColumnIndex("_id"));
				info.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
				info.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				info.fileSavePath = cursor.getString(cursor.getColumnIndex("fileSavePath"));
				info.iconName = cursor.getString(cursor.getColumnIndex("iconName"));
				info.progress = cursor.getLong(cursor.getColumnIndex("progress"));
				info.fileLength = cursor.getLong(cursor.getColumnIndex("fileLength"));
				// valueOf throws IllegalArgumentException when the stored text is not a State
				// constant name; values() writes state.name(), so rows this class saves always
				// read back.
				info.state = HttpHandler.State.valueOf(cursor.getString(cursor.getColumnIndex("state")));
				// Any nonzero stored value reads as true.
				info.autoResume = cursor.getInt(cursor.getColumnIndex("autoResume")) != 0;
				info.autoRename = cursor.getInt(cursor.getColumnIndex("autoRename")) != 0;
				// 上次运行时没有结束的下载已不在运行
				if (info.state == HttpHandler.State.WAITING || info.state == HttpHandler.State.STARTED
						|| info.state == HttpHandler.State.LOADING) {
					info.state = HttpHandler.State.STOPPED;
				}
				downloadInfoList.add(info);
			}
		} finally {
			cursor.close();
		}
	}

	public List<DownloadInfo> getDownloadOfAll() {
		// A shallow copy, so callers can change the returned list without touching the manager's
		// list, but the records inside are shared.
		return new ArrayList<DownloadInfo>(downloadInfoList);
	}

	/**
	 * Everything except SUCCESS counts as downloading, including FAILURE and STOPPED records.
	 */
	public List<DownloadInfo> getDownloading() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : downloadInfoList) {
			if (info.state != HttpHandler.State.SUCCESS) {
				list.add(info);
			}
		}
		return list;
	}

	public List<DownloadInfo> getDownloadFinish() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		for (DownloadInfo info : downloadInfoList) {
			if (info.state == HttpHandler.State.SUCCESS) {
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * @param target 文件的保存路径
	 */
	public void addNewDownload(String url, String fileName, String iconUrl, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		// A new record starts in WAITING with progress 0 and no id.
		DownloadInfo info = new DownloadInfo();
		info.downloadUrl = url;
		info.fileName = fileName;
		info.iconName = iconUrl;
		info.fileSavePath = target;
		info.autoResume = autoResume;
		info.autoRename = autoRename;
		try {
			// The row id is set before start() because every later save matches on _id; started
			// with id 0, callbacks would update no row.
			info.id = dbHelper.getWritableDatabase().insertOrThrow(TABLE, null, values(info));
		} catch (SQLException e) {
			throw new DbException(e);
		}
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		// Starting replaces the handler, and its current state is saved; a null callback is
		// allowed because ManagerCallBack checks it.
		start(info, callback);
		save(info);
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		// The download runs asynchronously, so the state read right after is the handler's
		// starting state, not a result.
		info.handler = http.download(info.downloadUrl, info.fileSavePath, info.autoResume, info.autoRename,
				new ManagerCallBack(info, callback));
		info.state = info.handler.getState();
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		// Records loaded from the database have no handler until they are started in this run.
		if (info.handler != null) {
			info.handler.stop();
		}
		// Marked STOPPED and saved even when there was no handler to stop.
		info.state = HttpHandler.State.STOPPED;
		save(info);
	}

	/** 停止并删除记录；文件由调用者删除 */
	public void removeDownload(DownloadInfo info) throws DbException {
		if (info.handler != null) {
			info.handler.stop();
		}
		try {
			// The row goes first; the list entry is then removed through the id-based equals.
			dbHelper.getWritableDatabase().delete(TABLE, "_id=?", new String[] { String.valueOf(info.id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
		downloadInfoList.remove(info);
	}

	private void save(DownloadInfo info) throws DbException {
		try {
			// An update that matches no row writes nothing and does not throw.
			dbHelper.getWritableDatabase().update(TABLE, values(info), "_id=?", new String[] { String.valueOf(info.id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Builds the column values without _id, which the database assigns, and without the handler,
	 * which exists only in memory.
	 */
	private static ContentValues values(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("downloadUrl", info.downloadUrl);
		values.put("fileName", info.fileName);
		values.put("fileSavePath", info.fileSavePath);
		values.put("iconName", info.iconName);
		values.put("progress", info.progress);
		values.put("fileLength", info.fileLength);
		values.put("state", info.state.name());
		values.put("autoResume", info.autoResume);
		values.put("autoRename", info.autoRename);
		return values;
	}

	/**
	 * 先更新并保存下载记录，再把事件转给界面的回调（可以为空）。userTag保存在界面的回调里。
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		/**
		 * The record this callback updates; it is the same object held in downloadInfoList.
		 */
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		/**
		 * Lets the caller swap the forwarding target while the transfer keeps running; null stops
		 * the forwarding.
		 */
		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The user tag lives only on the base callback: with none set, getUserTag returns null
			// and setUserTag does nothing.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		/**
		 * A save failure is logged rather than thrown, so the event still reaches baseCallBack.
		 */
		private void update(HttpHandler.State state) {
			downloadInfo.state = state;
			try {
				save(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public void onStart() {
			update(HttpHandler.State.STARTED);
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			update(HttpHandler.State.LOADING);
			// Percent is computed in long arithmetic, so large files do not overflow; for example
			// total 2000, current 500 gives 25, and an unknown total of 0 or less shows 0.
			NotificationUtil.showMyDownLoadNotification(mContext, downloadInfo.fileName,
					total > 0 ? (int) (current * 100 / total) : 0);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// On success, both progress and fileLength take the real file length, so finished
			// records always show 100 percent.
			downloadInfo.fileLength = downloadInfo.progress = responseInfo.result.length();
			update(HttpHandler.State.SUCCESS);
			// The download notification is cleared on success, failure and stop, but not on start.
			NotificationUtil.DeleteMyDownLoadNotification(mContext);
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			update(HttpHandler.State.FAILURE);
			NotificationUtil.DeleteMyDownLoadNotification(mContext);
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onStopped() {
			update(HttpHandler.State.STOPPED);
			NotificationUtil.DeleteMyDownLoadNotification(mContext);
			if (baseCallBack != null) {
				baseCallBack.onStopped();
			}
		}
	}
}
