// Local replacement of the xUtils 2 member HttpUtils.download(..), written from the app's callers
// (the DownloadManager's downloads).
package com.lidroid.xutils;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {

	/** At most three downloads run at once; the others stay WAITING in the queue. */
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Downloads url into the file target on a background thread. With autoResume an existing file
	 * is continued with a Range request. autoRename is not used by the app and is ignored.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
