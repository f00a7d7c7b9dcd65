/*
 * Plays an audio URL with a lazily created MediaPlayer and toggles play and stop on each click.
 * The static current field is shared by every instance, so starting one button stops whichever
 * button was playing. A button stays active from start until stop, which runs on a click, a
 * completion, an error or a source change. Listeners hear onStart after preparation finishes and
 * onStop on every stop.
 */
package com.nortevo.improvegrades.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.tools.StringUtils;

/**
 * 播放网络音频的按钮：点一下播放，再点停止。同一时间只有一个在播放。
 */
public class PlayerButton extends Button {

	/** 正在准备或播放的按钮 */
	private static PlayerButton current = null;

	private MediaPlayer player = null;
	private String src = null;
	private boolean active = false;
	private OnPlayerStartListener listener = null;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Because active is true while the player is still preparing, a second click during
			// buffering cancels playback.
			if (active)
				stop();
			else
				start();
		}
	};

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback begins only after asynchronous preparation; this is also when onStart
			// fires.
			mp.start();
			if (listener != null)
				listener.onStart(PlayerButton.this);
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stop();
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			stop();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	public PlayerButton(Context context) {
		super(context);
		// 放在列表行里时不抢行的点击
		setFocusable(false);
		setTextColor(getResources().getColor(android.R.color.white));
		setOnClickListener(clickListener);
		showIdle();
	}

	public void setOnPlayerStartListener(OnPlayerStartListener l) {
		listener = l;
	}

	/** 换了地址时停掉正在放的 */
	public void setSrc(String url) {
		// Setting the same URL again leaves playback alone. Any other value, including null, stops
		// the button first.
		if (url != null && url.equals(src))
			return;
		stop();
		src = url;
	}

	private void start() {
		if (StringUtils.isEmpty(src))
			return;
		// Taking over the shared slot stops any other button, which also sends that button's
		// onStop.
		if (current != null)
			current.stop();
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(preparedListener);
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
		}
		current = this;
		active = true;
		setText(R.string.PlayerStr_Stop);
		setBackgroundResource(R.drawable.player_anim);
		((AnimationDrawable) getBackground()).start();
		try {
			// reset returns a reused player to the idle state, the only state in which
			// setDataSource is allowed.
			player.reset();
			player.setDataSource(src);
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad URL or a failed setDataSource goes back through stop to restore the idle look.
			stop();
		}
	}

	/** 停止播放（没在播放时什么也不做） */
	public void stop() {
		if (!active)
			return;
		active = false;
		if (current == this)
			current = null;
		// player is non-null here because start creates it before it sets active.
		player.reset();
		showIdle();
		if (listener != null)
			listener.onStop(this);
	}

	/** 停止并释放播放器 */
	public void release() {
		// Stop runs first so listeners still get onStop before the player is freed; a later start
		// creates a new player.
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void showIdle() {
		setText(R.string.PlayerStr_Play);
		setBackgroundResource(R.drawable.player_3_bg);
	}

	/** 开始播放、停止播放的监听 */
	public interface OnPlayerStartListener {
		void onStart(PlayerButton playerButton);

		void onStop(PlayerButton playerButton);
	}
}
