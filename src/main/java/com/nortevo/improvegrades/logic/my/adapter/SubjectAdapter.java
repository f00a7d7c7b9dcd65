/*
 * Adapter for subject entries that are added one by one. Each row shows the entry's value text
 * with its icon drawn above it.
 */
package com.nortevo.improvegrades.logic.my.adapter;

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
 * 我的收藏：科目选择弹窗的适配器。每项为 {"id", "value", "imgid"}，imgid 为科目图标的资源 id。
 */
public class SubjectAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<JSONObject> dataList = null;

	public SubjectAdapter(Context context) {
		this.context = context;
		dataList = new ArrayList<JSONObject>();
	}

	/** 添加一个科目 */
	public void addItem(JSONObject jsonObj) {
		dataList.add(jsonObj);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent and reused through convertView. Every call
			// rebinds both the text and the icon.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collect_subject, null);
		}
		JSONObject jsonObj = dataList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.ItemMyCollectSubjcet_Name_Text);
		name.setText(jsonObj.optString("value"));
		// The icon goes in the top slot. A missing imgid gives 0, and 0 puts no drawable there.
		name.setCompoundDrawablesWithIntrinsicBounds(0, jsonObj.optInt("imgid"), 0, 0);
		return convertView;
	}
}
