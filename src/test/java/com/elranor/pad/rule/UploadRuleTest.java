/*
 * Exercises rules of the Me screen opened through MeTestBase. These are the checks made before a
 * video upload starts, the subscription count limits enforced while ticking rows, and stopping and
 * resuming a download with DownloadManager. Each test clicks views and reads lastToast() after
 * each step. The download test also compares the finished file byte for byte.
 */
package com.elranor.pad.rule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.job.MeTestBase;
import com.elranor.pad.util.Constant;
import com.lidroid.xutils.http.HttpHandler.State;

public class UploadRuleTest extends MeTestBase {

	/** The name check (letters, digits, CJK and inner "_"), then no file, an empty file, an upload running, no usable network. */
	@Test
	public void uploadChecks() throws Exception {
		MeActivity me = me(5);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected wifi network so that the network check passes until the active
		// network is removed near the end.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		EditText name = me.findViewById(R.id.upload_video_edit_name);
		String symbols = "视频名称不能包含符号";
		// Each pair is a typed name and the toast it must give. Blank input asks for a name. A
		// space, a leading or trailing "_" or a "!" is refused as a symbol. A valid name gets past
		// the name check and stops at the missing file.
		for (String[] c : new String[][] {{" ", "请先输入视频名称"}, {"my clip", symbols}, {"_片段", symbols}, {"片段_", symbols},
				{"片段!", symbols}, {"Clip_片段_1", "您还没选择要上传的视频"}}) {
			name.setText(c[0]);
			me.findViewById(R.id.upload_video_commit).performClick();
			// The typed name is the assertion message, so a failure shows which case broke.
			assertEquals(c[0], c[1], lastToast());
		}
		// A zero-byte file passes as a chosen video but must be refused as incomplete.
		File empty = new File(app.getExternalCacheDir(), "empty.mp4");
		empty.createNewFile();
		me.findViewById(R.id.upload_video_img).performClick();
		// Item 0 of the chooser dialog starts an activity. Its result is returned by hand with the
		// empty file's path in "uploadfilepath".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("uploadfilepath", empty.getPath()));
		me.findViewById(R.id.upload_video_commit).performClick();
		assertEquals("您的视频不完整，请从新选择", lastToast());
		uploading();
		me.findViewById(R.id.upload_video_commit).performClick();
		assertEquals("目前已有视频正在上传，请等待！", lastToast());
		// With no active network the commit is refused for want of wifi or 3G.
		shadowOf(cm).setActiveNetworkInfo(null);
		me.findViewById(R.id.upload_video_commit).performClick();
		assertEquals("上传视频要求链接wifi或者3G网络！", lastToast());
		// None of the refused commits may have started a service.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	/** Ticks stay within the FirstPageVo's limits (here 3 and 4); with no reply 完成 says 订阅失败 and keeps nothing. */
	@Test
	public void subscriptionLimits() throws Exception {
		FirstPageVo page = home();
		// The page limits are set before the screen opens, so the ticks are checked against 3 and
		// 4.
		page.setMinUserSubCount(3);
		page.setMaxUserSubCount(4);
		MeActivity me = me(6, page);
		View list = me.findViewById(R.id.my_drag_list);
		// Rows load asynchronously, so the test waits until the 体育 row exists.
		waitUntil(() -> row(list, "体育") != null);
		CheckedTextView film = row(list, "电影").findViewById(R.id.text), anime = row(list, "动漫").findViewById(R.id.text),
				music = row(list, "音乐").findViewById(R.id.text);
		// 电影 starts ticked, and unticking it would go below the minimum of 3, so it is refused and
		// stays ticked.
		film.performClick();
		assertEquals("至少要订阅3条！", lastToast());
		assertTrue(film.isChecked());
		anime.performClick();
		assertTrue(anime.isChecked());
		// 动漫 made four ticks, so a fifth (音乐) exceeds the maximum of 4 and is left unticked.
		music.performClick();
		assertEquals("最多只能订阅4条！", lastToast());
		assertFalse(music.isChecked());
		// With the server stopped, 完成 gets no reply: the toast is 订阅失败 and no sort ids are saved.
		server.stop();
		me.findViewById(R.id.subscription_complete).performClick();
		waitUntil(() -> "订阅失败".equals(lastToast()));
		assertEquals("", prefs().getString("usersubsortIds", ""));
	}

	/** A running download: stopped it stays STOPPED (a restarted manager too); resumed it continues the partial file to SUCCESS. */
	@Test
	public void downloadStopResumeSuccess() throws Exception {
		// whole is the server's file. kept is the 1000 bytes already on disk that a resume must
		// keep and continue after.
		byte[] whole = get("media/r.mp4"), kept = new byte[1000];
		File file = new File(app.getExternalCacheDir(), "r.mp4");
		Files.write(file.toPath(), kept);
		// hang() holds the reply open, so the download stays in STARTED long enough to be stopped.
		hang();
		DownloadManager dm = new DownloadManager(app);
		dm.addNewDownload(Constant.APP_HOST + "media/r.mp4", "r", null, file.getPath(), true, false, null);
		DownloadInfo d = dm.getDownloadOfAll().get(0);
		waitUntil(() -> d.getState() == State.STARTED);
		// A second manager reading the same record reports STOPPED rather than STARTED, while the
		// first is still running.
		assertEquals(State.STOPPED, new DownloadManager(app).getDownloading().get(0).getState());
		dm.stopDownload(d);
		assertEquals(State.STOPPED, d.getState());
		release();
		dm.resumeDownload(d, null);
		waitUntil(() -> d.getState() == State.SUCCESS);
		// The expected file is the server's bytes with the first 1000 replaced by those already on
		// disk. This shows the resume appended to the partial file instead of fetching it from the
		// start.
		System.arraycopy(kept, 0, whole, 0, kept.length);
		assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		// A fresh manager lists the download among the finished ones in SUCCESS.
		assertEquals(State.SUCCESS, new DownloadManager(app).getDownloadFinish().get(0).getState());
	}
}
