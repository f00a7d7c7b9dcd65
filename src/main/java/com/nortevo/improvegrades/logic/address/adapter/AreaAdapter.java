/*
 * List adapter over JSONObjects added one at a time. Each row shows the string stored under key,
 * which a subclass can change in its constructor before any row is drawn.
 */
package com.nortevo.improvegrades.logic.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 区域列表：每行显示一个JSONObject的"cnname"
 */
public class AreaAdapter extends BaseAdapter {

	private Context					context = null;
	private ArrayList<JSONObject>	list = null;
	/** 每行显示的字段 */
	protected String				key = "cnname";

	public AreaAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<JSONObject>();
	}

	public void addItem(JSONObject jsonObj) {
		list.add(jsonObj);
		// Every single add notifies the list, so adding n items redraws it n times.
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
		if (convertView == null) {
			// A row is inflated only when there is none to reuse; recycled rows just get their
			// text rebound.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_city_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.CityListItem_Address)).setText(list.get(position).optString(key));
		return convertView;
	}
}
