/*
 * A ScrollView that passes its vertical scroll offset to one registered ScrollListener on every
 * touch event, and when the finger lifts it posts a ScrollHandler message 20 ms later.
 */
package com.nortevo.improvegrades.logic.tutorship.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TutorshipScrollview extends ScrollView {

	ScrollListener scrollListener;
	Handler scrollHandler = new ScrollHandler(this);
	
	int scrollY;
	
	public TutorshipScrollview(Context context) {
		super(context, null);
	}
	
	public TutorshipScrollview(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public TutorshipScrollview(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	
	public void setScrollListener(ScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollListener != null){
			// The offset is read before super handles the event, so it is the position before this
			// event moves the content.
			scrollY = getScrollY();
			scrollListener.onScrollChanged(scrollY);
		}
		
		switch(ev.getAction()){
		case MotionEvent.ACTION_UP:
			// The delayed message goes to the ScrollHandler built with this view.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20L);
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	public interface ScrollListener{
		public void onScrollChanged(int scrollY);
	}
}
