/*
 * Tests the order screen's edit rules through the MeBase helpers: which edit actions each tab
 * offers, the toasts on empty tabs, ticking rows, what dragging may change, a saved order and the
 * messages when the server does not answer. colour() reads a header action's text colour, which
 * shows whether the action is lit by a selection. Lists are compared through shownText as titles
 * joined by "|".
 */
package com.elranor.pad.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elranor.pad.R;
import com.elranor.pad.job.MeBase;
import com.mobeta.android.dslv.DragSortListView;

/** The order screen's edit rules: what it allows or refuses in each state, the selection, the messages. */
public class OrderRuleTest extends MeBase {

	private int colour(int id) {
		return ((TextView) find(id)).getCurrentTextColor();
	}

	/** Empty tabs: the placeholder or the tab's message, and no edit mode. */
	@Test
	public void emptyTabsRefuseEditing() throws Exception {
		// A guest account with no orders, so every tab is empty.
		orders("guest", "guest", "S1003");
		assertTrue(find(R.id.order_null_image).isShown());
		tap(R.id.order_header_adjust);
		assertEquals("没有内容，还不能编辑！", lastToast());
		assertFalse(find(R.id.order_cancel_delete_frame).isShown());
		// Index 0 stays blank because the first tab's empty state is the placeholder image checked
		// above, not a toast.
		String[] empty = {"", "暂无暂停记录！", "暂无完成记录！", "暂无取消记录！", "暂无错误记录！"};
		for (int tab = 1; tab < 5; tab++) {
			pick(find(R.id.order_sort_list), tab);
			String want = empty[tab];
			// Copied into a local so the lambda can use it.
			waitUntil(() -> want.equals(lastToast()));
		}
	}

	/** The queue offers 暂停, the paused tab 恢复, the other tabs no editing. */
	@Test
	public void editActionsByTab() throws Exception {
		orders();
		tap(R.id.order_header_adjust);
		assertTrue(find(R.id.order_header_pause).isShown() && !find(R.id.order_header_restart).isShown());
		pick(find(R.id.order_sort_list), 1);
		waitUntil(() -> shownText(find(R.id.order_list_show)).equals("风云|天涯|"));
		tap(R.id.order_header_adjust);
		assertTrue(find(R.id.order_header_restart).isShown() && !find(R.id.order_header_pause).isShown());
		pick(find(R.id.order_sort_list), 2);
		// On the third tab the adjust button is hidden, so no edit mode can be entered.
		assertFalse(find(R.id.order_header_adjust).isShown());
	}

	/** Ticking lights the actions, nothing ticked sends nothing, the download keeps the top slot, an unchanged order stays local. */
	@Test
	public void selectionAndDropRules() throws Exception {
		ListView list = orders();
		tap(R.id.order_header_adjust);
		// The dialog count before delete, so an equal count after shows that delete with nothing
		// ticked opened no dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		tap(R.id.order_header_delete);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// The colour with nothing ticked; ticking row 2 must change it, and unticking must bring
		// it back.
		int black = colour(R.id.order_header_pause);
		tap(row(2));
		assertTrue(colour(R.id.order_header_pause) != black);
		tap(row(2));
		assertEquals(black, colour(R.id.order_header_pause));
		// Row 0, the download under way, shows no drag handle.
		assertFalse(((View) row(0).getParent()).findViewById(R.id.drag_handle).isShown());
		((DragSortListView) find(R.id.order_list_edit)).moveItem(2, 0);
		assertEquals("正在下载的节目不支持调整顺序！", lastToast());
		tap(R.id.order_header_complete);
		assertTrue(find(R.id.order_header_adjust).isShown());
		assertEquals("海上明月|龙门|剑侠传奇|", shownText(list));
		// The unchanged order is only saved in the preferences, as the ids joined by "-".
		assertEquals("1-2-3", prefs().getString("order-main-wate", ""));
	}

	/** The queue keeps the order the user saved, with the download under way on top. */
	@Test
	public void savedOrderWithDownloadOnTop() throws Exception {
		// With "3-2-1" saved, the download stays on top and the other two follow the saved order.
		prefs().edit().putString("order-main-wate", "3-2-1").commit();
		assertEquals("海上明月|剑侠传奇|龙门|", shownText(orders()));
	}

	/** A server that does not answer: the operation and the new order are refused with a message, and a second 完成 waits. */
	@Test
	public void failuresShowMessages() throws Exception {
		orders();
		tap(R.id.order_header_adjust);
		tap(row(1));
		// The server stops after a row is ticked, so the pause request fails.
		server.stop();
		tap(R.id.order_header_pause);
		waitUntil(() -> "数据处理异常，请重试！".equals(lastToast()));
		// The refused pause leaves the list as it was.
		assertEquals("海上明月|龙门|剑侠传奇|", shownText(find(R.id.order_list_edit)));
		((DragSortListView) find(R.id.order_list_edit)).moveItem(2, 1);
		find(R.id.order_header_complete).performClick();
		// A second 完成 while the first still waits only gets a toast, then the first ends in a
		// timeout and the edit frame stays open.
		find(R.id.order_header_complete).performClick();
		assertEquals("正在返回数据，请等待！", lastToast());
		waitUntil(() -> "请求超时，请重试！".equals(lastToast()));
		assertTrue(find(R.id.order_cancel_delete_frame).isShown());
	}
}
