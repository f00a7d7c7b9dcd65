/*
 * Polls the scroll view every 20 ms while its position keeps changing and reports each new scrollY
 * to the listener. Polling stops as soon as two polls read the same position.
 */
package com.nortevo.improvegrades.logic.tutorship.view;

import android.os.Handler;
import android.os.Message;

/**
 * 手指离开后，滚动停下之前不断通知滚动位置
 */
public class ScrollHandler extends Handler {

	private TutorshipScrollview scrollView = null;

	public ScrollHandler(TutorshipScrollview scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (scrollView.scrollY != scrollView.getScrollY()) {
			scrollView.scrollY = scrollView.getScrollY();
			if (scrollView.scrollListener != null) {
				scrollView.scrollListener.onScrollChanged(scrollView.scrollY);
			}
			sendMessageDelayed(obtainMessage(), 20L);
		}
	}
}
