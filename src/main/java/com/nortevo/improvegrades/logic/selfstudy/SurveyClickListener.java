/*
 * Handles the survey screen's clicks. The take-part button first shows a thank-you message, and
 * every click, including that one, then closes the screen.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.view.View;

import com.nortevo.improvegrades.R;

/**
 * 满意度调查的点击：返回关闭界面；参与调查后致谢并关闭
 */
public class SurveyClickListener implements View.OnClickListener {

	private SatisfactionSurveyActivity activity = null;

	public SurveyClickListener(SatisfactionSurveyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.satisfactionsurvey_takepartin_btn) {
			activity.show("感谢您参与满意度调查");
		}
		activity.finish();
	}
}
