/*
 * Reads the per-application memory class that ActivityManager reports for this device.
 */
package com.elranor.pad.image;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {
	/** 单位MB */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
