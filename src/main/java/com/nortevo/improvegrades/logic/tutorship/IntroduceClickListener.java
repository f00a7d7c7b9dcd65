/*
 * Handles clicks on the tutorship introduction screen. The title back button closes the screen,
 * and every other clicked view opens the pay screen while this screen stays on the back stack.
 */
package com.nortevo.improvegrades.logic.tutorship;

import android.content.Intent;
import android.view.View;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.pay.PayActivity;

/**
 * 立体教辅介绍的点击：返回关闭界面，购买去购买界面
 */
public class IntroduceClickListener implements View.OnClickListener {

	private IntroduceTutorshipActivity activity = null;

	public IntroduceClickListener(IntroduceTutorshipActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Title_Back_But) {
			activity.finish();
		} else {
			activity.startActivity(new Intent(activity, PayActivity.class));
		}
	}
}
