// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): every check answers "no update" and shows no dialog.
package com.umeng.update;

import android.content.Context;

/** 自动更新：总是回答没有更新（状态1），不弹对话框 */
public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener = null;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/** 没有对话框，所以监听不会被调用 */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(1, null);
		}
	}

	public static void forceUpdate(Context context) {
		update(context);
	}
}
