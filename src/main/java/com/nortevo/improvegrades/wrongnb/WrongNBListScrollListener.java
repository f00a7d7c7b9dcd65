/*
 * Loads the next page of WrongNBListActivity's grid when its last item comes into view.
 */
package com.nortevo.improvegrades.wrongnb;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 滚到最后一项时，已载入的都是满页（每页 12 项）就载入下一页
 */
public class WrongNBListScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

	private WrongNBListActivity activity = null;

	public WrongNBListScrollListener(WrongNBListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// On page 2, 24 items means both pages were full, so pageNum becomes 3. A new
		// WrongNBListRefreshListener is used only to send that request.
		if (activity.questionGridView.getRefreshableView().getCount() == activity.pageNum * 12) {
			activity.pageNum++;
			new WrongNBListRefreshListener(activity).load();
		}
	}
}
