/*
 * Shows each element of a JSON array as a list row holding the "value" of the element's nested
 * "grade" object, with the row at cur_pos in a highlight colour and the rest grey. setData swaps
 * the array and triggers a redraw, and getView recycles rows through a ViewHolder kept in each
 * row's tag.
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

public class GradeAdapter extends BaseAdapter{
	private Context context = null;
	private JSONArray gradeArray = null;
	/**
	 * Index of the highlighted row; it is 0 by default, and setData leaves it unchanged.
	 */
	public int cur_pos = 0;
	
	public GradeAdapter(Context context){
		this.context = context;
		this.gradeArray = new JSONArray();
	}
	
	public void setData(JSONArray gradeArray){
		this.gradeArray = gradeArray;
		this.notifyDataSetChanged();
	}	

	@Override
	public int getCount() {
		return this.gradeArray.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jo = null;
		try {
			jo = this.gradeArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	@Override
	public long getItemId(int position) {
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
				// A missing "grade", "id" or "value" is only logged, so a recycled row keeps the
				// text it showed before.
				JSONObject jo = this.gradeArray.getJSONObject(position);
				jo = jo.getJSONObject("grade");
				holder.id = jo.getString("id");
				holder.text.setText(jo.getString("value"));
				// Both branches set a colour so that a recycled row loses any stale highlight;
				// with cur_pos 2, only row 2 is highlighted.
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
