/*
 * Runs one video upload in the background and shows its progress in a status-bar notification.
 * onStart reads the file path, display name and last upload id from the intent. It builds an
 * UploadTask on a worker thread, posts the ongoing notification and schedules the first progress
 * poll. A main-thread handler then polls the task's chunk counters and redraws the progress bar.
 * When the service is destroyed, it reads the task's result code, broadcasts it, shows a final
 * notification and records in shared preferences whether the upload is still outstanding.
 */
package com.elranor.pad.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.elranor.pad.R;
import com.elranor.pad.util.CommonUtil;
import com.elranor.pad.util.Constant;
import com.elranor.pad.videoup.task.UploadTask;

public class VideoUpService extends Service {
	
	private static final int notNum = 100;
	private NotificationManager mnotiManager;
	private Notification noti;
	private UploadTask uploadTask;
	private RemoteViews remoteView;
	/**
	 * Broadcast for result codes 1 and 3; for code 3 it also carries the extra uploadsuccess=true.
	 */
	private final static String action="com.elranor.videoupload";
	/**
	 * Broadcast only for result code -1.
	 */
	private final static String actionFail="com.elranor.videoupload.fail";
	private String filepath;
	private String inputName;
	/**
	 * Comes from the "lastuploadid" extra and is -1 when absent; onDestroy writes it back to
	 * preferences unless the upload succeeded.
	 */
	private int mediaid;
	private SharedPreferences sharedPreferences;
	/**
	 * Last chunk index drawn on the bar. It starts at 0, so the bar is redrawn only once the task
	 * reports a different count.
	 */
	private int currentProgress;
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 进程被杀后系统重启服务时带回原来的intent（sticky重启时intent为null）
		super.onStartCommand(intent, flags, startId);
		// The base onStartCommand passes the intent on to onStart below, which does the work.
		// START_REDELIVER_INTENT makes a restarted service receive its last intent again, so those
		// extras are available.
		return START_REDELIVER_INTENT;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		inputName=intent.getStringExtra("inputName");
		filepath=intent.getStringExtra("filepath");
		mediaid=intent.getIntExtra("lastuploadid", -1);
		sharedPreferences = this.getApplication().getSharedPreferences(Constant.PREFS_NAME,Context.MODE_PRIVATE);
		// Read on the calling thread, with an empty string if never stored, and captured as final
		// for the worker thread.
		final String systemId = sharedPreferences.getString(Constant.systemId,"");
		CommonUtil.log(VideoUpService.class, "VideoUpService   onStart");
		
