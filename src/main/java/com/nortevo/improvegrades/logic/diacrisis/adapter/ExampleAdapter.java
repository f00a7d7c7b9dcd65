/*
 * Shows a JSONArray of objects as item_example rows, each with a bracketed title and a
 * "<name>的学习报告" line. The row's url is stored on its ViewHolder, which sits in the view's tag, so
 * code holding the row can read it. setContent swaps in a new array and triggers a redraw.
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
import org.json.JSONObject;

public class ExampleAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * json
	 */
	private JSONArray jsonData = null;

	public ExampleAdapter(Context context) {
		this.context = context;
		this.jsonData = new JSONArray();
	}

	/**
	 * 设置数据
	 * 
	 * @param jsonData
	 */
	public void setContent(JSONArray jsonData) {
		this.jsonData = jsonData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonData.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null instead of throwing when the index is out of range or the
		// entry is not an object.
		return jsonData.optJSONObject(position);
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
					R.layout.item_example, null);
			holder = new ViewHolder(convertView);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObj = jsonData.optJSONObject(position);
		// optString returns "" for a missing key; a title of "数学" is shown as "[数学]".
		holder.title.setText(String.format("[%1$s]",jsonObj.optString("title")));
		holder.content.setText(String.format("%1$s的学习报告", jsonObj.optString("name")));
		holder.url = jsonObj.optString("url");
		return convertView;
	}

	/**
	 * viewholder
	 */
	public static class ViewHolder {
		private TextView title = null;
		private TextView content = null;
		public String url = null;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.Example_Title);
			content = (TextView) v.findViewById(R.id.Example_Content);
		}
	}
}
