package com.nortevo.improvegrades.customcamera.clip.cropper.util;

import android.graphics.PointF;

import com.nortevo.improvegrades.customcamera.clip.cropper.window.handle.Handle;

/**
 * Finds the handle of the crop window under a touch point.
 */
public class HandleFinder {

	/**
	 * Returns the corner within targetRadius of (x, y), else the side within targetRadius, else
	 * CENTER when the point is inside the window, else null.
	 */
	public static Handle findHandle(float x, float y, float left, float top, float right,
			float bottom, float targetRadius) {
		boolean nearLeft = Math.abs(x - left) <= targetRadius;
		boolean nearTop = Math.abs(y - top) <= targetRadius;
		boolean nearRight = Math.abs(x - right) <= targetRadius;
		boolean nearBottom = Math.abs(y - bottom) <= targetRadius;
		boolean insideX = x > left && x < right;
		boolean insideY = y > top && y < bottom;
		if (nearLeft && nearTop)
			return Handle.TOP_LEFT;
		if (nearRight && nearTop)
			return Handle.TOP_RIGHT;
		if (nearLeft && nearBottom)
			return Handle.BOTTOM_LEFT;
		if (nearRight && nearBottom)
			return Handle.BOTTOM_RIGHT;
		if (nearLeft && insideY)
			return Handle.LEFT;
		if (nearTop && insideX)
			return Handle.TOP;
		if (nearRight && insideY)
			return Handle.RIGHT;
		if (nearBottom && insideX)
			return Handle.BOTTOM;
		if (insideX && insideY)
			return Handle.CENTER;
		return null;
	}

	/**
	 * Puts into touchOffset the distance from (x, y) to the handle's own point: the corner, the
	 * side's line, or the window centre.
	 */
	public static void calculateTouchOffset(Handle handle, float x, float y, float left, float top,
			float right, float bottom, PointF touchOffset) {
		float handleX = x;
		float handleY = y;
		switch (handle) {
		case TOP_LEFT:
			handleX = left;
			handleY = top;
			break;
		case TOP_RIGHT:
			handleX = right;
			handleY = top;
			break;
		case BOTTOM_LEFT:
			handleX = left;
			handleY = bottom;
			break;
		case BOTTOM_RIGHT:
			handleX = right;
			handleY = bottom;
			break;
		case LEFT:
			handleX = left;
			break;
		case TOP:
			handleY = top;
			break;
		case RIGHT:
			handleX = right;
			break;
		case BOTTOM:
			handleY = bottom;
			break;
		case CENTER:
			handleX = (left + right) / 2;
			handleY = (top + bottom) / 2;
			break;
		}
		touchOffset.set(handleX - x, handleY - y);
	}
}
