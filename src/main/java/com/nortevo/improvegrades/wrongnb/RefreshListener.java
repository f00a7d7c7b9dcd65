/*
 * Wires the pull gestures of the unsorted-questions grid to the activity's paging. Pulling down
 * resets pageIndex to 1 and reloads; pulling up increments it and loads that page. Both update the
 * shared pageIndex before calling loadPage, so the field names the page last asked for.
 */
package com.nortevo.improvegrades.wrongnb;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 未整理错题的拉动：下拉重新载入第一页，上拉载入下一页
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

	private WrongNBNoFinishingListActivity activity = null;

	public RefreshListener(WrongNBNoFinishingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		activity.pageIndex = 1;
		activity.loadPage(activity.pageIndex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		activity.pageIndex++;
		activity.loadPage(activity.pageIndex);
	}
}
