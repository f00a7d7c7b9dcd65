// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshGridView):
// a GridView (taking the layout's attributes, e.g. numColumns) inside PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

/** 可以拉动刷新的GridView */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	private OnLastItemVisibleListener onLastItemVisibleListener = null;
	private boolean lastItemVisible = false;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 停止滚动时最后一项可见，就通知一次
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible
						&& onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Unlike the library, which gives its inner grid a generated id of its own, this stub
		// leaves the grid with no id.
		GridView gridView = new GridView(context, attrs);
		// The layout's id stays on the outer view only.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}
}
