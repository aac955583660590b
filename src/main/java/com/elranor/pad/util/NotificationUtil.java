/*
 * Shows and clears one ongoing download-progress notification under a fixed id, so each update
 * replaces the previous one instead of adding another.
 */
package com.elranor.pad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elranor.pad.R;

public class NotificationUtil {

	/** 下载通知的id，上传用的是0和100 */
	private static final int DOWNLOAD_ID = 200;

	/** 显示或更新下载进度的通知 */
	public static void showMyDownLoadNotification(Context context, String name, int percent) {
		Notification noti = new Notification(R.drawable.ic_stat_ontop, "视频下载中...", System.currentTimeMillis());
		// An ongoing notification stays in the shade and cannot be swiped away;
		// DeleteMyDownLoadNotification removes it by cancelling the same id.
		noti.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
		remoteView.setImageViewResource(R.id.image, R.drawable.ic_stat_ontop);
		remoteView.setTextViewText(R.id.text, "正在下载 " + name + "  " + percent + "%");
		// Max is 100 and the bar is determinate, so percent maps straight onto its fill.
		remoteView.setProgressBar(R.id.progress_horizontal, 100, percent, false);
		noti.contentView = remoteView;
		noti.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(DOWNLOAD_ID, noti);
	}

	/** 清除下载通知 */
	public static void DeleteMyDownLoadNotification(Context context) {
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DOWNLOAD_ID);
		}
	}
}
