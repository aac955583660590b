/*
 * Broadcast receiver that cancels one notification, chosen by the integer "notificationId" extra
 * of the received intent.
 */
package com.elranor.pad.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击上传结果的通知时收到 com.elranor.notification.finish，清除 notificationId 所指的通知
 */
public class NotificationFinishReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without the extra, the id is -1, so only a notification with id -1 would be cancelled.
		manager.cancel(intent.getIntExtra("notificationId", -1));
	}
}
