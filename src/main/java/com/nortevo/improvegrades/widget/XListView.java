/*
 * A ListView with a resizable pull-down header for refresh and a footer for loading more.
 * onTouchEvent drives both: it grows the header or adds to an upward-drag total, and it starts a
 * refresh or load when the finger lifts past a threshold. Each action stays in progress until the
 * listener calls stopRefresh or stopLoadMore. Touches are always passed on to ListView, so normal
 * scrolling still works.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.tools.DateUtils;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。头部总在位置 0。
 */
public class XListView extends ListView {

	/**
	 * NORMAL shows the arrow with the pull hint, READY turns the arrow 180° with the release hint,
	 * and LOADING swaps the arrow for a progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 下拉时头部高度只跟手指移动的一部分 */
	private static final float PULL_RATIO = 1.8f;

	private View headerView, headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private View footerView, footerContent, footerProgress;
	private TextView footerHint;

	private IXListViewListener listener = null;
	/**
	 * Refresh is on by default; load-more stays off until setPullLoadEnable(true).
	 */
	private boolean enableRefresh = true, enableLoad = false;
	private boolean refreshing = false, loading = false;
	private boolean footerAdded = false;
	/** 头部内容、底部内容的高度（布局里写定），拉过它才算松手可刷新/加载 */
	private int headerContentHeight, footerContentHeight;
	/**
	 * lastY = -1 means no earlier touch point, so the first move counts as zero distance. pullUp
	 * adds up upward drag at the bottom, already divided by PULL_RATIO.
	 */
	private float lastY = -1, pullUp = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// ListView 把高度 0 的头部当作不限高，所以改高度的是包在里面的一层
		LinearLayout header = new LinearLayout(context);
		// The header starts at height 0, so it is hidden until the user pulls.
		headerView = inflater.inflate(R.layout.listview_refresh_head, header, false);
		header.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_text);
		// Height of the header content from its layout params; dragging past it switches to READY.
		headerContentHeight = headerContent.getLayoutParams().height;
		// Not selectable, and always at position 0, ahead of every adapter row.
		addHeaderView(header, null, false);

		footerView = inflater.inflate(R.layout.listview_refresh_foot, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerContentHeight = footerContent.getLayoutParams().height;
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer follows the same guarded path as pulling up, so it does
				// nothing while loading or disabled.
				startLoadMore();
			}
		});
		// Hides the footer content until load-more is turned on.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, before the first adapter, because older ListView versions
		// need footers added before setAdapter.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enableRefresh = enable;
		// INVISIBLE hides the header content but still lets the user pull the header open.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enableLoad = enable;
		// Turning load-more on or off also clears any pending load and resets the footer text.
		loading = false;
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 刷新结束：收起头部并记下时间 */
	public void stopRefresh() {
		// The last-updated time changes only if a refresh was actually running; the header always
		// collapses.
		if (refreshing) {
			refreshing = false;
			headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, DateUtils.getStringDate2()));
			headerTime.setVisibility(View.VISIBLE);
		}
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterState(STATE_NORMAL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pullUp = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive dy means the finger moved down since the last event.
				float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// Grows the header while the list is at the top and the finger moves down. Once
				// the header is open, moving up also reaches this branch and shrinks it. For
				// example, dy = 36 adds 36 / 1.8 = 20 px.
				if (enableRefresh && !refreshing && getFirstVisiblePosition() == 0
						&& (dy > 0 || getHeaderHeight() > 0)) {
					setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
					setHeaderState(getHeaderHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
				} else if (enableLoad && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
					pullUp -= dy / PULL_RATIO;
					setFooterState(pullUp > footerContentHeight ? STATE_READY : STATE_NORMAL);
				}
				break;
			default:
				// Any other action, such as up or cancel, ends the gesture and resets the move
				// tracking.
				lastY = -1;
				if (!refreshing && getHeaderHeight() > 0) {
					// A header pulled beyond its content height starts a refresh; a shorter pull
					// snaps shut.
					if (enableRefresh && getHeaderHeight() > headerContentHeight)
						startRefresh();
					else
						setHeaderHeight(0);
				}
				// startLoadMore still checks enableLoad and loading, so a long drag while disabled
				// does nothing.
				if (pullUp > footerContentHeight)
					startLoadMore();
				pullUp = 0;
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderState(STATE_LOADING);
		// The header stays at exactly the content height with the spinner showing until
		// stopRefresh collapses it.
		setHeaderHeight(headerContentHeight);
		if (listener != null)
			listener.onRefresh();
	}

	private void startLoadMore() {
		// Both the footer tap and the pull-up release come here, so one load runs at a time.
		if (!enableLoad || loading)
			return;
		loading = true;
		setFooterState(STATE_LOADING);
		if (listener != null)
			listener.onLoadMore();
	}

	private int getHeaderHeight() {
		// The header's current pulled height, starting at 0 and changed only through
		// setHeaderHeight.
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamping at 0 stops an upward drag from giving a negative height; requestLayout applies
		// the new size.
		headerView.getLayoutParams().height = Math.max(height, 0);
		headerView.requestLayout();
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// READY and LOADING have their own hints, and every other state uses the normal pull hint.
		headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		// While loading, the progress bar shows and the hint keeps its space but is hidden, so the
		// footer does not change height.
		footerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	/** 刷新和加载更多的监听 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
