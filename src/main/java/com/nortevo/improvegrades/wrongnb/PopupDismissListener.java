/*
 * Returns the activity window to full opacity when the grade and subject popup closes. The changed
 * alpha only takes effect once the params are passed back through setAttributes.
 */
package com.nortevo.improvegrades.wrongnb;

import android.widget.PopupWindow;

/**
 * 年级学科弹窗关闭：窗口恢复不透明
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {

	private WrongNBDetailsActivity activity = null;

	public PopupDismissListener(WrongNBDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.windowParams.alpha = 1f;
		activity.getWindow().setAttributes(activity.windowParams);
	}
}
