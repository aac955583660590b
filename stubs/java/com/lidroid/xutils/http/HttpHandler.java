// Local replacement of the xUtils 2 class HttpHandler<T> (a running download), written from the app's
// callers (DownloadingFragment and the DownloadManager).
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, STOPPED, SUCCESS
	}

	private static final int START = 1, LOADING = 2, SUCCESS = 3, FAILURE = 4, STOPPED = 5;
	/** Milliseconds between two onLoading calls. */
	private static final long RATE = 1000;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			RequestCallBack<T> callBack = HttpHandler.this.callBack;
			// Progress that was on its way when stop() ran is dropped.
			if (callBack == null || (msg.what < SUCCESS && isStopped())) {
				return;
			}
			switch (msg.what) {
			case START:
				callBack.onStart();
				break;
			case LOADING:
				long[] progress = (long[]) msg.obj;
				callBack.onLoading(progress[0], progress[1], false);
				break;
			case SUCCESS:
				callBack.onSuccess((ResponseInfo<T>) msg.obj);
				break;
			case FAILURE:
				HttpException error = (HttpException) msg.obj;
				callBack.onFailure(error, error.getMessage());
				break;
			case STOPPED:
				callBack.onStopped();
				break;
			}
		}
	};

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public void setRequestCallBack(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public boolean isStopped() {
		return state == State.STOPPED;
	}

	/** Stops a waiting or running download; onStopped follows (at once when called on the main thread). */
	public void stop() {
		if (moveTo(State.STOPPED)) {
			Message msg = handler.obtainMessage(STOPPED);
			if (Looper.myLooper() == handler.getLooper()) {
				handler.dispatchMessage(msg);
			} else {
				msg.sendToTarget();
			}
		}
	}

	/** Changes the state unless it is already final (SUCCESS, FAILURE or STOPPED). */
	private synchronized boolean moveTo(State next) {
		if (state == State.SUCCESS || state == State.FAILURE || state == State.STOPPED) {
			return false;
		}
		state = next;
		return true;
	}

	private void loading(long total, long current) {
		if (moveTo(State.LOADING)) {
			handler.obtainMessage(LOADING, new long[] { total, current }).sendToTarget();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (!moveTo(State.STARTED)) {
			return;
		}
		handler.sendEmptyMessage(START);
		HttpURLConnection conn = null;
		try {
			File file = new File(target);
			file.getParentFile().mkdirs();
			long current = autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (current > 0) {
				conn.setRequestProperty("Range", "bytes=" + current + "-");
			}
			int code = conn.getResponseCode();
			// A 416 reply to a resume request is treated here as a finished download, where xUtils
			// 2 reports it through onFailure.
			if (code == 416 && current > 0) {
				// The file is already complete.
				loading(current, current);
			} else if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			} else {
				if (code != 206) {
					current = 0;
				}
				String length = conn.getHeaderField("Content-Length");
				long total = length == null ? 0 : current + Long.parseLong(length);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, current > 0);
				try {
					loading(total, current);
					long last = System.currentTimeMillis();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						if (isStopped()) {
							return;
						}
						out.write(buffer, 0, n);
						current += n;
						// The interval is fixed at RATE here, where xUtils 2 takes it from the
						// callback's rate (1000 ms by default).
						if (System.currentTimeMillis() - last >= RATE) {
							last = System.currentTimeMillis();
							loading(total, current);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				loading(total, current);
			}
			if (moveTo(State.SUCCESS)) {
				handler.obtainMessage(SUCCESS, new ResponseInfo<T>((T) file)).sendToTarget();
			}
		} catch (IOException e) {
			fail(new HttpException(e));
		} catch (HttpException e) {
			fail(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void fail(HttpException error) {
		if (moveTo(State.FAILURE)) {
			handler.obtainMessage(FAILURE, error).sendToTarget();
		}
	}
}
