/*
 * Image view whose drawing is clipped to a rounded rectangle the size of the view.
 */
package com.elranor.pad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 圆角图片 */
public class RoundImageView extends ImageView {
	private Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius is 8 dp in pixels, for example 16 px at density 2. The path is rebuilt on
		// each resize so the clip matches the bounds.
		float radius = 8 * getResources().getDisplayMetrics().density;
		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
