// Stand-in for xUtils' com.lidroid.xutils.bitmap.BitmapDisplayConfig: how BitmapUtils shows one image.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * 图片显示配置。最大尺寸为空时按屏幕尺寸缩小；showOriginal 时不缩小。
 */
public class BitmapDisplayConfig {

	/**
	 * Starts null here; the library's default is Bitmap.Config.RGB_565.
	 */
	private Bitmap.Config bitmapConfig = null;
	private BitmapSize bitmapMaxSize = null;
	private Drawable loadingDrawable = null;
	private Drawable loadFailedDrawable = null;
	private boolean showOriginal = false;

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public BitmapSize getBitmapMaxSize() {
		// Null when unset here, where the library gives BitmapSize.ZERO.
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
