/*
 * Drives the search screen end to end, waiting with waitUntil for results that arrive
 * asynchronously. The first test gets to Home through the splash's automatic login, opens search
 * from Home's button, taps a hot word, runs keyword searches and pulls up at the end of the grid
 * to load another page. The second runs two searches, reopens the screen to read the history, and
 * checks that its delete button clears it in a way that lasts. The public static helpers open,
 * count, search and pull do the screen work for both tests.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.SearchActivity;
import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.application.ElranorApplication_Pad;
import com.elranor.pad.domain.MovieVo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class SearchTest extends AppTestBase {

	/**
	 * J16: from Home's search button, a tapped hot word searches; a new keyword shows only its own
	 * results, also after a pull-up at the end has added the next page.
	 */
	@Test
	public void searchWithHotWordsAndPaging() throws Exception {
		// A saved account makes the splash log in by itself, so the next started activity is Home.
		saveAccount("test", "123456", "S1001");
		launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity home = followStartedActivity();
		// Search is opened only after the hot words are in the "search_keyword" preference, so the
		// hot grid has words to show.
		waitUntil(() -> prefs().getString("search_keyword", "").contains("快乐周末"));
		home.findViewById(R.id.search_button).performClick();
		Activity s = followStartedActivity();
		GridView hot = s.findViewById(R.id.hot_gridview);
		waitUntil(() -> shownText(hot).startsWith("快乐周末|星空|海上明月|"));
		// Position 2 is the third hot word, so the result grid should show that one title and
		// nothing else.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		PullToRefreshGridView grid = s.findViewById(R.id.search_body_grid);
		waitUntil(() -> shownText(grid).equals("海上明月|"));
		search(s, "李明");
		// Selecting position 30, the last of the 31 first results, puts the list at its end, where
		// a pull-up asks for the next page.
		waitUntil(() -> count(grid) == 31);
		MovieVo first = (MovieVo) grid.getRefreshableView().getItemAtPosition(0);
		grid.getRefreshableView().setSelection(30);
		waitUntil(() -> grid.getRefreshableView().getLastVisiblePosition() == 30);
		// A negative dy drags upward, which is the pull-up that loads more.
		pull(grid, -400);
		waitUntil(() -> count(grid) > 31);
		// An unchanged first item shows the next page was added after the first one rather than
		// replacing it.
		assertEquals(first, grid.getRefreshableView().getItemAtPosition(0));
		search(s, "龙门");
		// After paging, a new keyword must replace the whole list: exactly 5 results, not 5 more
		// on top of the earlier ones.
		waitUntil(() -> count(grid) == 5);
	}

	/** J17: searches are kept for the next visit, newest first; 清空历史 empties them for good. */
	@Test
	public void historyKeptAndCleared() throws Exception {
		saveAccount("test", "123456", "S1001");
		Activity s = open();
		search(s, "龙门");
		search(s, "风云");
		// A freshly opened screen reads the stored history, newest first, so "风云" comes before
		// "龙门".
		GridView history = open().findViewById(R.id.history_gridview);
		waitUntil(() -> shownText(history).equals("风云|龙门|"));
		((View) history.getParent()).findViewById(R.id.search_delete).performClick();
		waitUntil(() -> history.getChildCount() == 0);
		GridView later = open().findViewById(R.id.history_gridview);
		// Waiting for the adapter and then counting 0 on a new screen proves the clear was stored
		// and not only removed from the view.
		waitUntil(() -> later.getAdapter() != null);
		assertEquals(0, later.getAdapter().getCount());
	}

	/** The search screen, after a saved account and the deviceSign a login leaves (1). */
	public static Activity open() {
		// Sets the deviceSign a login would leave; setup() then runs create, start and resume.
		ElranorApplication_Pad.getInstance().setDeviceSign(1);
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	public static int count(PullToRefreshGridView g) {
		Adapter a = g.getRefreshableView().getAdapter();
		// A grid with no adapter yet counts as 0, so polls can start before the first answer
		// arrives.
		return a == null ? 0 : a.getCount();
	}

	public static void search(Activity s, String keyword) {
		EditText box = s.findViewById(R.id.search_header_edit);
		box.setText(keyword);
		// Sending IME_ACTION_SEND to the box acts like the keyboard's send key, which is how the
		// screen starts a search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/** A finger drag over a pull-to-refresh view: dy > 0 pulls down, dy < 0 pulls up. */
	public static void pull(View v, int dy) {
		// Event times start at the current uptime so the gesture looks recent.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves 10 ms apart each add dy/20; with dy -400, step 10 sits 200 px above the
			// centre.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		// The finger lifts 300 ms after it touched down, at the full offset dy.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
