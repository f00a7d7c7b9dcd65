/*
 * When the grid's last item becomes visible, requests the next page only if every loaded page was
 * full.
 */
package com.nortevo.improvegrades.wrongnb;

import com.nortevo.improvegrades.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * 滚到最后一项时载入下一页（如果还有）
 */
public class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {

	private WrongNBNoFinishingListActivity activity = null;

	public LastItemVisibleListener(WrongNBNoFinishingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// 已载入的页都是满页（每页 12 项）时才可能还有下一页
		PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.wrongNB_nofinishinggridview);
		// With pageSize 12 after page 2, 24 items means page 3 may exist, so pageIndex becomes 3
		// and it is loaded. With 20 items the last page was short and nothing is requested.
		if (grid.getRefreshableView().getCount() == activity.pageIndex * activity.pageSize) {
			activity.pageIndex++;
			activity.loadPage(activity.pageIndex);
		}
	}
}
