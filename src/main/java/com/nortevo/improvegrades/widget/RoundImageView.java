/*
 * Turns the rounded corners into a circle or pill shape by making the radius half the view's
 * shorter side.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（头像）
 */
public class RoundImageView extends RoundAngleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getRadius() {
		// For a 100x80 view the radius is 40; a square view gives a full circle.
		return Math.min(getWidth(), getHeight()) / 2f;
	}
}
