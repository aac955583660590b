/*
 * Drives the home screen against the local test server and checks its feed rows, the poster and
 * banner taps that open detail pages, the banner's own sliding, and how Home behaves when the
 * server fails. Each test first calls home with an account and system id, and that choice decides
 * which rows the server sends. The helpers find the feed ListView by walking up from the banner
 * gallery. They read row titles, build a row's view to tap its first poster, and follow the
 * started activity to DetailActivity.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.activity.HomeActivity;
import com.elranor.pad.view.MyGallery;

public class HomeTest extends HomeBase {

	/**
	 * Walks up the parents of the banner gallery until it reaches a ListView. If the gallery has
	 * no ListView above it, the walk hits a non-View parent or null and throws.
	 */
	private ListView feed() {
		View v = home.findViewById(R.id.home_gallery);
		while (!(v instanceof ListView)) {
			v = (View) v.getParent();
		}
		return (ListView) v;
	}

	/**
	 * Row titles are the R.id.item_home_text of every feed item, in adapter order and without the
	 * header views.
	 */
	private List<String> rows() {
		return items(feed(), R.id.item_home_text);
	}

	/** Taps the first poster of the feed row with this title. */
	private void tapPoster(String row) {
		// The loop has no upper bound and relies on a row with this title existing. Each view is
		// built fresh from the adapter at position i, so rows scrolled off screen are found as
		// well.
		for (int i = 0;; i++) {
			View r = feed().getAdapter().getView(i, null, feed());
			TextView t = r.findViewById(R.id.item_home_text);
			if (t != null && row.equals(t.getText().toString())) {
				GridView posters = r.findViewById(R.id.item_home_listview);
				// Touches the image of the grid's position 0, the row's first poster.
				touch(posters.getAdapter().getView(0, null, posters).findViewById(R.id.item_home_gallery_image));
				return;
			}
		}
	}

	/**
	 * Fails unless the started activity is DetailActivity, then waits for its header to show the
	 * name. The activity is returned so the caller can keep tapping on it.
	 */
	private Activity assertDetailShows(String name) throws Exception {
		Activity detail = followStartedActivity();
		assertEquals(DetailActivity.class, detail.getClass());
		waitUntil(() -> name.equals(((TextView) detail.findViewById(R.id.detai_header_name)).getText().toString()));
		return detail;
	}

	/** J8: banner, 猜你喜欢 and the subscribed rows (5 posters each); a pull-down reloads in the locally saved row order. */
	@Test
	public void homeFeed() throws Exception {
		home("test", "123456", "S1001");
		assertEquals(Arrays.asList("猜你喜欢", "电影", "电视剧", "综艺"), rows());
		// rows() leaves out header views, so the header count is added to turn the title's index
		// into an adapter position.
		GridView tv = feed().getAdapter().getView(rows().indexOf("电视剧") + feed().getHeaderViewsCount(), null, feed())
				.findViewById(R.id.item_home_listview);
		assertEquals(5, tv.getAdapter().getCount());
		assertEquals("剑侠传奇", items(tv, R.id.item_home_gallery_text).get(0));
		// Under this order (63-11-25), S1001's rows come back as 综艺, 电视剧, 电影 after the pull-down,
		// and 猜你喜欢 stays first.
		prefs().edit().putString("usersubsortIds", "63-11-25").commit();
		pullDown(feed());
		waitUntil(() -> rows().equals(Arrays.asList("猜你喜欢", "综艺", "电视剧", "电影")));
	}

	/** J8 with the server failing: Home does not ask for the hot words again and again at once. */
	@Test
	public void failedHotWordsAreNotAskedAgainAtOnce() throws Exception {
		home("test", "123456", "S1001");
		server.stop();
		AtomicInteger tasks = new AtomicInteger();
		// Every AsyncTask is counted and still run on the thread pool. The count then shows how
		// many requests the new Home starts while the server is stopped.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			tasks.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		});
		launch(HomeActivity.class, new Intent(app, HomeActivity.class));
		settle();
		// Five or more tasks after settling would mean the failed request was started again at
		// once.
		assertTrue(tasks.get() + " tasks", tasks.get() < 5);
	}

	/** J8 rule: a saved order that names a category the server no longer lists gives way to the server's order. */
	@Test
	public void staleRowOrderFallsBackToServer() throws Exception {
		// The saved order includes 41, which is absent from S1001's categories, so the whole saved
		// order is dropped in favour of the server's.
		prefs().edit().putString("usersubsortIds", "63-41").commit();
		home("test", "123456", "S1001");
		assertEquals(Arrays.asList("猜你喜欢", "电影", "电视剧", "综艺"), rows());
	}

	/** J8 rule: a subscribed id the page lists no category for gets no row; the rows after it keep their titles. */
	@Test
	public void subscribedIdWithoutCategoryHasNoRow() throws Exception {
		home("old", "123456", "S1004");
		assertEquals(Arrays.asList("猜你喜欢", "电影", "综艺"), rows());
	}

	/** J9: tapping a poster on the home feed opens that movie. */
	@Test
	public void posterOpensMovie() throws Exception {
		home("test", "123456", "S1001");
		tapPoster("电视剧");
		assertDetailShows("剑侠传奇");
	}

	/** J10: a banner opens its movie, and the detail carries the banner's content id (adding it to favourites works). */
	@Test
	public void bannerOpensMovie() throws Exception {
		home("guest", "guest", "S1003");
		MyGallery gallery = home.findViewById(R.id.home_gallery);
		// The click at banner position 3 is expected to open 海上明月.
		gallery.performItemClick(null, 3, 3);
		Activity detail = assertDetailShows("海上明月");
		// The 收藏成功 toast shows that the favourite request succeeded using the content id the
		// detail received from the banner.
		detail.findViewById(R.id.detai_header_collceton).performClick();
		waitUntil(() -> "收藏成功".equals(lastToast()));
	}

	/** The banner is back when the home page's view is made again (detached and attached). */
	@Test
	public void bannerBackAfterViewRebuilt() throws Exception {
		home("test", "123456", "S1001");
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment main = fm.findFragmentById(R.id.main_pad_right);
		fm.beginTransaction().detach(main).commit();
		// Runs the detach right away so the fragment's view is destroyed before the attach creates
		// it again; without this, detach and attach would be pending together.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(main).commit();
		waitUntil(() -> main.getView() != null && shownText(main.getView()).contains("猜你喜欢"));
		MyGallery gallery = main.getView().findViewById(R.id.home_gallery);
		assertNotNull(gallery);
		assertNotNull(gallery.getAdapter());
	}

	/** Type 21: a party poster opens the party detail; a party banner opens nothing. */
	@Test
	public void partyContentRules() throws Exception {
		home("party", "123456", "S1002");
		((MyGallery) home.findViewById(R.id.home_gallery)).performItemClick(null, 2, 2);
		assertNull(shadowOf(app).peekNextStartedActivity());
		tapPoster("党建");
		// peek leaves the intent in place, so assertDetailShows can still follow it.
		assertEquals(21, shadowOf(app).peekNextStartedActivity().getIntExtra("party", 0));
		assertDetailShows("红色记忆");
	}

	/** The home banner moves on by itself every 4 seconds. */
	@Test
	public void bannerSlidesByItself() throws Exception {
		home("test", "123456", "S1001");
		MyGallery gallery = home.findViewById(R.id.home_gallery);
		int shown = gallery.getSelectedItemPosition();
		// Advances the paused main looper by 4 seconds and runs what falls due. Exactly one step
		// forward is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown + 1, gallery.getSelectedItemPosition());
	}
}
