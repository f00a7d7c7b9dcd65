/*
 * Handles clicks on the look-wrong-topic screen. The upload-again button first opens
 * WrongTopicActivity, and every click, that one included, then finishes this screen.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.content.Intent;
import android.view.View;

import com.nortevo.improvegrades.R;

/**
 * 查看错题的点击：返回关闭界面；重新上传（或未收到教辅）去上传错题
 */
public class LookWrongTopicClickListener implements View.OnClickListener {

	private LookWrongTopicActivity activity = null;

	public LookWrongTopicClickListener(LookWrongTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.LookWrongTopic_Uploadagain) {
			activity.startActivity(new Intent(activity, WrongTopicActivity.class));
		}
		activity.finish();
	}
}
