/*
 * A ProgressDialog that takes its message at construction.
 */
package com.elranor.pad.view;

import android.app.ProgressDialog;
import android.content.Context;

/** 带文字的加载对话框 */
public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
