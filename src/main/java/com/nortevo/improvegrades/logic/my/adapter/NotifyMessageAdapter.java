/*
 * Feeds a list view with notification messages kept as JSON records in an in-memory list, using
 * the item_diacrisis_list layout. Each row shows a title, body and time. Its tagged ViewHolder
 * also keeps the record's id, url and type for whatever handles row clicks.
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

public class NotifyMessageAdapter extends BaseAdapter {

	public static class ViewHolder {

		private TextView title = null;
		private TextView content = null;
		private TextView time = null;
		
		public String id = null;
		public String url = null;
		/**
		 * Set from the type key with optInt, so a missing or non-numeric type leaves 0.
		 */
		public int msgType = 0;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.DiacrisisListItem_Title);
			content = (TextView) v.findViewById(R.id.DiacrisisListItem_Content);
			time = (TextView) v.findViewById(R.id.DiacrisisListItem_Time);
		}
	}

	private Context context = null;
	private ArrayList<JSONObject> dataList = null;

	public NotifyMessageAdapter(Context context){
		this.context = context;
		dataList = new ArrayList<JSONObject>();
	}
	
	public void addItem(JSONObject jsonObj){
		dataList.add(jsonObj);
		notifyDataSetChanged();
	}

	public void clear(){
		dataList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Throws for positions outside 0..size-1. Because getItemId is the position, rows after the
	 * removed one get new ids.
	 */
	public void remove(int position){
		dataList.remove(position);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_diacrisis_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		try {
			JSONObject jsonObj = dataList.get(position);
			holder.title.setText(jsonObj.optString("title"));
			holder.content.setText(jsonObj.optString("value"));
			// This record type uses the all-lowercase strtimeline key, unlike the question
			// adapters' strTimeline.
			holder.time.setText(jsonObj.optString("strtimeline"));
			holder.id = jsonObj.optString("id");
			holder.msgType = jsonObj.optInt("type");
			holder.url = jsonObj.optString("url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
