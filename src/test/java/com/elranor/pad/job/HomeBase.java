/*
 * Base for the home-screen tests. home() saves an account and launches WelcomeActivity, waits
 * until it starts another activity, follows that activity as HomeActivity, and then waits until
 * 猜你喜欢 is shown. Subclasses therefore start from a loaded home feed with `home` set, which every
 * other helper reads. The helpers tap the bottom bar, find a screen part's grid, pick filter
 * choices from the latest popup, and read texts from adapters, so items that are off-screen count
 * too.
 */
package com.elranor.pad.job;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elranor.pad.AppTestBase;
import com.elranor.pad.R;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.activity.WelcomeActivity;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The home screen reached as the app reaches it: a saved account, the splash's auto-login, then HomeActivity. */
public abstract class HomeBase extends AppTestBase {
	/**
	 * Set by home(); null until it runs.
	 */
	protected HomeActivity home;

	protected void home(String user, String password, String systemId) throws Exception {
		saveAccount(user, password, systemId);
		launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		// The splash logs in and starts the next activity asynchronously, hence the wait.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		home = (HomeActivity) followStartedActivity();
		waitUntil(() -> shownText(screen()).contains("猜你喜欢"));
	}

	protected View screen() {
		return home.getWindow().getDecorView();
	}

	protected String title() {
		return ((TextView) home.findViewById(R.id.main_top_text)).getText().toString();
	}

	protected void tapBar(int slot) {
		HorizontalListView bar = home.findViewById(R.id.onesort_classcify);
		bar.performItemClick(bar.getChildAt(slot), slot, slot);
		// Idling the main looper runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid of the screen part that holds the view with this id (the category page or the rankings). */
	protected PullToRefreshGridView grid(int near) {
		View v = home.findViewById(near);
		// near must sit under a screen part that contains a grid, or the climb runs past the views
		// and fails.
		while (v.findViewById(R.id.pull_refresh_grid) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(R.id.pull_refresh_grid);
	}

	/** Opens the filter popup of the category page and taps a choice in one of its rows. */
	protected void filter(int row, int choice) throws Exception {
		home.findViewById(R.id.onesort_button_screen).performClick();
		waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		// choice is used as the child index, the position and the id, so the choice must already
		// be laid out.
		AdapterView<?> list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row);
		list.performItemClick(list.getChildAt(choice), choice, choice);
	}

	protected static List<String> names(PullToRefreshGridView grid) {
		List<String> l = new ArrayList<String>();
		Adapter a = grid.getRefreshableView().getAdapter();
		// A grid with no adapter yet gives an empty list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(((MovieVo) a.getItem(i)).getName());
		}
		return l;
	}

	/** The text each item of a list or popup shows under the given id (0: the item itself), in order. */
	protected static List<String> items(AdapterView<?> v, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Each item's view is built fresh with no convert view, so items that are not on
			// screen are included; items that lack the id are skipped.
			View item = v.getAdapter().getView(i, null, (ViewGroup) v);
			TextView t = id == 0 ? (TextView) item : item.findViewById(id);
			if (t != null) {
				l.add(t.getText().toString());
			}
		}
		return l;
	}

	/** A finger tap, for views that act on touch rather than click. */
	protected static void touch(View v, float... ys) {
		// With no ys, the tap goes down and up at y = 5. Otherwise it goes down at the first y,
		// moves through every y and lifts at the last; x stays at 20 and every event time is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, ys.length > 0 ? ys[0] : 5, 0));
		for (float y : ys) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, ys.length > 0 ? ys[ys.length - 1] : 5, 0));
	}

	/** Drags the pull-to-refresh view holding v down from its top and lets go. */
	protected static void pullDown(View v) {
		while (!(v instanceof PullToRefreshBase)) {
			v = (View) v.getParent();
		}
		// The drag runs from y 5 to 600 within the pull-to-refresh view.
		touch(v, 5, 40, 100, 200, 300, 400, 500, 600);
	}

	/** Scrolls a grid until its last item shows and stops there. */
	protected static void scrollToEnd(PullToRefreshGridView g) {
		AbsListView v = g.getRefreshableView();
		// The grid's scroll callbacks are called directly: with 51 items, the first visible item
		// is 50, one item is visible and 51 are in total, followed by the idle state.
		g.onScroll(v, v.getCount() - 1, 1, v.getCount());
		g.onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
