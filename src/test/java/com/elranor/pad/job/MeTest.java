/*
 * Tests Me reached through Welcome and Home: moving between menu pages, the account page with the
 * terminal's status and pausing of reception, and the favourites grid with browsing, paging and
 * deletion. Server failures are staged by replacing the JVM's default ProxySelector, so that
 * chosen URLs go to loopback port 1 instead of the server. A lost network is staged by clearing
 * the shadow ConnectivityManager's active network. The local helpers read the fragment shown in
 * me_body, wait for the favourites grid, tap a poster with real touch events, and drag the grid up
 * to load more.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.fragment.AboutFragment;
import com.elranor.pad.fragment.CollectionFragment;
import com.elranor.pad.util.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class MeTest extends MeBase {

	/**
	 * The fragment currently held by the me_body container, which the menu replaces on each pick.
	 */
	private Fragment page() {
		return me.getSupportFragmentManager().findFragmentById(R.id.me_body);
	}

	/** J27: Me opens on 账号 with the home page's data, its menu moves between the pages, and 返回 closes it. */
	@Test
	public void menuMovesBetweenPages() throws Exception {
		openMe(0);
		assertNotNull(me.getFirstPageVo());
		// The menu labels in order. pick positions follow them, from 0 账号 to 7 关于.
		assertTrue(shown().contains("账号|订单|收藏|下载|反馈|视频上传|订阅|关于|"));
		assertNotNull(find(R.id.account_username_content));
		pick(find(R.id.me_list), 7);
		assertTrue(page() instanceof AboutFragment);
		// The account fields are gone, so 关于 replaced the account fragment rather than being added
		// beside it.
		assertNull(find(R.id.account_username_content));
		pick(find(R.id.me_list), 2);
		assertTrue(page() instanceof CollectionFragment);
		tap(R.id.me_header_back);
		assertTrue(me.isFinishing());
	}

	/** J28: the account page shows the user, the charge type and balance, the reception and the terminal's download with its time left. */
	@Test
	public void accountAndTerminalStatus() throws Exception {
		openMe(0);
		waitUntil(() -> shown().contains("正在接收：海上明月"));
		// The full shown text is the failure message, so a mismatch shows what was on screen.
		assertTrue(shown(), shown().contains("|test|计费类型|预付费|用户,余额：|12.50|终端状态|终端在线|接收内容|正在接收：海上明月|下载速度|256KB/S|剩余时间|1小时42分钟|"));
		assertTrue(shown().contains("|接收状态|正在接收|"));
	}

	/** J28: a terminal that has not yet reported the file's size shows no time left. */
	@Test
	public void terminalWithoutFileSize() throws Exception {
		// Empties that quoted field of the seed data before the server restarts, so the terminal
		// reports no file size.
		restartBackend(seedData().replace("\"2147483648\"", "\"\""));
		openMe(0);
		waitUntil(() -> shown().contains("正在接收：海上明月"));
		// With no file size, the 剩余时间 field stays empty, which gives two separators in a row.
		assertTrue(shown(), shown().contains("|下载速度|256KB/S|剩余时间||"));
	}

	/** Until down is cleared, requests for the path find no server; gives how many were tried. */
	private static AtomicInteger unreachable(String path, AtomicBoolean down) {
		// Counts each proxy selection made for the path while down is set.
		AtomicInteger tried = new AtomicInteger();
		ProxySelector proxies = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only URIs that contain the path are redirected, and only while down is true.
				// Everything else goes to the selector that was the default before.
				if (down.get() && uri.toString().contains(path)) {
					tried.incrementAndGet();
					// Sends the request through an HTTP proxy at loopback port 1 instead of to the
					// server.
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
				}
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress at, IOException e) {
			}
		});
		return tried;
	}

	/** J28: a reception state out of reach is asked again after 6 s, not at once; with no network by then the button comes back. */
	@Test
	public void receptionStateRetriesAfterPause() throws Exception {
		AtomicInteger tried = unreachable("PushPause/findBySystemId", new AtomicBoolean(true));
		openMe(0);
		// After settling, one attempt only: the retry waits 6 s, and settling here does not reach
		// it.
		settle();
		assertEquals(1, tried.get());
		// Clears the network before the retry is due, so the retry finds no network and gives the
		// button back.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		waitUntil(() -> find(R.id.account_onpouse_pic).isShown());
		// The progress bar must be hidden again once the button returns.
		assertFalse(find(R.id.progressBar1).isShown());
	}

	/** J28's other branches: a post-paid account and an offline terminal. */
	@Test
	public void postPaidAccountWithOfflineTerminal() throws Exception {
		openMe("guest", "guest", "S1003", 0);
		waitUntil(() -> shown().contains("终端离线"));
		assertTrue(shown(), shown().contains("|guest|计费类型|后付费|用户,余额：|0.00|终端状态|终端离线|"));
	}

	/** J29: pausing reception for the hours picked, then resuming it, on the terminal and on screen. */
	@Test
	public void pauseAndResumeReception() throws Exception {
		openMe(0);
		View button = find(R.id.account_onpouse_pic);
		waitUntil(() -> button.isShown());
		tap(button);
		// The hour picker offers seven choices. Item 1 is expected to pause for 2 hours, as the
		// toast says.
		AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置暂停", shadowOf(hours).getTitle());
		assertEquals(7, hours.getListView().getCount());
		shadowOf(hours).clickOnItem(1);
		waitUntil(() -> button.isShown());
		assertTrue(shown().contains("|接收状态|暂停接收|"));
		assertEquals("暂停接收2小时", lastToast());
		// The server records status 1 while paused and 0 after the second tap resumes.
		assertTrue(api("PushPause/findBySystemId?userSystemId=S1001").contains("\"status\":1"));
		tap(button);
		waitUntil(() -> button.isShown());
		assertTrue(shown().contains("|接收状态|正在接收|"));
		assertTrue(api("PushPause/findBySystemId?userSystemId=S1001").contains("\"status\":0"));
	}

	/** J29 with no network: a pause fails, says so and keeps 正在接收. */
	@Test
	public void receptionWithoutNetwork() throws Exception {
		openMe(0);
		View button = find(R.id.account_onpouse_pic);
		waitUntil(() -> button.isShown());
		// The network is cleared only after the button shows, so the page loaded normally first.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(() -> button.isShown());
		assertTrue(shown().contains("|接收状态|正在接收|"));
		// The failure is reported in a dialog carrying Constant.NETERRORFORASTRING, and the state
		// stays 正在接收.
		assertEquals(Constant.NETERRORFORASTRING, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private GridView favourites() throws Exception {
		PullToRefreshGridView grid = find(R.id.collection_refresh_grid);
		// Returns once the grid has children or the empty image shows, so callers can tell an
		// empty list from one still loading.
		waitUntil(() -> grid.getRefreshableView().getChildCount() > 0 || find(R.id.collection_null_image).isShown());
		return grid.getRefreshableView();
	}

	/** A finger's tap on the poster of the grid's item at that position. */
	private static void touch(GridView grid, int position) {
		View poster = grid.getChildAt(position).findViewById(R.id.item_collection_gallery_image);
		// A down and an up at (5, 5) inside the poster, sent as touch events instead of
		// performClick, so the poster's touch handling runs.
		poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		poster.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** J34: the favourites grid shows the user's posters, and a poster opens its detail page. */
	@Test
	public void favouritesBrowseAndOpen() throws Exception {
		openMe(2);
		GridView grid = favourites();
		assertTrue(shown(), shown().contains("|海上明月|剑侠传奇|"));
		touch(grid, 0);
		Activity detail = followStartedActivity();
		assertEquals(DetailActivity.class, detail.getClass());
		waitUntil(() -> shownText(detail.getWindow().getDecorView()).contains("一段跨越海峡的爱情。"));
	}

	/** Drags the grid up from its last row and lets go. */
	private static void pullUp(PullToRefreshGridView g) {
		// Selects the last item and lays it out, so the grid is at its end before the drag.
		g.getRefreshableView().setSelection(g.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Y falls from 600 to 0, an upward drag. The small first steps let the gesture start
		// before the large moves.
		float[] ys = {600, 595, 560, 500, 400, 300, 200, 100, 0};
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, ys[0], 0));
		for (float y : ys) {
			g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 0, 0));
	}

	/** J34: a failed load-more is asked again, and one after a deletion goes on where the grid ends (26 favourites, 21 a page). */
	@Test
	public void favouritesPaging() throws Exception {
		// Adds 25 movies of category 25 to S1001's favourites. Together with those already seeded,
		// this makes the 26 the test's javadoc counts.
		JSONArray movies = JSON.parseObject(api("Movie/findBySearchCond?oneSortId=25&pageSize=25")).getJSONObject("data").getJSONArray("pageItems");
		for (int i = 0; i < 25; i++) {
			api("Favorites/add?userSystemId=S1001&contentId=" + movies.getJSONObject(i).getString("contentId"));
		}
		AtomicBoolean down = new AtomicBoolean();
		unreachable("findUserFavoritesMovies", down);
		// down starts false, so the first page loads normally: 21 posters.
		openMe(2);
		GridView grid = favourites();
		PullToRefreshGridView g = find(R.id.collection_refresh_grid);
		tap(R.id.collection_adjust);
		for (int i = 0; i < 3; i++) {
			touch(grid, i);
		}
		tap(R.id.collection_delete);
		// 21 shown minus the 3 ticked and deleted leaves 18.
		waitUntil(() -> grid.getAdapter().getCount() == 18);
		// The next load-more fails and must report it with a toast.
		down.set(true);
		pullUp(g);
		waitUntil(() -> "无法连接服务器，请稍后再试".equals(lastToast()));
		down.set(false);
		// After the failure, pulling again must still load. The grid reaches 21, then 23, which is
		// all 26 minus the 3 deleted.
		pullUp(g);
		waitUntil(() -> grid.getAdapter().getCount() == 21);
		pullUp(g);
		waitUntil(() -> grid.getAdapter().getCount() == 23);
		pullUp(g);
		// With nothing left, a further pull shows the last-page toast and adds no posters.
		waitUntil(() -> "已经是最后一页了".equals(lastToast()));
		assertEquals(23, grid.getAdapter().getCount());
	}

	/** J35: ticked posters are removed through Constant.COLLECT_REMOVE_MOVIE, on screen and on the server. */
	@Test
	public void removeFavourites() throws Exception {
		List<String> asked = new CopyOnWriteArrayList<String>();
		ProxySelector proxies = ProxySelector.getDefault();
		// Records every URI the app connects to and passes each one on unchanged.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress at, IOException e) {
			}
		});
		openMe(2);
		GridView grid = favourites();
		tap(R.id.collection_adjust);
		touch(grid, 0);
		tap(R.id.collection_delete);
		waitUntil(() -> find(R.id.collection_adjust).isShown());
		// Puts the previous selector back before asserting, so later requests are not recorded.
		ProxySelector.setDefault(proxies);
		assertTrue(asked.stream().anyMatch(u -> u.startsWith(Constant.COLLECT_REMOVE_MOVIE + "?userSystemId=S1001&contentIds=")));
		// Two favourites were shown and one was ticked and removed.
		assertEquals(1, grid.getAdapter().getCount());
		String left = api("Favorites/findUserFavoritesMovies?userSystemId=S1001&pageSize=21");
		assertTrue(left.contains("剑侠传奇") && !left.contains("海上明月"));
	}

	/** J35's rules: nothing ticked, no paging while deleting, an emptied list, and nothing to edit. */
	@Test
	public void favouriteDeleteRules() throws Exception {
		openMe(2);
		GridView grid = favourites();
		tap(R.id.collection_adjust);
		// In edit mode the pull-to-refresh grid is disabled, so it cannot page while posters are
		// ticked.
		assertEquals(Mode.DISABLED, ((PullToRefreshGridView) find(R.id.collection_refresh_grid)).getMode());
		tap(R.id.collection_delete);
		assertEquals("请先选择节目", lastToast());
		touch(grid, 0);
		touch(grid, 1);
		tap(R.id.collection_delete);
		// Deleting both seeded favourites empties the grid, and the empty image shows.
		waitUntil(() -> find(R.id.collection_null_image).isShown());
		tap(R.id.collection_adjust);
		assertEquals("您还没有收藏节目", lastToast());
		// With no favourites, edit mode refuses with a toast and its delete frame stays hidden.
		assertFalse(find(R.id.collection_cancel_delete_frame).isShown());
	}
}
