/*
 * Shared UI helpers for logging, toasts and dialogs. The only state is a Handler on the main
 * looper, which lets toasts be requested from worker threads. The dialogs are built and shown at
 * once, except the progress dialog, which is returned for the caller to show.
 */
package com.elranor.pad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.elranor.pad.BuildConfig;
import com.elranor.pad.view.CustomProgressDialog;

public class CommonUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void log(Class<?> clazz, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null" instead of failing, and
			// only debug builds log at all.
			Log.d(clazz.getSimpleName(), String.valueOf(msg));
		}
	}

	/** 可在任意线程调用，非主线程时转到主线程显示；text可为null */
	public static void showToast(final Context context, String message, final int duration) {
		final String text = message == null ? "" : message;
		// Comparing loopers tells whether the caller is already on the main thread, where the
		// toast can be made directly.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/** 创建加载对话框，由调用者show */
	public static CustomProgressDialog showProgressDialog(Context context, String message) {
		return new CustomProgressDialog(context, message);
	}

	/** 无网络提示，message和title为null时用默认文字 */
	public static void showInfoDialogNoNetwork(final Context context, String message, String title) {
		// Skipped when the activity is already finishing, since its window may no longer accept a
		// dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(title == null ? Constant.PROMPT : title)
				.setMessage(message == null ? Constant.NETERRORFORASTRING : message)
				.setPositiveButton(Constant.SURE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button sends the user to the system wireless settings, and
						// cancel only dismisses.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(Constant.CANCEL, null).show();
	}

	/** 退出确认 */
	public static void showInfoDialogApp(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(Constant.PROMPT)
				.setMessage("确定要退出吗？")
				.setPositiveButton(Constant.SURE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.setNegativeButton(Constant.CANCEL, null).show();
	}

	public static void showInfoDialog(Context context, String message, String title,
			String positive, String negative, DialogInterface.OnClickListener listener) {
		// The negative button has no listener, so it just dismisses; only the positive choice
		// reaches the caller's listener.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, null).show();
	}
}
