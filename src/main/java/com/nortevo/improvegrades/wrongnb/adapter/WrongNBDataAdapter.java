package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;

/**
 * 错题本的选择列表（错误原因、单元或知识点），每项 {"id", "value"}
 */
public class WrongNBDataAdapter extends BaseAdapter {

	private Context context = null;
	private JSONArray data = new JSONArray();

	public WrongNBDataAdapter(Context context) {
		this.context = context;
	}

	/** kind 为列表的请求码（原因、单元或知识点）；每种都只显示 value */
	public void setData(JSONArray data, int kind) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, parent, false);
		}
		((TextView) convertView.findViewById(R.id.Subject_Text)).setText(data.optJSONObject(position).optString("value"));
		return convertView;
	}
}
