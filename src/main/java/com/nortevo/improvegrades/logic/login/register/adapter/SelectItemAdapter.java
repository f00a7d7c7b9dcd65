/*
 * Adapter over a JSONArray that setData replaces as a whole. Each row shows one object's value
 * field.
 */
package com.nortevo.improvegrades.logic.login.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;

/**
 * 选项列表，每项 {"value": 文字}（完善资料、错题本的选择）
 */
public class SelectItemAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Starts as an empty array so the list can be shown before any data arrives.
	 */
	private JSONArray data = new JSONArray();

	public SelectItemAdapter(Context context) {
		this.context = context;
	}

	public void setData(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an index whose element is not an object.
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent but not attached, so the row keeps its layout
			// parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false);
		}
		((TextView) convertView.findViewById(R.id.Subject_Text)).setText(data.optJSONObject(position).optString("value"));
		return convertView;
	}
}
