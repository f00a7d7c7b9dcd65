/*
 * Builds the paints the crop window draws with. Three of them are anti-aliased strokes from
 * createStroke that differ only in colour and width, and the fourth is a plain fill for the mask
 * outside the window.
 */
package com.nortevo.improvegrades.customcamera.clip.cropper.util;

import android.content.res.Resources;
import android.graphics.Paint;

import com.nortevo.improvegrades.R;

/**
 * Paints of the crop window.
 */
public class PaintFactory {

	/** 裁剪框边线：半透明白色描边，框内图片仍可见 */
	public static Paint createCropFillPaint(Resources resources) {
		return createStroke(0xAAFFFFFF, resources.getDimension(R.dimen.border_thickness));
	}

	/** 三等分辅助线 */
	public static Paint createGuidePaint(Resources resources) {
		// The width is one density unit, that is one dp in pixels, so the guide lines stay equally
		// thin on any screen.
		return createStroke(0xAAFFFFFF, resources.getDisplayMetrics().density);
	}

	/** 裁剪框外的半透明遮罩 */
	public static Paint createOverlayPaint(Resources resources) {
		Paint paint = new Paint();
		paint.setColor(0xB0000000);
		return paint;
	}

	/** 四角的粗线 */
	public static Paint createCornerPaint(Resources resources) {
		return createStroke(0xFFFFFFFF, resources.getDimension(R.dimen.corner_thickness));
	}

	private static Paint createStroke(int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}
}
