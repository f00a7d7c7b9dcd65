/*
 * A Handler bound to the main looper, so the runnables posted to it run on the UI thread.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.os.Handler;
import android.os.Looper;

/**
 * 绑定手机号界面在主线程上的倒计时
 */
public class BindMobileHandler extends Handler {

	public BindMobileHandler(BindMobileActivity activity) {
		super(Looper.getMainLooper());
	}
}
