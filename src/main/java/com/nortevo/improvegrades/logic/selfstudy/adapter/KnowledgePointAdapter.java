/*
 * Shows a list of articles; each row has a title, a time and a summary, plus an optional image and
 * an optional audio player. Every newly inflated row's PlayerLayout is kept in playerList and
 * given the shared start listener, so starting one player stops all the others. The screen's
 * onPause and onDestroy are passed on to every kept player. Rows are recycled through a ViewHolder
 * stored in the view tag, and each bind resets the visibility of both the image and the player.
 */
package com.nortevo.improvegrades.logic.selfstudy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.PlayerButton;
import com.nortevo.improvegrades.widget.PlayerLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文章列表Adapter：标题、时间、摘要，可选的图片和音频
 */
public class KnowledgePointAdapter extends BaseAdapter {

	private BaseActivity context = null;
	/** 是否显示文章图片 */
	private boolean showImage = false;
	/**
	 * Backing rows in display order; addItem appends and clear empties, and both refresh the list.
	 */
	private ArrayList<JSONObject> list = null;
	/** 每个已创建行的音频控件 */
	private ArrayList<PlayerLayout> playerList = null;

	/** 开始播放时停止其他音频 */
	private PlayerButton.OnPlayerStartListener onPlayerStartListener = new PlayerButton.OnPlayerStartListener() {

		@Override
		public void onStart(PlayerButton playerButton) {
			// Players are compared by the button inside each layout. Every other layout is
			// stopped, including layouts whose rows are hidden or have been recycled to other
			// items.
			for (PlayerLayout pl : playerList) {
				if (!pl.getPlayerBut().equals(playerButton)) {
					pl.onStop();
				}
			}
		}

		@Override
		public void onStop(PlayerButton playerButton) {
		}
	};

	public KnowledgePointAdapter(BaseActivity context, boolean showImage) {
		this.context = context;
		this.showImage = showImage;
		this.list = new ArrayList<JSONObject>();
		this.playerList = new ArrayList<PlayerLayout>();
	}

	public void addItem(JSONObject jsonObj) {
		list.add(jsonObj);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge_point, null);
			holder = new ViewHolder(convertView);
			// The listener and the list entry are added only when a row is inflated, so a recycled
			// row is not registered twice.
			holder.player.setOnPlayerStartListener(onPlayerStartListener);
			playerList.add(holder.player);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// id, title, content, createDateStr; imageUrl and audioUrl are full urls and may be empty.
		JSONObject jsonObj = list.get(position);
		holder.articleId = jsonObj.optString("id");
		holder.imgUrl = jsonObj.optString("imageUrl");
		holder.hint.setText(jsonObj.optString("title"));
		holder.time.setText(jsonObj.optString("createDateStr"));
		holder.content.setText(jsonObj.optString("content"));

		// Both branches set visibility because a recycled row may still show the image of the
		// article it showed before.
		if (showImage && !StringUtils.isEmpty(holder.imgUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			context.bitmapUtils.display(holder.image, holder.imgUrl);
		} else {
			holder.image.setVisibility(View.GONE);
		}

		String audioUrl = jsonObj.optString("audioUrl");
		// The player is handled the same way: it is hidden when this article has no audio, so a
		// reused row does not keep the previous article's player.
		if (StringUtils.isEmpty(audioUrl)) {
			holder.player.setVisibility(View.GONE);
		} else {
			holder.player.setVisibility(View.VISIBLE);
			holder.player.setPlayerSrc(audioUrl);
			holder.player.showTag(false);
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView hint = null;// 标题
		public TextView content = null;// 摘要
		public String articleId = null;
		public String imgUrl = null;
		private TextView time = null;
		private ImageView image = null;
		private PlayerLayout player = null;

		public ViewHolder(View v) {
			hint = (TextView) v.findViewById(R.id.KnowledgePoint_Hint);
			content = (TextView) v.findViewById(R.id.KnowledgePoint_Content);
			time = (TextView) v.findViewById(R.id.KnowledgePoint_Time);
			image = (ImageView) v.findViewById(R.id.KnowledgePoint_Image);
			player = (PlayerLayout) v.findViewById(R.id.KnowledgePoint_Player_But);
		}
	}

	public void onPause() {
		for (PlayerLayout pl : playerList) {
			pl.onPause();
		}
	}

	public void onDestroy() {
		for (PlayerLayout pl : playerList) {
			pl.onDestroy();
		}
		// After the clear, the start listener of any row still on screen walks an empty list, so
		// no other player is stopped.
		playerList.clear();
	}
}
