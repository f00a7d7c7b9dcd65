/*
 * Handles clicks on the look-coach screen. The empty-list retry button hides itself and requests
 * the coach list again for the screen's analyseId, and any other clicked view closes the screen.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.view.View;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.config.ApiUrls;
import com.lidroid.xutils.http.RequestParams;

/**
 * 查看立体教辅的点击：返回关闭界面；重试再次请求列表
 */
public class LookCoachClickListener implements View.OnClickListener {

	/** 与 LookCoachActivity 的列表请求相同 */
	private static final int REQUEST_COACH_LIST = 20;

	private LookCoachActivity activity = null;

	public LookCoachClickListener(LookCoachActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.EmptyListHint_But) {
			// Hiding the button before the request stops repeated taps from sending duplicate list
			// requests.
			v.setVisibility(View.GONE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("analyseId", activity.analyseId);
			activity.requestData(ApiUrls.COACH_LIST, params, REQUEST_COACH_LIST);
		} else {
			activity.finish();
		}
	}
}
