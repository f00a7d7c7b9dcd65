/*
 * Stacks a PlayerButton with a small "not listened" label pinned top-right, and passes source,
 * listener and lifecycle calls through to the button. The host screen must call onStop, onPause
 * and onDestroy from its own lifecycle for playback to stop and the player to be freed.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

/**
 * 音频播放按钮加右上角的“未听”标记
 */
public class PlayerLayout extends FrameLayout {

	private PlayerButton playerBut = null;
	private TextView tag = null;

	public PlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		playerBut = new PlayerButton(context);
		// The button fills the whole frame.
		addView(playerBut, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tag = new TextView(context);
		tag.setText(R.string.PlayerStr_Tag);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		tag.setTextColor(getResources().getColor(android.R.color.white));
		tag.setBackgroundResource(R.color.widget_tag_bg);
		// Converts 3 dp to pixels, for example 6 px at density 2.
		int pad = (int) (3 * getResources().getDisplayMetrics().density);
		tag.setPadding(pad, 0, pad, 0);
		tag.setVisibility(GONE);
		// Added after the button, so it draws on top at the top-right corner.
		addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setOnPlayerStartListener(PlayerButton.OnPlayerStartListener l) {
		playerBut.setOnPlayerStartListener(l);
	}

	/** 音频地址（完整的 http 地址） */
	public void setPlayerSrc(String url) {
		playerBut.setSrc(url);
	}

	/** 显示或隐藏“未听”标记 */
	public void showTag(boolean show) {
		tag.setVisibility(show ? VISIBLE : GONE);
	}

	public PlayerButton getPlayerBut() {
		return playerBut;
	}

	/**
	 * Stopping releases nothing, so the button can play again after the screen returns.
	 */
	public void onStop() {
		playerBut.stop();
	}

	public void onPause() {
		playerBut.stop();
	}

	public void onDestroy() {
		playerBut.release();
	}
}
