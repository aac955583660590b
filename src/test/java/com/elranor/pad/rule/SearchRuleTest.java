/*
 * Checks search rules on the search screen opened by the SearchTest helpers. They cover the
 * keyword history kept in preferences as a "~"-joined string, the refusal of a blank keyword, and
 * the page a new search starts from after a cancelled one. Each test first saves an account, then
 * types keywords with search() and reads the result grid through its shown text or count().
 */
package com.elranor.pad.rule;

import static com.elranor.pad.job.SearchTest.count;
import static com.elranor.pad.job.SearchTest.open;
import static com.elranor.pad.job.SearchTest.pull;
import static com.elranor.pad.job.SearchTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.domain.MovieVo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import backend.BackendServer;

public class SearchRuleTest extends AppTestBase {

	/**
	 * Reads the raw history string, which is "" when nothing was ever saved.
	 */
	private String history() {
		return prefs().getString("search_history", "");
	}

	/**
	 * History is kept oldest first; a repeat, typed or tapped, moves to the end; at 10 the oldest
	 * goes. The grid shows it newest first.
	 */
	@Test
	public void historyOrderRepeatsAndLimit() throws Exception {
		saveAccount("test", "123456", "S1001");
		Activity s = open();
		search(s, "a");
		assertEquals("a", history());
		search(s, "b");
		search(s, "a");
		assertEquals("b~a", history());
		// Seeds exactly ten entries so that the next new keyword must push out the oldest one,
		// "0".
		prefs().edit().putString("search_history", "0~1~2~3~4~5~6~7~8~9").commit();
		search(s, "new");
		assertEquals("1~2~3~4~5~6~7~8~9~new", history());
		// "5" is already stored, so it leaves its middle place and goes to the end. The list stays
		// at ten entries and nothing is dropped.
		search(s, "5");
		assertEquals("1~2~3~4~6~7~8~9~new~5", history());
		GridView grid = open().findViewById(R.id.history_gridview);
		// The grid lists newest first, so the ten entries appear reversed and position 9 holds the
		// oldest entry, "1".
		waitUntil(() -> shownText(grid).startsWith("5|new|9|"));
		// Tapping a history entry puts it in the search box and counts as a repeat, so "1" moves
		// from the front to the end.
		grid.performItemClick(grid.getChildAt(9), 9, 9);
		assertEquals("1", ((EditText) grid.getRootView().findViewById(R.id.search_header_edit)).getText().toString());
		assertEquals("2~3~4~6~7~8~9~new~5~1", history());
	}

	/** A blank box is refused on send, pull-down and pull-up: a prompt, no search and no history. */
	@Test
	public void blankKeywordIsRefused() throws Exception {
		saveAccount("test", "123456", "S1001");
		Activity s = open();
		// Two spaces count as blank: the hot-words panel stays shown and the history stays empty.
		search(s, "  ");
		assertEquals("请输入您要查询的内容", lastToast());
		assertTrue(s.findViewById(R.id.hot_lin).isShown());
		assertEquals("", history());
		search(s, "龙门");
		PullToRefreshGridView grid = s.findViewById(R.id.search_body_grid);
		waitUntil(() -> shownText(grid).startsWith("龙门"));
		((EditText) s.findViewById(R.id.search_header_edit)).setText("");
		ShadowToast.reset();
		// A positive distance pulls down (refresh) and a negative one pulls up (next page).
		pull(grid, 400);
		pull(grid, -400);
		settle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("请输入您要查询的内容", lastToast());
		assertEquals("龙门", history());
	}

	/**
	 * Paging: a search the user cancels (Back on "加载中...") is retried from its page, but a new
	 * keyword starts at page 0 and its pull-up brings page 1, not page 0 again.
	 */
	@Test
	public void newSearchAfterCancelStartsAtFirstPage() throws Exception {
		saveAccount("test", "123456", "S1001");
		Activity s = open();
		// Port 0 takes any free port. Pointing the HTTP proxy there makes the app's request
		// connect but never get an answer. The 5-second accept timeout fails the test if no
		// connection comes.
		try (ServerSocket stall = new ServerSocket(0)) {
			// a network that does not answer: the search is still loading when the user goes Back
			stall.setSoTimeout(5000);
			System.setProperty("http.proxyPort", String.valueOf(stall.getLocalPort()));
			search(s, "龙门");
			// Blocks until the search's connection arrives, so Back is pressed while "加载中..." is
			// showing.
			Socket hung = stall.accept();
			ShadowDialog.getLatestDialog().onBackPressed();
			// Runs the cancel handling queued on the main looper before the hung connection is
			// closed.
			shadowOf(Looper.getMainLooper()).idle();
			hung.close();
		}
		BackendServer.useAsProxy(server);
		search(s, "李明");
		PullToRefreshGridView grid = s.findViewById(R.id.search_body_grid);
		waitUntil(() -> count(grid) == 31);
		// Selecting the last of the 31 items scrolls the grid to its end, which a pull-up needs.
		grid.getRefreshableView().setSelection(30);
		waitUntil(() -> grid.getRefreshableView().getLastVisiblePosition() == 30);
		pull(grid, -400);
		waitUntil(() -> count(grid) > 31);
		// If the new keyword's pull-up had asked for page 0 again, repeated contentIds would make
		// this set smaller than the grid count.
		Set<Object> distinct = new HashSet<Object>();
		for (int i = 0; i < count(grid); i++) {
			distinct.add(((MovieVo) grid.getRefreshableView().getItemAtPosition(i)).getContentId());
		}
		assertEquals(count(grid), distinct.size());
	}
}
