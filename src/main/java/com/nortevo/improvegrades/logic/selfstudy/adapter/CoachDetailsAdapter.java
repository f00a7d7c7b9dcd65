/*
 * Feeds an expandable list where each group row carries a voice player for one audio entry and
 * each group's children are remote images. Callers add groups with addGroupData and later fill a
 * group's images with addChildData at the same index. getGroupView records in playerList which
 * player layout currently shows each group. The shared start listener walks that list to stop
 * every other player, mark the started entry as heard and post a read mark. The host screen
 * forwards its pause and destroy events to onPause and onDestroy so the drawn players follow them.
 */
package com.nortevo.improvegrades.logic.selfstudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.widget.PlayerButton;
import com.nortevo.improvegrades.widget.PlayerLayout;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Expandable list of audio groups, each row holding one voice player, whose children are images.
 * groupList and childList stay index-aligned because addGroupData always grows both together.
 */
public class CoachDetailsAdapter extends BaseExpandableListAdapter {
	
	private Context context = null;
	private ArrayList<HashMap<String, Object>> groupList = null;
	private ArrayList<ArrayList<HashMap<String, Object>>> childList = null;
	private BitmapUtils bitmapUtils = null;
	
	/**
	 * Slot i holds the player layout currently drawing group i, or null when no row shows that
	 * group; only getGroupView fills it.
	 */
	private ArrayList<PlayerLayout> playerList = null;
	private HttpUtils httpUtils = null;
	
	/** 失焦其他音频 并修改状态 */
	private PlayerButton.OnPlayerStartListener onPlayerStartListener = new PlayerButton.OnPlayerStartListener() {

		@Override
		public void onStart(PlayerButton playerButton) {
			
			// Walks every slot, so one start stops all other drawn players; only the slot holding
			// the started button takes the else branch, since getGroupView keeps each layout in at
			// most one slot.
			for(int i=0; i<playerList.size(); i++) {
				

				PlayerLayout pb = playerList.get(i);
				if(pb == null) {
					continue;
				}
				
				if(pb != null && pb.getPlayerBut().equals(playerButton) == false) {
					pb.onStop();
				} else {
					
					/** 隐藏提示文字 */
					pb.showTag(false);
					
					/** 更新组数据源 */
					HashMap<String, Object> map = groupList.get(i);
					// State 1 marks the entry heard; getGroupView reads it back, so the redraw
					// below keeps the tag hidden even after the row is recycled.
					map.put("state", 1);
					groupList.set(i, map);
					
					/** 刷新列表视图 */
					notifyDataSetChanged();
					
					/** 准备参数 */
					RequestParams params = new RequestParams();
					// Every group map needs an aEduId value, or toString here throws before the
					// request is built.
					params.addBodyParameter("aEduId", map.get("aEduId").toString());
					
					/** 通知服务器已读 */
					httpUtils.send(HttpRequest.HttpMethod.POST, com.nortevo.improvegrades.network.HttpRequest.URL_AudioReadMark, params, null);
				}
			}
		}

		@Override
		public void onStop(PlayerButton playerButton) {
		}
	};
	
