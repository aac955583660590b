/*
 * Declares UpdateUIByOrder, through which a caller is asked to update its UI for an int tag, and
 * an OrderLogic constructor that takes the order screen's activity, fragment, preferences, list
 * views and that callback; the constructor body is empty.
 */
package com.elranor.pad.logic;

import android.app.Activity;
import android.content.SharedPreferences;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortListView;
import com.elranor.pad.fragment.OrderFragment;
import com.elranor.pad.view.HorizontalListView;

public class OrderLogic {

	public OrderLogic(Activity activity, OrderFragment orderFragment,
			boolean saveData, SharedPreferences sp, PullToRefreshListView lv,
			DragSortListView dlv, HorizontalListView hListView,
			UpdateUIByOrder updateUIByOrder) {
	}

	public interface UpdateUIByOrder {
		/**
		 * 更新UI
		 */
		public abstract void updateUI(int tag);

	}
}
