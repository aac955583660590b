/*
 * Offers an update in a non-cancelable dialog. On acceptance it downloads the package to
 * update.apk under Constant.VERSIONDIR on external storage and hands it to the system installer.
 * Every other outcome (declined, no storage mounted, failed download) calls
 * WelcomeActivity.toNextScreen, so the activity passed in must be a WelcomeActivity. The
 * DownloadTask inner class runs the copy on a background thread and reports percent progress to a
 * horizontal progress dialog.
 */
package com.elranor.pad.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.domain.ClientVersion;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 提示升级，确定则下载新版本并安装，取消则继续启动 */
public class VersionUpdateTask {
	private Activity activity;

	public VersionUpdateTask(Activity activity) {
		this.activity = activity;
	}

	public void showUpdateDialog(final ClientVersion version) {
		new AlertDialog.Builder(activity).setTitle(Constant.PROMPT)
				.setMessage("发现新版本" + version.getVersion() + "，是否更新？")
				.setCancelable(false)
				.setPositiveButton(Constant.SURE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file goes to external storage, so without mounted storage the
						// download is skipped and startup continues.
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							new DownloadTask().execute(version.getUrl());
						} else {
							CommonUtil.showToast(activity, Constant.CHECK_SD, Toast.LENGTH_SHORT);
							toNextScreen();
						}
					}
				})
				.setNegativeButton(Constant.CANCEL, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toNextScreen();
					}
				}).show();
	}

	private void toNextScreen() {
		((WelcomeActivity) activity).toNextScreen();
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMessage("正在下载新版本...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// This is -1 when the server sends no length, which turns progress reporting off
				// below.
				int length = conn.getContentLength();
				File dir = new File(Environment.getExternalStorageDirectory(), Constant.VERSIONDIR);
				dir.mkdirs();
				// The name is always the same, and FileOutputStream truncates, so an earlier
				// download is overwritten.
				File file = new File(dir, "update.apk");
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (length > 0) {
						// done is a long, so done * 100 cannot overflow; for example 500000 of
						// 2000000 bytes gives 25.
						publishProgress((int) (done * 100 / length));
					}
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				// Any failure, including a bad URL or an I/O error, becomes null, which
				// onPostExecute reports.
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			dialog.dismiss();
			if (file == null) {
				CommonUtil.showToast(activity, "下载失败", Toast.LENGTH_SHORT);
				toNextScreen();
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Startup does not continue in this branch; the installer takes over.
				activity.startActivity(intent);
			}
		}
	}
}
