/*
 * Ad gallery that selects the next item every 4 s through a runnable that posts itself again; at
 * the last item it stops advancing but keeps rescheduling.
 */
package com.elranor.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** 首页广告，定时滑到下一张 */
public class MyGallery extends Gallery {
	private static final int DELAY = 4000;

	private Runnable slide = new Runnable() {
		@Override
		public void run() {
			// 直接选中下一张，不用滚动动画
			if (getSelectedItemPosition() < getCount() - 1) {
				setSelection(getSelectedItemPosition() + 1);
			}
			postDelayed(this, DELAY);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoSlide() {
		// Removing first keeps repeated starts from stacking timers.
		removeCallbacks(slide);
		postDelayed(slide, DELAY);
	}

	public void stopAutoSlide() {
		removeCallbacks(slide);
	}
}
