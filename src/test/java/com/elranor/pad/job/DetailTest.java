/*
 * Opens DetailActivity the way a list tap does. open() searches the backend by name through the
 * app's NetUtil and parser, then hands the found list and index to OpenMovieDetailActivity.Open.
 * The tests then check the info panel, the player, comments, favourites, ordering, downloads and
 * problem reports. open() leaves the activity in d and the movie's content id in cid, so every
 * test calls it first, and later checks look for cid in raw backend replies fetched with
 * ask()/raw(). Effects on the server are thus verified apart from the UI. The download manager is
 * static, so a test that adds to it removes its additions in a finally block.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.CommentsVo;
import com.elranor.pad.domain.FirstPageVo;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.domain.PageVo;
import com.elranor.pad.domain.RequestVo;
import com.elranor.pad.download.DownloadInfo;
import com.elranor.pad.download.DownloadManager;
import com.elranor.pad.logic.OpenMovieDetailActivity;
import com.elranor.pad.parser.BaseParser;
import com.elranor.pad.parser.HomeParser;
import com.elranor.pad.parser.MovieDetailSayParser;
import com.elranor.pad.parser.SearchMovieDisplay;
import com.elranor.pad.service.DownloadService;
import com.elranor.pad.util.NetUtil;


public class DetailTest extends AppTestBase {
	/**
	 * Detail activity started by the latest open() call.
	 */
	private DetailActivity d;
	/**
	 * Content id of the movie that the latest open() matched by exact name.
	 */
	private String cid;

	/** J18: the detail of a movie opened as the app opens it: name and info panel. */
	@Test
	public void showsDetails() throws Exception {
		open("test", "S1001", 1, "海上明月");
		String shown = shownText(d.getWindow().getDecorView());
		// Each expected text doubles as the assertion message, so a failure names the missing
		// line.
		for (String s : new String[] {"类型：爱情", "主演：陈静,周杰", "导演：杨帆", "年代：2012", "时长：110分钟", "一段跨越海峡的爱情。"}) {
			assertTrue(s, shown.contains(s));
		}
		// This film has no episode count, so no 集数 line should appear.
		assertFalse(shown.contains("集数"));
	}

	/** J19: the player gets the detail's stream; a double tap makes it full screen, a key brings the panels back. */
	@Test
	public void playsFullScreenAndBack() throws Exception {
		open("test", "S1001", 1, "海上明月");
		VideoView video = d.findViewById(R.id.video_view);
		// The expected stream path is built from cid.
		assertEquals("http://api.upload-service.example/api/media/" + cid + ".mp4", shadowOf(video).getVideoPath());
		// The shadowed VideoView is never prepared by a real player, so the prepared callback is
		// called by hand.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// t % 100 == 0 gives ACTION_DOWN at 0 and 200 and ACTION_UP at 50 and 150, all at the
		// point (200, 300).
		for (int t : new int[] {0, 50, 150, 200}) {
			d.dispatchTouchEvent(MotionEvent.obtain(0, t, t % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 200, 300, 0));
		}
		assertFalse(d.findViewById(R.id.detail_left_frame).isShown());
		// Back in full screen brings the panels back instead of finishing the activity.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.findViewById(R.id.detail_left_frame).isShown());
		assertFalse(d.isFinishing());
	}

	/** J20: the comments, the user's own pinned first, then the newest. */
	@Test
	public void readsCommentsOwnFirst() throws Exception {
		// The guest account has a comment of its own on this movie.
		open("guest", "S1003", 2, "海上明月");
		View list = d.findViewById(R.id.pull_refresh_list);
		// The wait targets 画面很美。, which is expected last, so the whole list has arrived.
		waitUntil(() -> shownText(list).contains("画面很美。"));
		String shown = shownText(list);
		// The regex fixes the order: the own comment first, then the others newest first.
		assertTrue(shown, shown.matches(".*很感人的电影。.*节奏有点慢。.*画面很美。.*"));
	}

	/** J21: an empty comment is refused; a sent one tops the list as "我" and the replacement keeps it. */
	@Test
	public void postsComment() throws Exception {
		open("test", "S1001", 1, "海上明月");
		View list = d.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> shownText(list).contains("画面很美。"));
		EditText box = list.findViewById(R.id.comment_edit);
		// With an empty box, sending gives only the toast.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("评论不能为空", lastToast());
		box.setText("想再看一遍");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The pattern expects '|'-separated texts: 我, a time, the new text, then the next
		// commenter's entry.
		waitUntil(() -> shownText(list).matches("\\|我\\|[^|]*\\|想再看一遍\\|tom\\|.*"));
		// findComments returns the user's own comment apart from the list, which shows that it was
		// stored under the account name.
		CommentsVo mine = (CommentsVo) ask(new MovieDetailSayParser(), "Comment/findComments", "userSystemId", "S1001", "contentId", cid);
		assertEquals("test:想再看一遍", mine.getCommentVo().getUserName() + ":" + mine.getCommentVo().getComment());
	}

	/** A user who has commented already sees the new text in place of the old one, under the user's name. */
	@Test
	public void secondCommentReplacesOwn() throws Exception {
		open("guest", "S1003", 2, "海上明月");
		View list = d.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> shownText(list).contains("画面很美。"));
		EditText box = list.findViewById(R.id.comment_edit);
		box.setText("第二次看更感人");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The guest's name labels the new entry, and the old own text is gone, not listed twice.
		waitUntil(() -> shownText(list).matches("\\|guest\\|[^|]*\\|第二次看更感人\\|tom\\|.*"));
		assertFalse(shownText(list).contains("很感人的电影。"));
	}

	/** An own comment past the first page: a sent one goes on top and the others' comments all stay. */
	@Test
	public void ownCommentOffPageKeepsOthers() throws Exception {
		// Ten more comments by another user are added to the seed data and the backend is
		// restarted with it. Their times grow with i, so 第19条 is the newest of them.
		JSONObject data = JSON.parseObject(seedData());
		for (int i = 10; i < 20; i++) {
			data.getJSONArray("comments").add(new JSONObject().fluentPut("movie", "海上明月").fluentPut("userSystemId", "S9001")
					.fluentPut("userName", "lily").fluentPut("comment", "第" + i + "条").fluentPut("commentTime", "2014-08-" + i + " 10:00:00"));
		}
		restartBackend(data.toJSONString());
		open("guest", "S1003", 2, "海上明月");
		View list = d.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> shownText(list).contains("第19条"));
		EditText box = list.findViewById(R.id.comment_edit);
		box.setText("再看一遍");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// After sending, the guest's comment is first and 第19条 still follows it.
		waitUntil(() -> shownText(list).matches("\\|guest\\|[^|]*\\|再看一遍\\|lily\\|[^|]*\\|第19条\\|.*"));
	}

	/** J22: "其他" lists the liked movies of the home page; tapping one reloads the detail with it. */
	@Test
	public void otherTabSwitchesMovie() throws Exception {
		saveAccount("test", "123456", "S1001");
		// The home page's liked list is fetched and put into the application object, which the 其他
		// tab is expected to list.
		FirstPageVo page = (FirstPageVo) ask(new HomeParser(app, new Handler()), "FirstPage/findFirstPageVo", "userSystemId", "S1001", "groupCode", "G1");
		ElranorApplication_Pad.getInstance().setLikeList(page.getUsrLikeMovieVos());
		open("test", "S1001", 1, "海上明月");
		d.findViewById(R.id.detail_other_text).performClick();
		GridView other = d.findViewById(R.id.other_gridview);
		String liked = page.getUsrLikeMovieVos().get(0).getName();
		// Waits until the grid's first item is the first liked movie.
		waitUntil(() -> shownText(other).startsWith(liked + "|"));
		other.getChildAt(0).performClick();
		// Tapping it reloads the detail, so the header takes the liked movie's name.
		waitUntil(() -> liked.equals(header()));
	}

	/** J22's failure: a reload that fails closes its "加载中..." dialog again. */
	@Test
	public void failedReloadClosesDialog() throws Exception {
		open("test", "S1001", 1, "海上明月");
		// With the server stopped, the reload request has to fail.
		server.stop();
		MovieVo other = new MovieVo();
		other.setContentId("0");
		d.updateByLike(other);
		// updateByLike shows its loading dialog at once; the wait then requires that the failure
		// closes it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** J23: the header star adds the movie to the user's favourites and takes it out again. */
	@Test
	public void favouriteAddAndRemove() throws Exception {
		open("test", "S1001", 1, "龙门");
		String favs = "Favorites/findUserFavoritesMovies";
		d.findViewById(R.id.detai_header_collceton).performClick();
		waitUntil(() -> "收藏成功".equals(lastToast()));
		// A page size of 50 is used so the favourites list holds the new entry.
		assertTrue(raw(favs, "userSystemId", "S1001", "pageSize", "50").contains(cid));
		d.findViewById(R.id.detai_header_collceton).performClick();
		waitUntil(() -> "取消收藏成功".equals(lastToast()));
		assertFalse(raw(favs, "userSystemId", "S1001", "pageSize", "50").contains(cid));
	}

	/** J24: ordering pushes the movie to the user's terminal; a content that can't be ordered, or is outside the packages, says so. */
	@Test
	public void ordersToTerminal() throws Exception {
		// Each pair is a movie name and the alert text that ordering it must show; neither may
		// reach the waiting list.
		for (String[] c : new String[][] {{"烈火", "对不起，此节目无法订购"}, {"飞驰", "此节目不支持套餐，但可以继续订购（当前不能订购）"}}) {
			open("test", "S1001", 1, c[0]);
			d.findViewById(R.id.detai_header_push).performClick();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& c[1].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertFalse(raw("UserOrder/findWaitAccepts", "userSystemId", "S1001", "pageSize", "50").contains(cid));
		}
		open("test", "S1001", 1, "长河");
		d.findViewById(R.id.detai_header_push).performClick();
		waitUntil(() -> "订购成功".equals(lastToast()));
		assertTrue(raw("UserOrder/findWaitAccepts", "userSystemId", "S1001", "pageSize", "50").contains(cid));
	}

	/** A party-building film (type 21) goes to the party push list instead of the order check. */
	@Test
	public void partyFilmIsPushed() throws Exception {
		// deviceSign 6 makes open() search the Party endpoint, and the push goes to the S1002
		// account's waiting list.
		open("party", "S1002", 6, "征程");
		d.findViewById(R.id.detai_header_push).performClick();
		waitUntil(() -> "加入推送成功".equals(lastToast()));
		assertTrue(raw("UserOrder/findWaitAccepts", "userSystemId", "S1002", "pageSize", "50").contains(cid));
	}

	/**
	 * J25: on Wi-Fi the movie is queued for download once; the second tap says it is queued already.
	 * The download manager is static in this JVM: what this test adds it removes.
	 */
	@Test
	public void downloadQueuedOnce() throws Exception {
		// Wi-Fi and a mounted card are the conditions under which downloadRefusals shows no
		// refusal.
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open("test", "S1001", 1, "暗战");
		DownloadManager dm = DownloadService.getDownloadManager(app);
		List<DownloadInfo> before = dm.getDownloadOfAll();
		try {
			d.findViewById(R.id.detai_header_load).performClick();
			assertEquals("添加到下载队列", lastToast());
			// Diffing against the earlier list leaves only what this click added; exactly one
			// entry is expected.
			List<DownloadInfo> added = dm.getDownloadOfAll();
			added.removeAll(before);
			assertEquals(1, added.size());
			assertTrue(added.get(0).getFileSavePath().endsWith("/elranor/videofile/暗战"));
			// A second click must not queue the movie again.
			d.findViewById(R.id.detai_header_load).performClick();
			assertEquals("您已经加入下载队列了，请查看离线下载", lastToast());
		} finally {
			for (DownloadInfo i : dm.getDownloadOfAll()) {
				if (!before.contains(i)) {
					dm.removeDownload(i);
				}
			}
		}
	}

	/** Downloads are refused without an SD card, and on a mobile network with the setting off. */
	@Test
	public void downloadRefusals() throws Exception {
		open("test", "S1001", 1, "暗战");
		List<DownloadInfo> before = DownloadService.getDownloadManager(app).getDownloadOfAll();
		// Without a card the click is refused first; the card is then remounted so that only the
		// mobile network is left to refuse the second click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		d.findViewById(R.id.detai_header_load).performClick();
		assertEquals("您的设备没有sd卡，不支持下载", lastToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_MOBILE);
		d.findViewById(R.id.detai_header_load).performClick();
		assertEquals("请选择可用的wifi,或者在设置移动网络下下载", lastToast());
		// Neither refusal may change the manager's list.
		assertEquals(before, DownloadService.getDownloadManager(app).getDownloadOfAll());
	}

	/** J26: a blank report is not sent; a described problem reaches the replacement and the panel closes. */
	@Test
	public void reportsProblem() throws Exception {
		open("test", "S1001", 1, "海上明月");
		d.findViewById(R.id.detai_header_error).performClick();
		View panel = d.findViewById(R.id.detail_feedback_lin);
		// The panel appears after the click, so the test waits for it.
		waitUntil(panel::isShown);
		((EditText) d.findViewById(R.id.feedback_edittext)).setText("  ");
		d.findViewById(R.id.detail_feedback_commit).performClick();
		assertTrue(d.findViewById(R.id.feedback_edittext_prompt).isShown());
		((EditText) d.findViewById(R.id.feedback_edittext)).setText("播放时没有声音");
		// The prompt hides as soon as text is typed, before any commit.
		assertFalse(d.findViewById(R.id.feedback_edittext_prompt).isShown());
		d.findViewById(R.id.detail_feedback_commit).performClick();
		waitUntil(() -> "反馈成功".equals(lastToast()));
		// On success the panel closes, and the backend's feedback list holds the text.
		assertFalse(panel.isShown());
		assertTrue(raw("Feedback/findFeedbacks", "userSystemId", "S1001").contains("播放时没有声音"));
	}

	/**
	 * Opens the detail of the named movie as a list tap does (OpenMovieDetailActivity.Open), after
	 * the saved account and deviceSign a login leaves.
	 */
	@SuppressWarnings("unchecked")
	private void open(String user, String systemId, int deviceSign, String name) throws Exception {
		// The guest account uses password "guest"; all others use "123456".
		saveAccount(user, user.equals("guest") ? "guest" : "123456", systemId);
		// deviceSign is set before the search because 6 selects the Party endpoint.
		ElranorApplication_Pad.getInstance().setDeviceSign(deviceSign);
		List<MovieVo> found = ((PageVo<MovieVo>) ask(new SearchMovieDisplay(app, new Handler()),
				(deviceSign == 6 ? "Party" : "") + "Movie/findByKeyWord", "keyWord", name, "pageSize", "31")).getPageItems();
		List<String> names = new ArrayList<String>();
		for (MovieVo m : found) {
			names.add(m.getName());
		}
		// A keyword search may return longer names that contain the keyword, so the exact name is
		// looked up. If it is absent, indexOf gives -1 and get throws, which fails the test.
		int at = names.indexOf(name);
		cid = found.get(at).getContentId();
		// A bare Activity serves only as the context that starts DetailActivity;
		// followStartedActivity then takes the started one.
		OpenMovieDetailActivity.Open(launch(Activity.class, new Intent()), found, at);
		d = (DetailActivity) followStartedActivity();
		// The header showing the name marks the detail as loaded.
		waitUntil(() -> name.equals(header()));
	}

	private String header() {
		return ((TextView) d.findViewById(R.id.detai_header_name)).getText().toString();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes a connected NetworkInfo of the given type, with subtype 0 and
		// available set to true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private String raw(String path, String... params) throws Exception {
		// The null parser makes ask() return the reply text unparsed.
		return (String) ask(null, path, params);
	}

	/** Asks the backend replacement through the app's NetUtil; a null parser gives the raw reply. */
	private Object ask(BaseParser<?> parser, String path, String... params) throws Exception {
		RequestVo vo = new RequestVo();
		vo.context = app;
		vo.requestUrl = path;
		vo.requestDataMap = new HashMap<String, String>();
		// params are key/value pairs in order; an odd count makes params[i + 1] throw.
		for (int i = 0; i < params.length; i += 2) {
			vo.requestDataMap.put(params[i], params[i + 1]);
		}
		// The identity parser hands back the reply string as it came.
		vo.jsonParser = parser != null ? parser : new BaseParser<String>() {
			@Override
			public String parseJSON(String reply) {
				return reply;
			}
		};
		return NetUtil.post(vo, 5000);
	}
}
