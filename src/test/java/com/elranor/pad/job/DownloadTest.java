/*
 * Tests the download page that MeActivity opens as entry 3: its storage meter, its in-progress and
 * finished lists, and DownloadManager's notification and persistence. Jobs are added straight
 * through addNewDownload, with a URL under Constant.APP_HOST's media path and a save path in the
 * external cache dir, and the backend serves the file. The manager from DownloadService outlives a
 * test, so @Before records its list and @After removes every entry not in that record. The lists
 * update asynchronously, so checks wait on rows found by name.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import backend.BackendServer;

import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.service.DownloadService;
import com.elranor.pad.util.Constant;
import com.lidroid.xutils.http.HttpHandler.State;

public class DownloadTest extends MeTestBase {
	/**
	 * Shared manager of the download service.
	 */
	private DownloadManager dm;
	/**
	 * Entries present before the test; cleanUp spares these and compares against them.
	 */
	private List<DownloadInfo> before;

	/** The service's manager outlives a test: what a test adds is removed again. */
	@Before
	public void note() {
		dm = DownloadService.getDownloadManager(app);
		before = dm.getDownloadOfAll();
	}

	@After
	public void cleanUp() throws Exception {
		// Only entries missing from the snapshot are removed, so downloads that existed before the
		// test stay.
		for (DownloadInfo d : dm.getDownloadOfAll()) {
			if (!before.contains(d)) {
				dm.removeDownload(d);
			}
		}
	}

	private String add(DownloadManager m, String name) throws Exception {
		// The returned path lets a test check the file on disk.
		String path = new File(app.getExternalCacheDir(), name + ".mp4").getPath();
		// The name is URL-encoded because the file names are Chinese.
		m.addNewDownload(Constant.APP_HOST + "media/" + URLEncoder.encode(name, "UTF-8") + ".mp4", name, null, path, true, false, null);
		return path;
	}

	/** The list of the 正在下载 (0) or 已下载 (1) page. */
	private static View page(MeActivity me, int i) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// fragments, so the page fragment is found by its position.
		return me.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.download_viewpager + ":" + i).getView()
				.findViewById(R.id.download_list);
	}

	/** J36: opens on 已下载 with the SD card's space; 编辑/取消 toggles; 正在下载 switches the page; no card, no meter. */
	@Test
	public void shellAndStorageMeter() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These are 1048576 total and 262144 free blocks; with 4096-byte blocks they give the
		// 4.00GB and 1.00GB shown.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);
		MeActivity me = me(3);
		ViewPager pager = me.findViewById(R.id.download_viewpager);
		// The page opens on 已下载.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("手机 总空间4.00GB/剩余1.00GB", ((TextView) me.findViewById(R.id.download_bottom_text)).getText().toString());
		// The progress is the used block count: 1048576 - 262144 = 786432.
		assertEquals(786432, ((ProgressBar) me.findViewById(R.id.download_bottom_progress)).getProgress());
		TextView adjust = me.findViewById(R.id.download_adjust);
		adjust.performClick();
		assertEquals("取消", adjust.getText().toString());
		adjust.performClick();
		assertEquals("编辑", adjust.getText().toString());
		me.findViewById(R.id.button_loading).performClick();
		assertEquals(0, pager.getCurrentItem());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ListView items = me.findViewById(R.id.me_list);
		// Tapping entry 7 and then entry 3 again rebuilds the download page after the card was
		// removed.
		items.performItemClick(null, 7, 7);
		idle();
		items.performItemClick(null, 3, 3);
		idle();
		assertEquals(View.GONE, me.findViewById(R.id.download_bottom_lin).getVisibility());
	}

	/** J37: stopped shows 下载停止/继续; cut off, 下载失败/重试, and retried it moves to 已下载; in edit mode 删除 takes the job and its file. */
	@Test
	public void inProgress() throws Exception {
		FirstPageVo home = home();
		hang();
		String a = add(dm, "片段甲");
		add(dm, "片段乙");
		// Ten bytes are written at 片段甲's path so the delete step has a file to remove.
		Files.write(Paths.get(a), new byte[10]);
		MeActivity me = me(3, home);
		me.findViewById(R.id.button_loading).performClick();
		View list = page(me, 0);
		waitUntil(() -> row(list, "片段乙") != null);
		// The row text is the state followed by the button's label.
		assertTrue(shownText(row(list, "片段甲")).contains("下载等待|暂停|"));
		row(list, "片段甲").findViewById(R.id.download_stop_btn).performClick();
		assertTrue(shownText(row(list, "片段甲")).contains("下载停止|继续|"));
		server.stop();
		// With the server stopped, the running job fails and offers 重试.
		waitUntil(() -> shownText(row(list, "片段乙")).contains("下载失败|重试|"));
		// A new server on a free port is started and set as the proxy, so the retry can complete.
		server = BackendServer.start(0);
		BackendServer.useAsProxy(server);
		row(list, "片段乙").findViewById(R.id.download_stop_btn).performClick();
		waitUntil(() -> row(list, "片段乙") == null && row(page(me, 1), "片段乙") != null);
		me.findViewById(R.id.download_adjust).performClick();
		waitUntil(() -> row(list, "片段甲").findViewById(R.id.download_remove_btn).isShown());
		row(list, "片段甲").findViewById(R.id.download_remove_btn).performClick();
		waitUntil(() -> row(list, "片段甲") == null);
		// Of the two added jobs, only 片段乙, now finished, remains.
		assertEquals(1, dm.getDownloadOfAll().size() - before.size());
		assertFalse(new File(a).exists());
	}

	/** J37 scrolled: in edit mode the rows laid out from a later position show 删除 too. */
	@Test
	public void inProgressScrolled() throws Exception {
		FirstPageVo home = home();
		hang();
		// Twelve jobs are more than the list lays out at once, so row 11 exists only after
		// scrolling.
		for (int i = 0; i < 12; i++) {
			add(dm, "片段" + i);
		}
		MeActivity me = me(3, home);
		me.findViewById(R.id.button_loading).performClick();
		ListView list = (ListView) page(me, 0);
		waitUntil(() -> row(list, "片段0") != null);
		// Selecting position 11 lays out rows from a later position; after the switch to edit
		// mode, those rows must show 删除 too.
		list.setSelection(11);
		idle();
		me.findViewById(R.id.download_adjust).performClick();
		idle();
		assertTrue(row(list, "片段11").findViewById(R.id.download_remove_btn).isShown());
	}

	/** J38: a finished download shows its size; tapped, DetailActivity plays the file; in edit mode its button deletes it and the file. */
	@Test
	public void finished() throws Exception {
		String path = add(dm, "片段丙");
		// The wait lasts until the new job has finished.
		waitUntil(() -> dm.getDownloadFinish().size() > before.size());
		MeActivity me = me(3);
		AbsListView list = (AbsListView) page(me, 1);
		waitUntil(() -> row(list, "片段丙") != null);
		View row = row(list, "片段丙");
		assertTrue(shownText(row).contains("片段丙|0.01 MB|"));
		// The click passes the row's own position, which a tap on it would give.
		list.performItemClick(row, list.getPositionForView(row), 0);
		VideoView video = ((DetailActivity) followStartedActivity()).findViewById(R.id.video_view);
		waitUntil(() -> path.equals(shadowOf(video).getVideoPath()));
		me.findViewById(R.id.download_adjust).performClick();
		waitUntil(() -> row(list, "片段丙").findViewById(R.id.item_download_check_image).isShown());
		row(list, "片段丙").findViewById(R.id.item_download_check_image).performClick();
		waitUntil(() -> row(list, "片段丙") == null);
		// Deleting removes the job from the manager, so its list matches the snapshot again.
		assertEquals(before, dm.getDownloadOfAll());
		assertFalse(new File(path).exists());
	}

	/** J38 scrolled: rows laid out from a later position show their own download. */
	@Test
	public void finishedScrolled() throws Exception {
		for (int i = 0; i < 12; i++) {
			add(dm, "片段" + i);
		}
		waitUntil(() -> dm.getDownloadFinish().size() == before.size() + 12);
		MeActivity me = me(3);
		ListView list = (ListView) page(me, 1);
		waitUntil(() -> row(list, "片段0") != null);
		// Jumping to the last position makes the list lay out rows anew; each must show its own
		// name and size.
		list.setSelection(list.getCount() - 1);
		idle();
		assertTrue(shownText(list), shownText(list).contains("片段11|0.01 MB|"));
	}

	/** J46: a download shows "视频下载中..." while it loads and clears it when done; a new manager (a restart) reads it back finished. */
	@Test
	public void queueAndNotification() throws Exception {
		// A second manager independent of the service's.
		DownloadManager m = new DownloadManager(app);
		String path = add(m, "片段丁");
		DownloadInfo d = m.getDownloadOfAll().get(0);
		// The loop polls up to 200 × 20 ms, about 4 s, until the handler reports SUCCESS.
		for (int i = 0; i < 200 && d.getHandler().getState() != State.SUCCESS; i++) {
			Thread.sleep(20);
		}
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Up to five main-looper tasks run, until the notification has been posted.
		for (int i = 0; i < 5 && nm.size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("视频下载中...", nm.getNotification(200).tickerText);
		// Running the remaining tasks lets the finished download clear notification 200.
		idle();
		assertNull(nm.getNotification(200));
		// A fresh manager must read the finished record back with the same name, path and length;
		// the file on disk holds 6144 bytes as well.
		DownloadInfo back = new DownloadManager(app).getDownloadFinish().get(0);
		assertEquals("片段丁", back.getFileName());
		assertEquals(path, back.getFileSavePath());
		assertEquals(6144, back.getFileLength());
		assertEquals(6144, new File(path).length());
	}
}
