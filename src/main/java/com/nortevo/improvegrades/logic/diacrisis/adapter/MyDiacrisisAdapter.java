/*
 * Shows a JSONArray of diagnosis records as item_diacrisis_list rows, each with a title built from
 * strTimeline, the overall text and the strSolve_timelie time. The uid, id and url of each record
 * are kept on the row's ViewHolder, which sits in the view's tag, so code holding the row can read
 * them. setContent replaces the whole array and addItem appends one record, and both trigger a
 * redraw.
 */
package com.nortevo.improvegrades.logic.diacrisis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDiacrisisAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * 记录数据
	 */
	private JSONArray dataJson = null;

	public MyDiacrisisAdapter(Context context) {
		this.context = context;
		this.dataJson = new JSONArray();
	}

	/**
	 * 设置内容
	 * 
	 * @param json
	 */
	public void setContent(JSONArray json) {
		// Stores the caller's array itself, so a later addItem also appends to that array.
		this.dataJson = json;
		notifyDataSetChanged();
	}

	/**
	 * 添加条目
	 * 
	 * @param obj
	 */
	public void addItem(JSONObject obj) {
		// JSONArray.put appends at the end, so a new record becomes the last row.
		this.dataJson.put(obj);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataJson.length();
	}

	@Override
	public Object getItem(int position) {
		return dataJson.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_diacrisis_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// getJSONObject throws JSONException when the entry is not an object; the catch then
			// leaves a recycled row showing whatever it held before.
			JSONObject jsonObj = dataJson.getJSONObject(position);
			// Two spaces separate the fixed "我的诊断报告" prefix from the strTimeline value, which
			// becomes "" if the key is missing.
			holder.title.setText("我的诊断报告  "
					+ jsonObj.optString("strTimeline"));
			holder.content.setText(jsonObj.optString("overall"));
			holder.time.setText(jsonObj.optString("strSolve_timelie"));
			// These ids ride on the holder so code holding the row view can reach them through
			// getTag.
			holder.uid = jsonObj.optString("uid");
			holder.id = jsonObj.optString("id");
			holder.url = jsonObj.optString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * viewHolder
	 */
	public static class ViewHolder {
		private TextView title = null;
		private TextView content = null;
		private TextView time = null;

		/**
		 * Public, unlike the TextViews, so code outside this adapter can read them.
		 */
		public String id = null;
		public String uid = null;
		public String url = null;

		public ViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.DiacrisisListItem_Title);
			this.content = (TextView) v.findViewById(R.id.DiacrisisListItem_Content);
			this.time = (TextView) v.findViewById(R.id.DiacrisisListItem_Time);
		}
	}

}
