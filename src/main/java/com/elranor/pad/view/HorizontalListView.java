/*
 * A horizontal list that creates a view for every adapter item at once and lays them side by side
 * at their natural width. It scrolls by moving its own scroll offset under the finger. Children
 * get taps until the finger moves past the touch slop, when the list takes over the gesture. A
 * touch that never became a drag is hit-tested against the children and reported as an item click.
 */
package com.elranor.pad.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** 横向列表：一次排好全部子项，手指拖动滚动，点击回调OnItemClickListener */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;
	/** 最大滚动距离 */
	private int maxScroll;

	/**
	 * Any data change rebuilds all children, since fill keeps none of the old views.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fill();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fill() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// No view is offered for reuse, so every refill creates each item anew and the
				// cost grows with the item count.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// UNSPECIFIED width lets each child take its natural width, and the total sums those
			// widths.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The limit is content width minus visible width: three 400-pixel children with no padding
		// in a 1000-pixel view give 200.
		maxScroll = Math.max(0, x + getPaddingRight() - (right - left));
		// Reapplies the clamp to the current offset, pulling it back if the content got narrower.
		scrollBy(0, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll path ends here, so x stays within 0 to maxScroll and the vertical offset is
		// always 0.
		super.scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
	}

	/** 横向拖动超过touchSlop时从子项手中接管事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Resetting lastX here starts the scroll from the takeover point instead of
				// jumping by the slop.
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				scrollBy((int) (lastX - x), 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Touch x is in view coordinates and children sit in content coordinates, so the
				// scroll offset is added: a touch at 100 with scroll 200 lands at 300, inside the
				// child spanning 0 to 400.
				int sx = (int) x + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (sx >= child.getLeft() && sx < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}
