// Local replacement of the xUtils 2 member LogUtils.e(String, Throwable), written from the app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String msg, Throwable tr) {
		// The tag is always LogUtils here, where xUtils builds it from the calling class, method
		// and line.
		Log.e("LogUtils", String.valueOf(msg), tr);
	}
}
