/*
 * Drives paging of the category grid through the UI. Each test signs in, opens the bar tab at
 * index 1 and waits for the first page of 51 names. It then scrolls, pulls, sorts or filters, and
 * checks the item count, toasts and shown dialogs. A page request is taken to show a loading
 * dialog, so a steady dialog count means nothing was sent.
 */
package com.elranor.pad.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elranor.pad.R;
import com.elranor.pad.job.HomeBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** Paging of a category grid (PageLogic): 51 a page; 电影 holds 61 movies, so two pages. */
public class PagingRuleTest extends HomeBase {

	private PullToRefreshGridView openMovies() throws Exception {
		home("test", "123456", "S1001");
		tapBar(1);
		PullToRefreshGridView g = grid(R.id.shop_button_show);
		waitUntil(() -> names(g).size() == 51);
		return g;
	}

	/**
	 * Snapshots the dialog count, scrolls to the end and lets pending work settle. If neither the
	 * dialog count nor the item count (items) changed, no page request went out.
	 */
	private void assertNothingSent(PullToRefreshGridView g, int items) throws Exception {
		int dialogs = ShadowDialog.getShownDialogs().size();
		scrollToEnd(g);
		settle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(items, names(g).size());
	}

	/** A pull-up appends the next page (once, however often it fires while loading); an empty later page is the last; a pull-down replaces and starts over. */
	@Test
	public void pullUpAppendsUntilLastPageAndPullDownReplaces() throws Exception {
		PullToRefreshGridView g = openMovies();
		// The second scroll fires while the first pull-up is still loading, and it must not fetch
		// page 1 again: the count has to reach 61 (51 + 10), not 71.
		scrollToEnd(g);
		scrollToEnd(g);
		waitUntil(() -> names(g).size() == 61);
		settle();
		// Page 1 brought 10 items, not fewer than 10, so it is not yet taken as the last page and
		// no toast appears. Only the empty page fetched next brings "已经是最后一页了".
		assertNull(lastToast());
		scrollToEnd(g);
		waitUntil(() -> "已经是最后一页了".equals(lastToast()));
		assertNothingSent(g, 61);
		// A pull-down drops the 61 items and reloads page 0, so paging starts over and a later
		// pull-up again brings the 10 more.
		pullDown(g);
		waitUntil(() -> names(g).size() == 51);
		scrollToEnd(g);
		waitUntil(() -> names(g).size() == 61);
	}

	/** A sort change starts again from page 0; tapping the current order sends nothing. */
	@Test
	public void sortChangeRestartsFromFirstPage() throws Exception {
		PullToRefreshGridView g = openMovies();
		scrollToEnd(g);
		waitUntil(() -> names(g).size() == 61);
		// Changing the sort order empties the grid back to page 0's 51 items, even though 61 were
		// loaded.
		home.findViewById(R.id.shop_button_show).performClick();
		waitUntil(() -> names(g).size() == 51);
		// Clicking the same button again asks for the order already in use, so no dialog may
		// appear.
		int dialogs = ShadowDialog.getShownDialogs().size();
		home.findViewById(R.id.shop_button_show).performClick();
		settle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		scrollToEnd(g);
		waitUntil(() -> names(g).size() == 61);
	}

	/** A first page of fewer than 10 is the last: a pull-up sends nothing (filter 动作 + 高清 leaves 5). */
	@Test
	public void shortFirstPageIsLast() throws Exception {
		PullToRefreshGridView g = openMovies();
		// Filter index 1 of the class list leaves 15 movies, and quality index 3 then leaves 5.
		// Five is under 10, so that first page is the last and a pull-up must send nothing.
		filter(R.id.list_classcify, 1);
		waitUntil(() -> names(g).size() == 15);
		filter(R.id.list_quality, 3);
		waitUntil(() -> names(g).size() == 5);
		assertNothingSent(g, 5);
	}
}
