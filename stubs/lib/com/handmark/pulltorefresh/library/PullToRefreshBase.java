// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase): a
// LinearLayout around one scrolling view. Pulling down at its top (or up at its end, in Mode.BOTH)
// past a short distance calls the refresh listener; no header is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/** 下拉/上拉刷新的外框 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 可以拉动的方向 */
	public enum Mode {
		/**
		 * Only three modes here; the library's Mode also has PULL_FROM_END and
		 * MANUAL_REFRESH_ONLY.
		 */
		DISABLED, PULL_FROM_START, BOTH
	}

	/** 拉动刷新 */
	public interface OnRefreshListener<V extends View> {

		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 下拉与上拉分开的刷新 */
	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 最后一项可见 */
	public interface OnLastItemVisibleListener {

		void onLastItemVisible();
	}

	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener = null;
	private OnRefreshListener2<T> onRefreshListener2 = null;
	private boolean refreshing = false;
	private float startY;
	private float pullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = 48 * getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 子类创建被包住的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** 刷新结束，可以再拉 */
	public void onRefreshComplete() {
		// Here this only clears the flag so another pull can start; the library also moves its
		// shown header back.
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(ev.getY() - startY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = ev.getY() - startY;
			if (Math.abs(dy) >= pullDistance && pullDirection(dy) != 0) {
				refreshing = true;
				if (onRefreshListener2 != null && dy > 0) {
					onRefreshListener2.onPullDownToRefresh(this);
				} else if (onRefreshListener2 != null) {
					onRefreshListener2.onPullUpToRefresh(this);
				} else if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			}
		}
		return mode != Mode.DISABLED;
	}

	/** 1 下拉（已在顶部），-1 上拉（已在底部，仅BOTH），0 不是拉动 */
	private int pullDirection(float dy) {
		if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < 0 && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}
}
