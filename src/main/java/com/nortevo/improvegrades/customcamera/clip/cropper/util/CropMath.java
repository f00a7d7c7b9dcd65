package com.nortevo.improvegrades.customcamera.clip.cropper.util;

import android.graphics.RectF;

/**
 * Aspect ratio arithmetic; an aspect ratio is width / height.
 */
public class CropMath {

	public static float calculateAspect(RectF rect) {
		return rect.width() / rect.height();
	}

	public static float widthFromHeight(float height, float aspect) {
		return height * aspect;
	}

	public static float heightFromWidth(float width, float aspect) {
		return width / aspect;
	}
}