		// The uploadTask field is assigned on this worker thread, and the handler and onDestroy
		// read that same field later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadTask=new UploadTask(getApplicationContext(), filepath, inputName, systemId);
				uploadTask.updateVoHeader(inputName);
			}
		}).start();
		// Must run before the first poll, because it sets remoteView, noti and mnotiManager, which
		// the handler uses.
		showNotification();
		
		// The first poll comes after 5 s, and each later poll is 3 s after the previous one.
		handler.sendEmptyMessageDelayed(100, 5000);
		
		super.onStart(intent, startId);
	}

	/**
	 * Created on the thread that constructs the service, so handleMessage runs there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 100:
					int chunkCount = uploadTask.getChunkCount();
					int current=uploadTask.getCurrent();
					// Polling continues only while the counts differ. With chunkCount 10 and
					// current 4 it reposts; at current 10 it stops.
					if(chunkCount!=current){
						CommonUtil.log(VideoUpService.class, "查看Progress："+chunkCount+"current:"+current);
						handler.sendEmptyMessageDelayed(100, 3000);
					}
					// For example, currentProgress 2 and current 4 set the bar to 4 of 10 and
					// re-post notification 0 with the same noti object.
					if(currentProgress!=current){
						CommonUtil.log(VideoUpService.class, currentProgress+"不等于"+current);
						currentProgress=current;
						remoteView.setProgressBar(R.id.progress_horizontal, chunkCount, current, false);
						mnotiManager.notify(0, noti);
					}
				break;
			
			}
		};
	};
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	protected SharedPreferences settings;

	@Override
	public void onDestroy() {
		// Pending polls are removed first, so no redraw can re-post notification 0 after it is
		// cancelled below.
		handler.removeMessages(100);
		// The code is 1 for success with a notice, -1 for failure, or 3 for success without a
		// notice. Any other value sends no broadcast and is treated as unfinished below.
		int success = uploadTask.getSuccess();
		if(success==1){
			//成功
			showDefaultNotification("影信通上传提示", "恭喜您,您的视频已上传成功！");
			Intent intent =new Intent(action);
			sendBroadcast(intent);
		}else if(success==-1){
			showDefaultNotification("影信通上传提示", "您的视频上传失败！");
			Intent intent =new Intent(actionFail);
			sendBroadcast(intent);
		}else if (success==3) {
			Intent intent =new Intent(action);
			intent.putExtra("uploadsuccess", true);
			sendBroadcast(intent);
		}
		SharedPreferences.Editor edit = sharedPreferences.edit();
		
		
		// Success clears the saved upload. Any other code stores this upload's id, path and name
		// under the same keys.
		if(success==1||success==3){
			//上传成功之后更正值
			edit.putInt("lastuploadid", -1);
			edit.putString("lastuploadpath", "");
			edit.putString("lastuploadname", "");
			edit.commit();
		}else{
				//上传失败之后保存值
			edit.putInt("lastuploadid", mediaid);
			edit.putString("lastuploadpath", filepath);
			edit.putString("lastuploadname", inputName);
			edit.commit();
		}
		// Only the progress notification is cancelled; the result notice uses id 100 and stays.
		mnotiManager.cancel(0);
		//重置uploadTask的值
		uploadTask.updateStop(false);
		super.onDestroy();
	}

	/*******
	 * 显示 Notification
	 ********/
	
	private final static String CANCELNOMNOT = "com.elranor.notification.finish";
	private void showDefaultNotification(String titleText,String contentText) {
		CharSequence contentTitle = "i am new";
		Notification notification = new Notification(R.drawable.ic_stat_ontop,contentTitle, System.currentTimeMillis() + 10000);
		notification.flags |= Notification.FLAG_INSISTENT;

		// This is the notification actually posted; the one built just above is never passed to
		// the manager.
		Notification mNotification = new Notification();
		
		mNotification.icon = R.drawable.ic_stat_ontop;
		mNotification.tickerText = "上传提示";
		mNotification.when = System.currentTimeMillis();
		mNotification.defaults |=Notification.DEFAULT_SOUND; 
		
		// Plain assignment replaces any earlier flags. FLAG_INSISTENT repeats the default sound
		// until the notice is cancelled or opened.
		mNotification.flags = Notification.FLAG_INSISTENT;
		
		// The extra 100 matches the id passed to notify below, so whoever handles this broadcast
		// can cancel this notice.
		Intent intent = new Intent(CANCELNOMNOT).putExtra("notificationId", 100);
	
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		
		mNotification.setLatestEventInfo(getApplicationContext(), titleText, contentText, pi);
		NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		manager.notify(100, mNotification);
	}
	private void showNotification() {
		// 定义Notification的各种属性
		int icon = R.drawable.ic_stat_ontop; // 通知图标
		CharSequence tickerText = "视频上传中..."; // 状态栏显示的通知文本提示
		long when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示

		noti = new Notification(icon, tickerText, when);
		// Users cannot clear it; only cancel(0) in onDestroy removes it.
		noti.flags = Notification.FLAG_NO_CLEAR;
		
		
		// Kept in a field so the handler can change the progress bar and post the same
		// notification again.
		remoteView = new RemoteViews(getPackageName(), R.layout.notification);
		remoteView.setImageViewResource(R.id.image, R.drawable.ic_stat_ontop);
		remoteView.setTextViewText(R.id.text, "正在上传...");
		noti.contentView = remoteView;

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		noti.contentIntent = pendingIntent;

		// 显示通知
		mnotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mnotiManager.notify(0, noti);
	}
	

}
