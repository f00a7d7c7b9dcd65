/*
 * Connects the pull gestures of WrongNBListActivity's question grid to its shared pageNum. Pulling
 * down sets pageNum to 1; pulling up increments it. Either way the activity's current filter is
 * then requested.
 */
package com.nortevo.improvegrades.wrongnb;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 错题格子的拉动：下拉重新载入所选类别的第一页，上拉载入下一页
 */
public class WrongNBListRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

	private WrongNBListActivity activity = null;

	public WrongNBListRefreshListener(WrongNBListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		activity.pageNum = 1;
		load();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		activity.pageNum++;
		load();
	}

	/**
	 * Package-visible so WrongNBListScrollListener can send the same request. It sends the current
	 * page, knowledge id, unit id and title, with a null title sent as an empty string.
	 */
	void load() {
		activity.requestQuestions(activity.pageNum, activity.selectedKnowledgeId, activity.selectedUnitId,
				activity.pageTitle == null ? "" : activity.pageTitle);
	}
}
