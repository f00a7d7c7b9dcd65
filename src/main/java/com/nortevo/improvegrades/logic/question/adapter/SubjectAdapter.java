/*
 * Binds a JSON array of subject objects to list rows, reading "value" as the row text and "id"
 * onto the row's ViewHolder straight from each element. The row whose position equals cur_pos gets
 * the highlight colour. Rows are inflated only when the list offers none to reuse, and setData
 * replaces the array and notifies observers.
 */
package com.nortevo.improvegrades.logic.question.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAdapter extends BaseAdapter{
	private Context context = null;
	private JSONArray subjectArray = null;
	/**
	 * Callers set this to move the highlight; rows already drawn keep their old colour until
	 * getView runs for them again.
	 */
	public int cur_pos = 0;
	
	public SubjectAdapter(Context context){
		this.context = context;
		this.subjectArray = new JSONArray();
	}
	
	public void setData(JSONArray subjectArray){
		this.subjectArray = subjectArray;
		this.notifyDataSetChanged();
	}	

	@Override
	public int getCount() {
		return this.subjectArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jo = null;
		try {
			jo = this.subjectArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change meaning whenever setData swaps the array.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		try{
			if (convertView == null){
				convertView = LayoutInflater.from(this.context).inflate(R.layout.subject_item, null);	
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jo = this.subjectArray.getJSONObject(position);
				// The text is set before "id" is read, so an element lacking "id" still shows its
				// text, but the holder keeps the id it had before.
				holder.text.setText(jo.getString("value"));
				holder.id = jo.getString("id");
				if (this.cur_pos == position){
					holder.text.setTextColor(Color.parseColor("#00aeff"));
				}else{
					holder.text.setTextColor(Color.parseColor("#949494"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}finally{
		}
	}
	
	public static class ViewHolder{
		public TextView text = null;
		public String id = null;
		public ViewHolder(View v){
			this.text = (TextView)v.findViewById(R.id.Subject_Text);
		}
	}

}
