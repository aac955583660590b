/*
 * A service with no binding that keeps one process-wide DownloadManager, created lazily on first
 * request with the application context.
 */
package com.elranor.pad.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elranor.pad.download.DownloadManager;

/**
 * 下载在这个服务里运行，所有界面共用一个DownloadManager。
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context context) {
		// The first call builds the manager and starts this service; later calls return the same
		// manager.
		if (DOWNLOAD_MANAGER == null) {
			// The application context is used so that the manager holds no reference to an
			// activity.
			Context appContext = context.getApplicationContext();
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
			appContext.startService(new Intent(appContext, DownloadService.class));
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
}
