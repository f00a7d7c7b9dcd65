/*
 * Shows a fixed explanation layout under a custom title bar. The back button closes it, and the
 * task button opens CoachWebActivity with a title and a page address built for the current user.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;

public class LearnCurrencyExplainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_learn_currency_explain);
		((TextView) findViewById(R.id.Title_Title_Text)).setText("学币介绍");
	}
	
	/** 按钮监听 */
	public void onClickListener(View v){
		switch (v.getId()) {
		case R.id.Title_Back_But://返回
			finish();
			break;
		case R.id.LearnCurrencyExplain_TasK_But:
			Intent intent = new Intent(this,CoachWebActivity.class);
			intent.putExtra("title", "每日任务");
			// The user id is appended as the uid query parameter, so the page loaded depends on
			// who is logged in.
			intent.putExtra("url", "http://m.studyapp.example/tfb/study.php?uid="+tableUser.getUserId());
			startActivity(intent);
			break;
		}
	}
}
