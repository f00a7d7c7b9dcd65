/*
 * Draws 27 index labels in equal vertical bands and turns touches into the letter under the
 * finger. Listeners hear only when the letter changes; lifting the finger clears the highlight.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nortevo.improvegrades.R;

/**
 * 竖排的 A-Z、# 字母索引，手指按到或滑到某个字母时通知监听
 */
public class LetterIndexView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is highlighted.
	 */
	private int selected = -1;
	private OnLetterTouchListener listener = null;

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Takes the letter listener, not a View.OnTouchListener, so it does not replace the view's own
	 * touch handling.
	 */
	public void setOnTouchListener(OnLetterTouchListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets a band of height/27. The baseline at the band top plus (h + textSize) /
		// 2 roughly centres the text in that band.
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(i == selected ? R.color.widget_letter_selected : R.color.widget_letter));
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			selected = -1;
			setBackgroundColor(0);
			invalidate();
			return true;
		}
		// Maps the touch to a band. For example, y = 270 on a 540 px view gives 270 / 540 * 27 =
		// 13.5, which becomes index 13, "N".
		int i = (int) (event.getY() / getHeight() * LETTERS.length);
		// The clamp keeps the index in 0..26 when the finger slides above or below the view.
		i = Math.max(0, Math.min(LETTERS.length - 1, i));
		setBackgroundResource(R.color.widget_letter_pressed_bg);
		if (i != selected) {
			selected = i;
			invalidate();
			if (listener != null)
				listener.onTouchEvent(this, LETTERS[i]);
		}
		// Returning true keeps move events coming for the whole gesture.
		return true;
	}

	/** 按到某个字母 */
	public interface OnLetterTouchListener {
		void onTouchEvent(View v, String letter);
	}
}
