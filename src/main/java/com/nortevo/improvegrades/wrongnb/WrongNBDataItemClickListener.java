/*
 * Handles taps in WrongNBDataActivity's list, either drilling further in or returning the chosen
 * entry to the caller.
 */
package com.nortevo.improvegrades.wrongnb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * 点一项：单元列表里打开该单元的知识点；原因或知识点则作为结果返回（msg 文字，id 编号）
 */
public class WrongNBDataItemClickListener implements AdapterView.OnItemClickListener {

	private WrongNBDataActivity activity = null;

	public WrongNBDataItemClickListener(WrongNBDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Any item that is not a JSONObject is ignored, so the cast below cannot fail.
		if (!(item instanceof JSONObject)) {
			return;
		}
		JSONObject jo = (JSONObject) item;
		// In mode 2 the tapped id goes to requestQuestions and the screen stays open. In every
		// other mode the screen ends with RESULT_OK, returning "value" as msg and "id" as id, or
		// -1 when id is absent.
		if (activity.mode == 2) {
			activity.requestQuestions(jo.optInt("id"));
		} else {
			Intent intent = new Intent();
			intent.putExtra("msg", jo.optString("value"));
			intent.putExtra("id", jo.optInt("id", -1));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
