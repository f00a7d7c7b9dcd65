/*
 * Clips the normal ImageView drawing to a rounded rectangle the size of the view. Subclasses
 * choose the corner radius by overriding getRadius.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {

	/** 圆角半径（dp） */
	private static final int RADIUS_DP = 8;

	/**
	 * Kept as fields and reset on each draw, so onDraw allocates nothing.
	 */
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundAngleImageView(Context context) {
		super(context);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角半径（像素） */
	protected float getRadius() {
		// For example, 8 dp at density 2 is 16 px.
		return RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getRadius();
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		canvas.save();
		// The clip is set before super.onDraw, so the image is cut to the rounded shape; restore
		// removes the clip again for later drawing.
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
