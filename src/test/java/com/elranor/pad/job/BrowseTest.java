/*
 * Drives the home screen's bottom category bar, the 更多 popup, a category page's sort and filter
 * popups, and the rankings page, all through the HomeBase helpers. Every test first calls
 * home(...), which logs in and sets the `home` activity that the helpers read. Grids fill
 * asynchronously, so after each tap that loads data a test waits on the movie names in the grid's
 * adapter before it asserts. Opening a movie is checked through the intent the app starts;
 * DetailActivity itself is never launched here.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.activity.DetailActivity;
import com.elranor.pad.domain.MovieVo;
import com.elranor.pad.view.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class BrowseTest extends HomeBase {

	/**
	 * R.id.shop_button_show sits in the same screen part as the category grid, so grid() climbs
	 * from it to that grid.
	 */
	private PullToRefreshGridView page() {
		return grid(R.id.shop_button_show);
	}

	/**
	 * The content id is read from the adapter before the click. The position is passed as both
	 * position and id, and the id is expected to travel as a string extra named "movieVo".
	 */
	private void assertOpensDetailOf(PullToRefreshGridView g, int position) {
		String id = ((MovieVo) g.getRefreshableView().getAdapter().getItem(position)).getContentId();
		g.getRefreshableView().performItemClick(null, position, position);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("movieVo"));
	}

	/**
	 * Robolectric's shadow reports which resource a drawable was created from, which tells the
	 * selected home icon apart from the plain one.
	 */
	private int homeIcon() {
		View icon = ((HorizontalListView) home.findViewById(R.id.onesort_classcify)).getChildAt(0).findViewById(R.id.header_image);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	/** J11: the bottom bar switches between the home feed, a category page and the rankings. */
	@Test
	public void bottomBarSwitchesSection() throws Exception {
		home("test", "123456", "S1001");
		// After login, slot 0 shows the selected icon; once slot 2 is tapped, it falls back to
		// tab__r1_c1.
		assertEquals(R.drawable.tab__r1_c1_select, homeIcon());
		tapBar(2);
		assertEquals(R.drawable.tab__r1_c1, homeIcon());
		assertEquals("电视剧", title());
		PullToRefreshGridView g = page();
		// Waiting on the size, not asserting it at once, lets the asynchronous load of the 电视剧
		// list finish.
		waitUntil(() -> names(g).size() == 15);
		assertEquals("剑侠传奇", names(g).get(0));
		assertTrue(g.isShown());
		// Slot 7 opens the rankings, which hides the category grid without replacing it.
		tapBar(7);
		assertEquals("排行", title());
		assertFalse(g.isShown());
		// The filter bar follows the tapped slot's own entry (排行), not the 8th category (党建, type 21).
		assertEquals(View.VISIBLE, home.findViewById(R.id.onesort_select_search).getVisibility());
		// Slot 0 returns to the home feed, whose gallery becomes visible again.
		tapBar(0);
		assertEquals("首页", title());
		assertTrue(home.findViewById(R.id.home_gallery).isShown());
	}

	/** J12: "更多" lists the categories after the first five; picking one loads it and highlights 更多. */
	@Test
	public void morePopupOpensCategory() throws Exception {
		home("test", "123456", "S1001");
		// Slot 6 opens a popup instead of a page, so the list is taken from the latest popup the
		// shadow application recorded.
		tapBar(6);
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		GridView more = (GridView) pop.getContentView();
		assertEquals(Arrays.asList("音乐", "教育", "党建", "体育"), items(more, R.id.header_text));
		// Position 3 of that list is 体育.
		more.performItemClick(null, 3, 3);
		assertFalse(pop.isShowing());
		assertEquals("体育", title());
		// The condition checks a name as well as the count, so the wait ends only once the 体育
		// items are in place.
		waitUntil(() -> names(page()).size() == 10 && names(page()).contains("绿茵"));
		HorizontalListView bar = home.findViewById(R.id.onesort_classcify);
		// The highlight goes to the 更多 slot (6), not to a slot of the chosen category.
		assertEquals(home.getResources().getColor(R.color.blue_onesort),
				((TextView) bar.getChildAt(6).findViewById(R.id.header_text)).getCurrentTextColor());
	}

	/** Type 21: the 党建 page loads from the party endpoint with its filter bar hidden, and reopening 更多 keeps it hidden. */
	@Test
	public void partyCategoryHidesFilterBar() throws Exception {
		home("test", "123456", "S1001");
		// Slot 6 is tapped again so the popup is shown, then dismissed without a choice; the bar
		// must stay hidden after that.
		tapBar(6);
		((GridView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		waitUntil(() -> names(page()).size() == 11 && names(page()).contains("红色记忆"));
		View bar = home.findViewById(R.id.onesort_select_search);
		assertFalse(bar.isShown());
		tapBar(6);
		shadowOf(app).getLatestPopupWindow().dismiss();
		assertFalse(bar.isShown());
	}

	/** J13: a category grid, newest on air first; the other sort button orders by production date; a tap opens the movie. */
	@Test
	public void categoryGridSortsAndOpens() throws Exception {
		// Slot 1 is the first category page; its default order puts 雪原5 first.
		home("test", "123456", "S1001");
		tapBar(1);
		PullToRefreshGridView g = page();
		waitUntil(() -> names(g).size() == 51);
		assertEquals("雪原5", names(g).get(0));
		// The count stays 51 after re-sorting, so the wait watches the first name change instead.
		home.findViewById(R.id.shop_button_show).performClick();
		waitUntil(() -> names(g).size() == 51 && !names(g).get(0).equals("雪原5"));
		assertEquals("雪原4", names(g).get(0));
		assertOpensDetailOf(g, 2);
	}

	/** J14: filter choices narrow the grid and add up (动作 then 高清). */
	@Test
	public void filterNarrowsGrid() throws Exception {
		home("test", "123456", "S1001");
		tapBar(1);
		waitUntil(() -> names(page()).size() == 51);
		// Choice 1 of the type row leaves 15 items; choice 3 of the quality row then narrows those
		// to 5, so the second filter applies on top of the first.
		filter(R.id.list_classcify, 1);
		waitUntil(() -> names(page()).size() == 15);
		assertFalse(names(page()).contains("海上明月"));
		filter(R.id.list_quality, 3);
		waitUntil(() -> names(page()).size() == 5);
		assertEquals(Arrays.asList("龙门5", "龙门4", "龙门3", "龙门2", "龙门"), names(page()));
	}

	/** J14: 教育 has no area row; its year filter works when it is opened first and after an area was picked in 电影. */
	@Test
	public void filterWithoutAreaRow() throws Exception {
		// Round 0 opens 教育 before any area was chosen; round 1 opens it after round 0 picked an
		// area in slot 1's category.
		home("test", "123456", "S1001");
		for (int round = 0; round < 2; round++) {
			// Position 1 of the 更多 popup is 教育.
			tapBar(6);
			((GridView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
			waitUntil(() -> names(page()).size() == 10);
			filter(R.id.list_year, 3); // 2011~2000
			waitUntil(() -> names(page()).size() == 8);
			tapBar(1);
			waitUntil(() -> names(page()).size() == 51);
			filter(R.id.list_location, 2);
			waitUntil(() -> names(page()).size() == 16);
			// Dismisses the latest popup so the next round begins with none showing.
			shadowOf(app).getLatestPopupWindow().dismiss();
		}
	}

	/** J14 rules: year ranges are sent low to high, a range with nothing says so, the current choice sends nothing. */
	@Test
	public void filterRules() throws Exception {
		home("test", "123456", "S1001");
		tapBar(1);
		waitUntil(() -> names(page()).size() == 51);
		filter(R.id.list_year, 3); // 2011~2000
		waitUntil(() -> names(page()).size() == 48);
		// Dialogs are counted before the same choice is tapped again. An unchanged count after
		// settle() shows that no loading dialog opened, so no request was sent.
		int dialogs = ShadowDialog.getShownDialogs().size();
		filter(R.id.list_year, 3);
		settle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		filter(R.id.list_year, 7); // 1969~1900
		waitUntil(() -> "抱歉，没有您搜索的节目！".equals(lastToast()));
		assertTrue(names(page()).isEmpty());
	}

	/** J15: rankings start with the most downloaded of the first category, switch to most watched and category, and open a movie. */
	@Test
	public void rankingsOpenMovie() throws Exception {
		home("test", "123456", "S1001");
		tapBar(7);
		// The rankings grid is found from its first tab button.
		PullToRefreshGridView g = grid(R.id.rank_button1);
		waitUntil(() -> names(g).size() == 30);
		assertEquals(Arrays.asList("海上明月", "星空3"), names(g).subList(0, 2));
		// The count stays 30, so the wait watches the second name to see the most-watched order
		// arrive.
		home.findViewById(R.id.ranking_look).performClick();
		waitUntil(() -> names(g).get(1).equals("长河5"));
		// The second button switches category; its 15 items begin with 剑侠传奇, as the 电视剧 page does.
		home.findViewById(R.id.rank_button2).performClick();
		waitUntil(() -> names(g).size() == 15);
		assertEquals("剑侠传奇", names(g).get(0));
		assertOpensDetailOf(g, 0);
	}
}
