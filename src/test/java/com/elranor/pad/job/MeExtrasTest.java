/*
 * Tests the 反馈, 订阅 and 关于 pages of Me, opened straight from MeTestBase.me with S1001's home page
 * rather than through Welcome and Home. Each test checks what the screen shows and also reads the
 * server back through api. This confirms that feedback, deletions and subscription changes reached
 * it, or, for a reorder alone, that they did not.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elranor.pad.R;
import com.elranor.pad.activity.MeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.FirstPageVo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;

public class MeExtrasTest extends MeTestBase {

	/** J39: my feedback with its state; empty text refused; sent without and with a picture; a ticked one deleted. */
	@Test
	public void feedback() throws Exception {
		// Menu item 4 is 反馈.
		MeActivity me = me(4);
		View list = ((PullToRefreshListView) me.findViewById(R.id.feed_refresh_list)).getRefreshableView();
		waitUntil(() -> shownText(list).contains("播放时有杂音|2014-07-05 10:00:00|已解决"));
		// a row that showed the result icon of resolved type 2, bound to resolved type 1, hides it
		ListView rows = (ListView) list;
		// Passing an existing row as convertView makes the adapter reuse it for the row at header
		// count plus 2. That row's state must overwrite what the reused view showed.
		View bound = rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, row(list, "播放时有杂音"), rows);
		assertEquals("首页加载慢", ((TextView) bound.findViewById(R.id.item_feedback_content_text)).getText().toString());
		assertEquals(View.INVISIBLE, bound.findViewById(R.id.item_feedback_result_pic).getVisibility());
		EditText edit = me.findViewById(R.id.feed_edit);
		// With the edit box still empty, the commit is refused with a toast and nothing is sent.
		me.findViewById(R.id.feed_commit).performClick();
		assertEquals("请输入要反馈的问题", lastToast());
		edit.setText("字幕不同步");
		me.findViewById(R.id.feed_commit).performClick();
		waitUntil(() -> shownText(list).contains("字幕不同步"));
		assertEquals("反馈成功", lastToast());
		// Fetches a poster image from the server and writes it to the cache directory, so it can
		// be returned as a picked picture.
		byte[] png = get("img/poster/p.png");
		File pic = new File(app.getCacheDir(), "p.png");
		Files.write(pic.toPath(), png);
		me.findViewById(R.id.feed_pic).performClick();
		// Answers the activity that feed_pic started with RESULT_OK and a file Uri, as a gallery
		// pick would.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		edit.setText("画面卡顿");
		me.findViewById(R.id.feed_commit).performClick();
		// The trailing separator makes the match a whole shown field, not part of a longer text.
		waitUntil(() -> shownText(list).contains("画面卡顿|"));
		assertTrue(shownText(list).contains("字幕不同步|"));
		// The server lists the newest feedback first: index 0 is 画面卡顿 with its picture, and index
		// 1 is the text-only entry with a null imageUrl.
		JSONArray mine = JSON.parseObject(api("Feedback/findFeedbacks?userSystemId=S1001"))
				.getJSONObject("data").getJSONArray("pageItems");
		assertEquals("画面卡顿", mine.getJSONObject(0).getString("feedbackDescription"));
		// The stored picture must equal the uploaded bytes exactly.
		assertArrayEquals(png, new URL(mine.getJSONObject(0).getString("imageUrl")).openStream().readAllBytes());
		assertEquals(null, mine.getJSONObject(1).get("imageUrl"));
		me.findViewById(R.id.feed_adjust).performClick();
		// feed_adjust enters edit mode, where clicking a row ticks it for deletion.
		row(list, "字幕不同步").performClick();
		me.findViewById(R.id.feed_delete).performClick();
		waitUntil(() -> !shownText(list).contains("字幕不同步"));
		assertFalse(api("Feedback/findFeedbacks?userSystemId=S1001").contains("字幕不同步"));
	}

	/**
	 * J43: the subscribed categories come first, ticked; a category dragged to the top and 完成 keeps the new
	 * order on the device only; ticking one more and 完成 changes the replacement's home page, in that order.
	 */
	@Test
	public void subscription() throws Exception {
		// Menu item 6 is 订阅. Subscribed categories come first, all ticked.
		MeActivity me = me(6);
		DragSortListView drag = me.findViewById(R.id.my_drag_list);
		waitUntil(() -> shownText(drag).startsWith("电影|电视剧|综艺|动漫|"));
		assertTrue(((CheckedTextView) row(drag, "电视剧").findViewById(R.id.text)).isChecked());
		// Moving position 2 (综艺) to the top gives 综艺, 电影, 电视剧, which is saved as 63-25-11. The
		// server still lists 25, 11, 63, because a reorder alone is not sent.
		drag.moveItem(2, 0);
		me.findViewById(R.id.subscription_complete).performClick();
		assertEquals("订阅成功", lastToast());
		assertEquals("63-25-11", prefs().getString("usersubsortIds", ""));
		// The application flag tells Home to reload with the new order.
		assertTrue(((ElranorApplication_Pad) app).isUpdateHome());
		assertEquals(Arrays.asList("25", "11", "63"), home().getUserSubVo().getOneSortIds());
		// A fresh Me opens with the locally saved order first.
		me = me(6);
		View list = me.findViewById(R.id.my_drag_list);
		waitUntil(() -> shownText(list).startsWith("综艺|电影|电视剧|动漫|"));
		CheckedTextView anime = row(list, "动漫").findViewById(R.id.text);
		assertFalse(anime.isChecked());
		// 动漫 (41) was not subscribed. Ticking it adds 41 at the end and sends the whole list, with
		// its new order, to the server.
		anime.performClick();
		me.findViewById(R.id.subscription_complete).performClick();
		// The save happens after the request returns, so the test waits for it instead of reading
		// at once.
		waitUntil(() -> "63-25-11-41".equals(prefs().getString("usersubsortIds", "")));
		assertEquals("订阅成功", lastToast());
		FirstPageVo page = home();
		assertEquals(Arrays.asList("63", "25", "11", "41"), page.getUserSubVo().getOneSortIds());
		// The new category must also get its movie list in the home page, keyed by its id.
		assertTrue(page.getUsrSubMovieVoMap().containsKey("41"));
	}

	/** J44 */
	@Test
	public void about() throws Exception {
		MeActivity me = me(7);
		// The about page shows the app name and version 1.0 in the body container.
		assertTrue(shownText(me.findViewById(R.id.me_body)).contains("关于|视频点播与推送客户端\n版本 1.0|"));
	}
}
