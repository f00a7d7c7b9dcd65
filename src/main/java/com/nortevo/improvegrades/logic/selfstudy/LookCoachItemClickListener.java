/*
 * Opens a coach item in the web screen. The tapped row's tag holds its JSON object, and that
 * object's title and url fields are passed to CoachWebActivity as extras.
 */
package com.nortevo.improvegrades.logic.selfstudy;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * 点一项立体教辅：打开它的网页
 */
public class LookCoachItemClickListener implements AdapterView.OnItemClickListener {

	private LookCoachActivity activity = null;

	public LookCoachItemClickListener(LookCoachActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This depends on the row adapter tagging each row view with its JSONObject; a missing tag
		// leaves item null, and optString then throws.
		JSONObject item = (JSONObject) view.getTag();
		Intent intent = new Intent(activity, CoachWebActivity.class);
		intent.putExtra(CoachWebActivity.KEY_TITLE, item.optString("title"));
		intent.putExtra(CoachWebActivity.KEY_URL, item.optString("url"));
		activity.startActivity(intent);
	}
}
