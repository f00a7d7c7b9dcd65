/*
 * Advances a ViewPager one page at a time on a timer. startAutoScroll posts a runnable that moves
 * to the next page and then reposts itself every interval milliseconds. stopAutoScroll and
 * detaching from the window remove that runnable, and touch handling can pause and resume it. The
 * setters take effect from the next tick, because the runnable reads the fields each time it runs.
 */
package com.nortevo.improvegrades.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的 ViewPager：每隔 interval 毫秒翻到下一页；到最后一页时循环（cycle 或边界模式 1）回到第一页
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000L;
	private boolean cycle = false;
	private boolean stopScrollWhenTouch = false;
	/**
	 * Only the value 1 is read: like cycle, it lets the last page wrap back to the first.
	 */
	private int slideBorderMode = 0;
	private boolean scrolling = false;

	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			// With no adapter or a single page nothing moves, but the runnable below still
			// reposts, so the timer keeps ticking until it is removed.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next < getAdapter().getCount()) {
					setCurrentItem(next, true);
				} else if (cycle || slideBorderMode == 1) {
					// With 3 pages and page 2 shown, next is 3, which is not below 3. So page 0 is
					// set without animation when wrapping is allowed; otherwise the pager stays on
					// the last page.
					setCurrentItem(0, false);
				}
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		scrolling = true;
		// Removing first means a second start replaces the queued runnable instead of adding
		// another, which would move two pages per interval.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, interval);
	}

	public void stopAutoScroll() {
		removeCallbacks(scrollRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once startAutoScroll has been called, a press pauses scrolling and a release or cancel
		// restarts it with a full interval.
		if (stopScrollWhenTouch && scrolling) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback here keeps the runnable from running on a pager that is no longer
		// attached.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}
}
