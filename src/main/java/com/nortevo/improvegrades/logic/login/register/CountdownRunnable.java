/*
 * Drives the bind screen's auth-code countdown by reading and decrementing the activity's
 * countdownSeconds.
 */
package com.nortevo.improvegrades.logic.login.register;

import com.nortevo.improvegrades.R;

/**
 * 验证码倒计时：按钮上每秒显示剩余秒数，到 0 时按钮恢复可用
 */
public class CountdownRunnable implements Runnable {

	private BindMobileActivity activity = null;

	public CountdownRunnable(BindMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.countdownSeconds > 0) {
			activity.authCodeButton.setText(String.valueOf(activity.countdownSeconds).concat("秒"));
			activity.countdownSeconds--;
			// Reposts itself every second. Starting from 3, the button shows 3, 2 and 1 seconds,
			// then is enabled again.
			activity.handler.postDelayed(this, 1000);
		} else {
			activity.authCodeButton.setEnabled(true);
			activity.authCodeButton.setText(R.string.RegisterStr_GetAuthCode);
		}
	}
}
