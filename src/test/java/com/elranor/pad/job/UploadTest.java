/*
 * Covers video uploading from the Me screen through VideoUpService. The tests cover picking and
 * naming a clip and sending it, resuming or discarding the record of an interrupted upload,
 * leaving while an upload runs, the service's notifications and broadcasts on failure, and its
 * restart mode. clip() writes seeded random bytes to a file. start() builds the service from the
 * intent the app last passed to startService and runs its start command. stopped() waits for the
 * service to stop itself and then destroys it. uploaded() reads back the file the backend stores
 * under the clip's MD5, which the tests compare with the bytes written.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.service.VideoUpService;
import com.elranor.pad.videoup.search.PlayListsActivity;

public class UploadTest extends MeTestBase {
	/**
	 * The clip's bytes, shared by clip() and uploaded(), so the file sent and the comparison use
	 * the same content.
	 */
	private final byte[] video = new byte[300000];

	private File clip() throws Exception {
		// The fixed seed gives the same bytes, and so the same MD5, on every run and every call.
		new Random(7).nextBytes(video);
		File file = new File(app.getExternalCacheDir(), "clip.mp4");
		Files.write(file.toPath(), video);
		return file;
	}

	/** Creates and starts the upload service the app asked for, as Android would. */
	private ServiceController<VideoUpService> start() {
		// Robolectric does not create services from startService, so the intent is taken from the
		// shadow and run through onCreate and onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(VideoUpService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** Once the service stops itself (its UploadTask is done), Android destroys it. */
	private void stopped(ServiceController<VideoUpService> up) throws Exception {
		// A stopped service is recorded once the service has asked to be stopped, which it does
		// when its upload task ends.
		waitUntil(() -> shadowOf(app).getNextStoppedService() != null);
		up.destroy();
	}

	/** The file the replacement serves once an upload of the clip is whole. */
	private byte[] uploaded() throws Exception {
		// The digest is read as an unsigned number and padded to 32 hex digits, so a digest that
		// starts with a zero byte still gives a 32-character name.
		return get("upload/" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(video))) + ".mp4");
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J40: pick a video, name it, confirm the 3G network, send: the replacement holds the file, the form is back; sent again, "already". */
	@Test
	public void pickNameSend() throws Exception {
		// A connected UMTS mobile network makes the app ask before uploading over 3G.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
		MeActivity me = me(5);
		me.findViewById(R.id.upload_video_img).performClick();
		// The chooser's first item opens the video picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(me).getNextStartedActivity();
		assertEquals(PlayListsActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's result is handed back with the clip's path under "uploadfilepath"; after
		// it, the button offers to change the video.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uploadfilepath", clip().getPath()));
		assertEquals("更换视频", text(me, R.id.upload_button));
		((EditText) me.findViewById(R.id.upload_video_edit_name)).setText("我的视频_1");
		me.findViewById(R.id.upload_video_commit).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定用3G网络上传视频吗?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm click posted, which sets the upload bar's title.
		idle();
		assertEquals("正在上传视频：我的视频_1", text(me, R.id.uploadbar_text_title));
		// The upload runs to the end inside the service started by the confirmation.
		stopped(start());
		waitUntil(() -> me.findViewById(R.id.upload_video_commit).getVisibility() == View.VISIBLE);
		assertArrayEquals(video, uploaded());
		assertEquals("com.elranor.videoupload", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Notification 100 carries the outcome of the upload.
		assertEquals("恭喜您,您的视频已上传成功！", notifications().getNotification(100).extras.getString(Notification.EXTRA_TEXT));
		// Sending the same clip again runs the service once more, and this time it reports that
		// the video is already uploaded.
		me.findViewById(R.id.upload_video_commit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		stopped(start());
		waitUntil(() -> "您已经上传过该视频".equals(lastToast()));
	}

	/** J41: the saved record of an interrupted upload offers 取消 (forgets it) and 继续 (sends it again under its name). */
	@Test
	public void resumeOrDiscard() throws Exception {
		String path = clip().getPath();
		// commit() writes at once, so the Me screen built next reads the record.
		prefs().edit().putString("lastuploadpath", path).putString("lastuploadname", "旧片段").commit();
		MeActivity me = me(5);
		assertEquals("视频名称：旧片段", text(me, R.id.last_upload_name));
		me.findViewById(R.id.last_upload_button_cancel).performClick();
		assertEquals(View.GONE, me.findViewById(R.id.upload_last).getVisibility());
		// Cancel resets the path to an empty string rather than removing the key.
		assertEquals("", prefs().getString("lastuploadpath", null));
		prefs().edit().putString("lastuploadpath", path).putString("lastuploadname", "旧片段").commit();
		me = me(5);
		me.findViewById(R.id.last_upload_button_continue).performClick();
		assertEquals(View.GONE, me.findViewById(R.id.upload_last).getVisibility());
		// peek leaves the intent in place for start() to take.
		Intent start = shadowOf(app).peekNextStartedService();
		assertEquals("旧片段", start.getStringExtra("inputName"));
		assertEquals(path, start.getStringExtra("filepath"));
		stopped(start());
		// A finished continued upload clears the saved record.
		assertEquals("", prefs().getString("lastuploadpath", null));
		assertArrayEquals(video, uploaded());
	}

	/** J42: leaving while an upload runs asks "关闭上传" with "是否后台上传" ticked; unticked stops the service; Me closes either way. */
	@Test
	public void leaveUploadPage() throws Exception {
		uploading();
		// In the false round the tick is cleared, so the service is stopped; in the true round it
		// stays ticked and nothing stops.
		for (boolean background : new boolean[] {false, true}) {
			MeActivity me = me(5);
			me.findViewById(R.id.about_headerPic_back).performClick();
			idle();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("关闭上传", shadowOf(ask).getTitle());
			assertTrue(ask.getListView().isItemChecked(0));
			if (!background) {
				shadowOf(ask).clickOnItem(0);
			}
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(background, shadowOf(app).getNextStoppedService() == null);
			assertTrue(me.isFinishing());
		}
	}

	/** J45: an ongoing "视频上传中..." notification; a failed upload ends in "您的视频上传失败！", which a tap clears, the fail broadcast and a saved record. */
	@Test
	public void serviceNotifiesFailure() throws Exception {
		saveAccount("test", "123456", "S1001");
		String path = clip().getPath();
		// With no server the upload fails.
		server.stop();
		app.startService(new Intent(app, VideoUpService.class).putExtra("inputName", "片段").putExtra("filepath", path));
		ShadowNotificationManager nm = notifications();
		ServiceController<VideoUpService> up = start();
		// Notification 0 is the ongoing progress one; it is removed once the service ends.
		assertEquals("视频上传中...", nm.getNotification(0).tickerText);
		stopped(up);
		assertNull(nm.getNotification(0));
		Notification done = nm.getNotification(100);
		assertEquals("您的视频上传失败！", done.extras.getString(Notification.EXTRA_TEXT));
		// The failure notification has the insistent flag set.
		assertTrue((done.flags & Notification.FLAG_INSISTENT) != 0);
		// Sending the content intent stands for a tap, which clears notification 100.
		done.contentIntent.send();
		idle();
		assertNull(nm.getNotification(100));
		assertEquals("com.elranor.videoupload.fail", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// A failed upload saves its path and name, which is the record the resume test offers to
		// continue.
		assertEquals(path, prefs().getString("lastuploadpath", null));
		assertEquals("片段", prefs().getString("lastuploadname", null));
	}

	/** J45 after a kill: Android starts the upload again with its intent (a sticky restart passes none). */
	@Test
	public void killedUploadRestartsWithItsIntent() throws Exception {
		server.stop();
		ServiceController<VideoUpService> up = Robolectric.buildService(VideoUpService.class).create();
		// START_REDELIVER_INTENT makes Android restart a killed service with its last intent,
		// whereas START_STICKY would pass null; with the server stopped the upload fails and the
		// service stops.
		assertEquals(Service.START_REDELIVER_INTENT, up.get().onStartCommand(new Intent().putExtra("filepath", clip().getPath()), 0, 1));
		stopped(up);
	}
}
