/*
 * Checks for a new app version through Umeng's update agent, which shows its own update dialog
 * when an update exists. The result arrives in the listener, which may show a toast and always
 * passes the status on to the callback.
 */
package com.nortevo.improvegrades.logic.version;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 检查新版本（友盟自动更新）；有更新时弹出更新对话框，结果交给回调
 */
public class VersionUpdate {

	/** checkResult：0 有更新，1 没有更新，2 无网络 */
	public interface UpdateCallback {
		void onCheckCompleted(int checkResult);
	}

	private Context context = null;
	private UpdateCallback callback = null;
	private boolean showResult = false;

	public VersionUpdate(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/** 检查更新；showResult 为 true 时提示“已是最新版本”或“无网络” */
	public void updateVersions(boolean showResult) {
		// showResult is kept in a field so the asynchronous listener can read it; a later call
		// overwrites it before an earlier check returns.
		this.showResult = showResult;
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(listener);
		UmengUpdateAgent.forceUpdate(context);
	}

	private UmengUpdateListener listener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// For example, status 1 with showResult true shows the up-to-date toast, and any other
			// nonzero status shows the no-network toast; status 0 never shows a toast here.
			if (showResult && updateStatus != 0) {
				Toast.makeText(context, updateStatus == 1 ? "当前已是最新版本" : "无网络", Toast.LENGTH_SHORT).show();
			}
			callback.onCheckCompleted(updateStatus);
		}
	};
}