	public CoachDetailsAdapter(Context context) {
		this.context = context;
		groupList = new ArrayList<HashMap<String, Object>>();
		childList = new ArrayList<ArrayList<HashMap<String, Object>>>();
		playerList = new ArrayList<PlayerLayout>();
		// Images show the same placeholder while loading and after a failed load.
		bitmapUtils = new BitmapUtils(this.context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ans_pic_off);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ans_pic_off);
		httpUtils = new HttpUtils();
	}
	
	/**
	 * Appends an empty child list with each group so getChildrenCount works before addChildData
	 * fills it.
	 */
	public void addGroupData(HashMap<String, Object> map) {
		this.groupList.add(map);
		this.childList.add(new ArrayList<HashMap<String,Object>>());
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return this.groupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groupList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		HolderGroupView hgv = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coachdetails_group, null);
			hgv = new HolderGroupView(convertView);
			convertView.setTag(hgv);
		} else {
			hgv = (HolderGroupView)convertView.getTag();
		}
		
		/** 更新PlayerLayout缓存数据 */
		// A recycled row's player leaves the group it showed before, and groups not drawn yet
		// hold null, so index i stays group i.
		int old = this.playerList.indexOf(hgv.playerBut);
		if(old >= 0) {
			this.playerList.set(old, null);
		}
		// Pads with nulls up to groupPosition; e.g. with size 2 and groupPosition 5, nulls go in
		// at 2, 3 and 4, then set(5) is out of range and the catch appends at index 5, the same
		// slot.
		while(this.playerList.size() < groupPosition) {
			this.playerList.add(null);
		}
		try {
			this.playerList.set(groupPosition, hgv.playerBut);
		} catch (Exception e) {
			this.playerList.add(hgv.playerBut);
		}
		
		HashMap<String, Object> map = this.groupList.get(groupPosition);
		hgv.tagImage.setImageResource(isExpanded ? R.drawable.btn_up: R.drawable.btn_down);
		// Group maps must hold time, aEduId, voice and an Integer state; a missing key or another
		// type throws while the row is drawn.
		hgv.time.setText(map.get("time").toString());
		hgv.aEduId = map.get("aEduId").toString();
		hgv.playerBut.setPlayerSrc(map.get("voice").toString());
		hgv.playerBut.showTag(((Integer) map.get("state")).intValue() != 1);
		
		return convertView;
	}
	
	/**
	 * Replaces, not appends, one group's images; index must already exist from addGroupData or set
	 * throws.
	 */
	public void addChildData(int index, ArrayList<HashMap<String, Object>> list) {
		this.childList.set(index, list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.childList.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		HolderChildView hcv = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coachdetails_child, null);
			hcv = new HolderChildView(convertView);
			convertView.setTag(hcv);
		} else {
			hcv = (HolderChildView)convertView.getTag();
		}
		
		// Each child map's url is a relative path joined to a fixed image host; BitmapUtils then
		// loads it into the recycled ImageView.
		hcv.url = "http://img.example/tfb/" + this.childList.get(groupPosition).get(childPosition).get("url").toString();
		this.bitmapUtils.display(hcv.img, hcv.url);
		
		return convertView;
	}
	
	public class HolderGroupView {
		private ImageView tagImage = null;
		private TextView time = null;
		private PlayerLayout playerBut = null;
		public String aEduId = null;
		
		public HolderGroupView(View view) {
			this.tagImage = (ImageView) view.findViewById(R.id.ItemCoachDetailsGroup_Tag);
			this.time = (TextView) view.findViewById(R.id.ItemCoachDetailsGroup_Time);
			this.playerBut = (PlayerLayout) view.findViewById(R.id.ItemCoachDetailsGroup_Voice_But);
			// Every group row shares one listener, so a start in any row reaches onStart above.
			this.playerBut.setOnPlayerStartListener(onPlayerStartListener);
		}
	}
	
	public class HolderChildView {
		private ImageView img = null;
		public String url = null;
		
		public HolderChildView(View view) {
			this.img = (ImageView) view.findViewById(R.id.ItemCoachDetailsChild_Image);
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Must be the last call: playerList becomes null, so onPause or drawing another group row
	 * afterwards would fail.
	 */
	public void onDestroy() {
		for(int i=0; i<this.playerList.size(); i++) {
			PlayerLayout pb = this.playerList.get(i);
			if(pb != null) {
				pb.onDestroy();
			}
		}
		
		this.playerList.clear();
		this.playerList = null;
	}
	
	public void onPause() {
		// Null slots belong to groups never drawn or whose row moved to another group.
		for(int i=0; i<this.playerList.size(); i++) {
			PlayerLayout pb = this.playerList.get(i);
			if(pb != null) {
				pb.onPause();
			}
		}
	}
}
