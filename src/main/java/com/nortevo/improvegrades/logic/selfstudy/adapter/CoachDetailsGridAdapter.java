/*
 * Supplies a fixed grid of six study-section tiles, each with an icon, title and hint, built once
 * in the constructor and never changed; getView reads these three values from each map to fill a
 * cell.
 */
package com.nortevo.improvegrades.logic.selfstudy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CoachDetailsGridAdapter extends BaseAdapter {
	
	private Context context = null;
	private ArrayList<HashMap<String, Object>> list = null;
	
	public CoachDetailsGridAdapter(Context context) {
		this.context = context;
		list = new ArrayList<HashMap<String,Object>>();
		
		list.add(createData("知识梳理", "重点难点，专题归纳", R.drawable.vcde_ui2));
		list.add(createData("典型题组", "解题方法，一应俱全", R.drawable.vcde_ui4));
		list.add(createData("考点分析", "考点考频，权威解读", R.drawable.vcde_ui3));
		list.add(createData("名师微课", "精讲视频，高效学习", R.drawable.vcde_ui6));
		list.add(createData("过关自测", "常见题型，逐一突破", R.drawable.vcde_ui5));
		//末尾添加一个空白占位项目
		list.add(createData("", "", 0));
	}
	
	/**
	 * Keys title, hint and id must match those getView reads; id is a drawable resource, and 0 for
	 * the placeholder leaves its icon empty.
	 */
	private HashMap<String, Object> createData(String title, String hint, int id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("hint", hint);
		map.put("id", id);
		return map;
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
		// Inflates a new cell on every call and ignores convertView, so nothing carries over from
		// a recycled view; positions 1, 3 and 5 show the divider while 0, 2 and 4 hide it.
		convertView = LayoutInflater.from(context).inflate(R.layout.item_coach_details_grid, null);
		
		/** 奇数项显示分割线 */
		((ImageView)convertView.findViewById(R.id.ItemCoachDetails_Divide)).setVisibility(position%2 > 0 ? View.VISIBLE : View.GONE);
		((ImageView)convertView.findViewById(R.id.ItemCoachDetails_Icon)).setImageResource((Integer)list.get(position).get("id"));
		((TextView)convertView.findViewById(R.id.ItemCoachDetails_Title)).setText((CharSequence)list.get(position).get("title"));
		((TextView)convertView.findViewById(R.id.ItemCoachDetails_Hint)).setText((CharSequence)list.get(position).get("hint"));
		
		return convertView;
	}
}
