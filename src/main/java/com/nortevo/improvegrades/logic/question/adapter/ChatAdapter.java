/*
 * Renders a question's chat as a list: each ChatDataMode passed to addItem becomes one row, laid
 * out for the teacher when received and for the questioner otherwise, and showing text, a picture
 * or a voice icon by message type. Picture and voice paths become full URLs on a fixed image host
 * and are stored as view tags. ViewHolder's shared click listener reads that tag to open the
 * picture in PhotosActivity or to play the clip through the activity's player.
 */
package com.nortevo.improvegrades.logic.question.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.question.QuestionDetailsActivity;
import com.nortevo.improvegrades.tools.PhotosActivity;
import com.nortevo.improvegrades.tools.StringUtils;
import com.nortevo.improvegrades.widget.RoundAngleImageView;
import com.nortevo.improvegrades.widget.RoundImageView;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	
	/**
	 * Static so that ViewHolder's listener can start activities and use the player. Each new
	 * adapter overwrites it, so every holder uses the activity of the most recently built adapter.
	 */
	static QuestionDetailsActivity activity 						= null;
	private ArrayList<ChatDataMode> list							= null;
	private BitmapUtils				bitmapUtil						= null;
	
	public ChatAdapter(QuestionDetailsActivity activity){
		ChatAdapter.activity = activity;
		this.list = new ArrayList<ChatDataMode>();
		// The screen width sets the decode limit: on a screen 1080 pixels wide, images are decoded
		// at most 270 wide and 200 high.
		final int screen = activity.getResources().getDisplayMetrics().widthPixels;
		bitmapUtil	= new BitmapUtils(this.activity);
		bitmapUtil.configDefaultBitmapMaxSize(screen / 4, 200);
		// Loading and failed images share one placeholder, and with showOriginal off, images are
		// decoded to that size limit rather than at full size.
		bitmapUtil.configDefaultLoadingImage(R.drawable.ans_pic_off);
		bitmapUtil.configDefaultLoadFailedImage(R.drawable.ans_pic_off);
		bitmapUtil.configDefaultShowOriginal(false);
	}
	
	/**
	 * Rows show in the order they are added; notifyDataSetChanged makes the list redraw with the
	 * new row.
	 */
	public void addItem(ChatDataMode data){
		this.list.add(data);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return this.list.size();
	}
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatDataMode cdm 	= this.list.get(position);
		View view 			= null;
		int resId 			= 0;
		// Any direction other than RECEIVE, including SEND, gets the questioner layout.
		if(cdm.getMsgDirect() == ChatDataMode.Direct.RECEIVE)
			resId = R.layout.item_chat_teacher;
		else
			resId = R.layout.item_chat_questioner;
		view = LayoutInflater.from(this.activity)
								.inflate(resId, null);
		
		ViewHolder holder = new ViewHolder(view);
		// The portrait is fetched only when a path is set; otherwise it is left as inflated.
		if(!StringUtils.isEmpty(cdm.getPortraitPath()))
			this.bitmapUtil.display(holder.portrait_Img, "http://img.example/tfb/".concat(cdm.getPortraitPath()));
		
		switch (cdm.getMsgType()) {
		case TXT:
			holder.content_Text.setText(cdm.getContent());
			holder.content_Text.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.voice.setVisibility(View.GONE);
			break;
		case IMAGE:
			// Without a path, the picture view keeps no tag, so the click listener ignores it.
			if(!StringUtils.isEmpty(cdm.getImagePath())){
				holder.img.setTag("http://img.example/tfb/".concat(cdm.getImagePath()));
				this.bitmapUtil.display(holder.img, holder.img.getTag().toString());
			}
			holder.img.setVisibility(View.VISIBLE);
			holder.content_Text.setVisibility(View.GONE);
			holder.voice.setVisibility(View.GONE);
			break;
		case VOICE:
			// The clip is not loaded here; its URL is only kept as the tag, for the click listener
			// to play.
			if(!StringUtils.isEmpty(cdm.getViocePath()))
				holder.voice.setTag("http://img.example/tfb/".concat(cdm.getViocePath()));
			holder.voice.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.GONE);
			holder.content_Text.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
		return view;
	}

	public static class ViewHolder{
		
		private RoundImageView 				portrait_Img 		= null;
		private RoundAngleImageView 		img	 				= null;
		private TextView	 				content_Text 		= null;
		private ImageView 					voice	 			= null;
		private TextView 					progress	 		= null;
		
		private View.OnClickListener onClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// A picture or voice row without a path has no tag: nothing to open or play.
				if (v.getTag() == null) return;
				// A picture click opens PhotosActivity with the full URL as "url". A voice click
				// stops any clip that is playing, resets the shared player and prepares the tagged
				// URL. The progress view matches neither case.
				switch (v.getId()) {
				case R.id.Chat_Img:
					activity.startActivity(new Intent(activity, PhotosActivity.class)
						.putExtra("url", v.getTag().toString()));
					break;
				case R.id.Chat_Voice:
					try {
						if(activity.player.isPlaying()){
							activity.player.stop();
						}
						activity.player.reset();//重置为初始状态
						activity.player.setDataSource(v.getTag().toString());
						// prepareAsync() returns at once and the clip starts once ready; any failure is only logged
						// and nothing plays.
						activity.player.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				
			}
		};
		
		public ViewHolder(View v){
			this.portrait_Img		= (RoundImageView) v.findViewById(R.id.Chat_Portrait_Img);
			this.content_Text		= (TextView)v.findViewById(R.id.Chat_Contnt_Text);
			this.progress			= (TextView)v.findViewById(R.id.Chat_Progress_Text);
			this.progress.setOnClickListener(this.onClickListener);
			this.img				= (RoundAngleImageView)v.findViewById(R.id.Chat_Img);
			this.img.setOnClickListener(this.onClickListener);
			this.voice				= (ImageView)v.findViewById(R.id.Chat_Voice);
			this.voice.setOnClickListener(this.onClickListener);
		}
		
	}
}
