/*
 * Lists coach items added one at a time and plays an item's explanation audio on demand through a
 * single shared MediaPlayer. addItem appends an item and refreshes the list, and each row's play
 * button is shown only when the item has a non-empty audioUrl. Playing an item releases the
 * current player first, so at most one recording plays at a time. pause and release let the owning
 * screen stop or free playback.
 */
package com.nortevo.improvegrades.logic.selfstudy.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 立体教辅列表：每行一项（标题），有讲解录音的可以播放；行的 tag 为该项的 JSONObject
 */
public class CoachAdapter extends BaseAdapter {

	private Activity activity = null;
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Null until the first play and null again after release; pause and release both check for
	 * that.
	 */
	private MediaPlayer player = null;

	public CoachAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addItem(JSONObject item) {
		list.add(item);
		notifyDataSetChanged();
	}

	/** 暂停正在播放的讲解 */
	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** 释放播放器 */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void play(String url) {
		try {
			// Releasing before creating a new player stops the previous recording and frees its
			// resources.
			release();
			player = new MediaPlayer();
			player.setDataSource(url);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A bad url or a failed prepare is only logged; the player stays assigned but is not
			// started.
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_coach_look, parent, false);
		}
		final JSONObject item = list.get(position);
		view.setTag(item);
		((TextView) view.findViewById(R.id.CoachLook_Title_Text)).setText(item.optString("title"));
		Button play = (Button) view.findViewById(R.id.CoachLook_Play_But);
		play.setVisibility(item.optString("audioUrl").isEmpty() ? View.GONE : View.VISIBLE);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play(item.optString("audioUrl"));
			}
		});
		return view;
	}
}
