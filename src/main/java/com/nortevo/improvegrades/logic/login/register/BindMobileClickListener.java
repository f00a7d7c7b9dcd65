/*
 * Dispatches clicks on the bind-phone screen: the auth-code button asks the activity to send a
 * code, and the bind button submits the binding. Other views do nothing.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.view.View;

import com.nortevo.improvegrades.R;

/**
 * 绑定手机号的点击：获取验证码、绑定
 */
public class BindMobileClickListener implements View.OnClickListener {

	private BindMobileActivity activity = null;

	public BindMobileClickListener(BindMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BindPhone_AuthCode_But) {
			activity.sendAuthCode();
		} else if (v.getId() == R.id.BindPhone_But) {
			activity.bindMobile();
		}
	}
}
