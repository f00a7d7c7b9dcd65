/*
 * Adapter for a JSONArray of objects, each with an "id" and a "value". Each row shows the "value"
 * text, and its ViewHolder keeps the "id" so a click listener can read both from the row's tag.
 * The text gravity is held in a static field, so the most recent constructor call sets it for all
 * holders created after that.
 */
package com.nortevo.improvegrades.logic.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeAdapter extends BaseAdapter {
	
	private Context			context = null;
	private JSONArray		gradeArray = null;
	/**
	 * Static so the static ViewHolder can read it. A second adapter built with another gravity
	 * changes new rows for every adapter, while rows already inflated keep their old gravity.
	 */
	private static int		gravity = 0;
	
	public GradeAdapter(Context context, int gravity){
		this.context = context;
		GradeAdapter.gravity = gravity;
		// Starting with an empty array makes getCount return 0 until setData is called.
		this.gradeArray = new JSONArray();
	}
	
	/**
	 * Keeps the caller's array as given and redraws the list from it.
	 */
	public void setData(JSONArray array){
		this.gradeArray = array;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return gradeArray.length();
	}

	@Override
	public Object getItem(int position) {
		return gradeArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObj = gradeArray.optJSONObject(position);
		// The id is set again on every bind because views are recycled, which keeps each holder's
		// id matched to the row it currently shows.
		holder.id = jsonObj.optString("id");
		holder.text.setText(jsonObj.optString("value"));
		
		return convertView;
	}
	
	public static class ViewHolder {
		
		public TextView text = null;
		public String id = null;
		
		public ViewHolder(View v) {
			text = (TextView) v.findViewById(R.id.Subject_Text);
			text.setGravity(gravity);
		}
	}

}
