/*
 * Opens WrongNBListActivity for a tapped subject cell. It passes the activity's current
 * selectedGradeId together with the cell's subjectId as extras.
 */
package com.nortevo.improvegrades.wrongnb;

import android.content.Intent;
import android.widget.AdapterView;
import android.view.View;

import org.json.JSONObject;

/**
 * 点首页的一个科目：打开所选年级这一科的错题
 */
public class WrongNBGridRefreshListener implements AdapterView.OnItemClickListener {

	private WrongNBActivity activity = null;

	public WrongNBGridRefreshListener(WrongNBActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every grid item is a JSONObject. A cell without subjectId sends 0.
		JSONObject item = (JSONObject) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, WrongNBListActivity.class);
		intent.putExtra("gradeId", activity.selectedGradeId);
		intent.putExtra("subjectId", item.optInt("subjectId"));
		activity.startActivity(intent);
	}
}
