/*
 * Applies a sidebar choice to WrongNBListActivity. It sets the filter fields and the title,
 * requests the first page, and then closes the end drawer.
 */
package com.nortevo.improvegrades.wrongnb;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

/**
 * 点侧栏的知识点或月份：显示这一类的错题并收起侧栏（点单元名不做什么）
 */
public class WrongNBSidebarItemClickListener implements AdapterView.OnItemClickListener {

	private WrongNBListActivity activity = null;

	public WrongNBSidebarItemClickListener(WrongNBListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Unit headings are the rows carrying "unitValue", so this check alone keeps them from
		// being selected.
		if (!(item instanceof JSONObject) || ((JSONObject) item).has("unitValue")) {
			return;
		}
		JSONObject jo = (JSONObject) item;
		// pageNum is reset so that later pull-up and scroll paging continue from this filter's
		// first page.
		activity.pageNum = 1;
		// A knowledge row filters by its unit and knowledge ids, with -1 for a missing one, and
		// clears the time title. A month row clears both ids to -1 and uses its timelineStr as
		// both filter and title.
		if (jo.has("knowledgeId")) {
			activity.selectedUnitId = jo.optInt("unitId", -1);
			activity.selectedKnowledgeId = jo.optInt("knowledgeId", -1);
			activity.pageTitle = "";
			activity.topTitleText.setText(jo.optString("knowledgeValue"));
		} else {
			activity.selectedUnitId = -1;
			activity.selectedKnowledgeId = -1;
			activity.pageTitle = jo.optString("timelineStr");
			activity.topTitleText.setText(activity.pageTitle);
		}
		activity.requestQuestions(1, activity.selectedKnowledgeId, activity.selectedUnitId, activity.pageTitle);
		activity.drawerLayout.closeDrawer(Gravity.END);
	}
}
