/*
 * Tests Me's order page: the tabs of orders by state, pausing ticked orders, dragging the queue
 * into a new order, and a series' popup of episodes. Tests reach the page through orders() or
 * openMe with page 1. They compare shownText, the shown titles joined by separators, with the
 * expected list and check the server through api.
 */
package com.elranor.pad.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;

public class OrderTest extends MeBase {

	/** J30: each tab lists the orders in its state; the download under way is red and on top. */
	@Test
	public void ordersByState() throws Exception {
		ListView list = orders();
		// S1001 has three waiting orders, the download under way first.
		assertEquals("海上明月|龙门|剑侠传奇|", shownText(list));
		// Child indexes in this list are one past the title order, so child 1 is 海上明月 and child 3
		// is the series 剑侠传奇.
		assertEquals(Color.RED, ((TextView) list.getChildAt(1).findViewById(R.id.order_movie_name)).getCurrentTextColor());
		assertTrue(list.getChildAt(3).findViewById(R.id.order_movie_more).isShown());
		// Entry 0 is unused, because tab 0, the waiting queue, was checked above.
		String[] tabs = {"", "风云|天涯|", "星空|追击|", "迷城|", "归途|"};
		for (int tab = 1; tab < 5; tab++) {
			pick(find(R.id.order_sort_list), tab);
			String want = tabs[tab];
			// Copied into a final local so the lambda can use it.
			waitUntil(() -> shownText(list).equals(want));
		}
	}

	/** J30: with nothing waiting, the other tabs still open. */
	@Test
	public void emptyQueueOtherTabs() throws Exception {
		// Pausing orders 1, 2 and 3 on the server empties S1001's waiting queue before the page
		// opens.
		api("UserOrder/pauseAccepts?ids=1-2-3");
		ListView list = orders();
		assertTrue(find(R.id.order_null_image).isShown());
		pick(find(R.id.order_sort_list), 2);
		waitUntil(() -> shownText(list).equals("星空|追击|"));
	}

	/** J31: a ticked order, paused, leaves the queue and is paused on the server. */
	@Test
	public void pauseSelectedOrder() throws Exception {
		orders();
		tap(R.id.order_header_adjust);
		// The edit list has no offset: row 1 is 龙门, the second order.
		tap(row(1));
		tap(R.id.order_header_pause);
		waitUntil(() -> shownText(find(R.id.order_list_edit)).equals("海上明月|剑侠传奇|"));
		assertTrue(api("UserOrder/findPauseAccepts?userSystemId=S1001").contains("龙门"));
		assertFalse(api("UserOrder/findWaitAccepts?userSystemId=S1001").contains("龙门"));
	}

	/** J32: an order dragged up the queue keeps its place, on the tablet and on the server, over an order saved before. */
	@Test
	public void dragReordersQueue() throws Exception {
		// An older saved order (1-2-3) that the drag below must replace.
		prefs().edit().putString("order-main-wate", "1-2-3").commit();
		ListView list = orders();
		tap(R.id.order_header_adjust);
		((DragSortListView) find(R.id.order_list_edit)).moveItem(2, 1);
		tap(R.id.order_header_complete);
		waitUntil(() -> find(R.id.order_header_adjust).isShown());
		waitUntil(() -> shownText(list).equals("海上明月|剑侠传奇|龙门|"));
		assertEquals("1-3-2", prefs().getString("order-main-wate", ""));
		String queue = api("UserOrder/findWaitAccepts?userSystemId=S1001");
		assertTrue(queue.indexOf("剑侠传奇") < queue.indexOf("龙门"));
		// Switching to another tab and back reloads the queue, which must keep the dragged order.
		pick(find(R.id.order_sort_list), 1);
		waitUntil(() -> shownText(list).equals("风云|天涯|"));
		pick(find(R.id.order_sort_list), 0);
		waitUntil(() -> shownText(list).equals("海上明月|剑侠传奇|龙门|"));
	}

	/** J33: a series' row opens its episodes, and a ticked episode is paused. */
	@Test
	public void seriesEpisodes() throws Exception {
		ListView list = orders();
		// List position 3 is the series 剑侠传奇. Picking it opens its episodes in a popup.
		pick(list, 3);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView episodes = ((PullToRefreshListView) popup.findViewById(R.id.order_list_more)).getRefreshableView();
		waitUntil(() -> shownText(popup).contains("剑侠传奇 第6集"));
		tap(popup.findViewById(R.id.order_header_adjust));
		tap(episodes.getChildAt(2));
		tap(popup.findViewById(R.id.order_header_pause));
		// Pausing the ticked episode removes 第2集 from the popup, and the server then lists 剑侠传奇
		// among paused orders.
		waitUntil(() -> !shownText(popup).contains("第2集"));
		assertTrue(api("UserOrder/findPauseAccepts?userSystemId=S1001").contains("剑侠传奇"));
	}

	/** J33: the episode the terminal is receiving (here the 3rd) is on top of the episodes from the first load. */
	@Test
	public void runningEpisodeOnTop() throws Exception {
		// The party account (S1002) opens straight on the order page, where 剑侠传奇 is at list
		// position 2.
		openMe("party", "123456", "S1002", 1);
		ListView list = ((PullToRefreshListView) find(R.id.order_list_show)).getRefreshableView();
		waitUntil(() -> shownText(list).contains("剑侠传奇"));
		pick(list, 2);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		waitUntil(() -> shownText(popup).contains("剑侠传奇 第6集"));
		// The running 3rd episode is listed above the 1st.
		assertTrue(shownText(popup), shownText(popup).contains("|剑侠传奇 第3集|剑侠传奇 第1集|"));
	}
}
