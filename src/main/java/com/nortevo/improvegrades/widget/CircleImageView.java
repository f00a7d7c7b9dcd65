/*
 * Draws the image clipped to a circle by reusing RoundImageView unchanged.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
