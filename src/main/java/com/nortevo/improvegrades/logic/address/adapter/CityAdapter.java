/*
 * Adapter for a letter-indexed city list, built by appending CityDataMode items one at a time.
 * Each row shows the city's "cnname" and shows the index letter only if no earlier row has the
 * same letter. The item list is static and shared with the nested ViewHolder, which scans it to
 * decide whether to show the letter. Each new adapter replaces the list for every instance.
 */
package com.nortevo.improvegrades.logic.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.address.CityDataMode;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	
	/**
	 * Static so the static ViewHolder can reach it. getData hands out this same live list.
	 */
	private static ArrayList<CityDataMode>		list = null;
	private Context								context = null;
	
	
	public CityAdapter(Context context){
		this.context = context;
		list = new ArrayList<CityDataMode>();
	}
	
	/**
	 * Each add refreshes the list view at once, so adding many items triggers one refresh per
	 * item.
	 */
	public void addItem(CityDataMode cdm){
		list.add(cdm);
		this.notifyDataSetChanged();
	}
	
	public ArrayList<CityDataMode> getData(){
		return list;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_city, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityDataMode cdm =  list.get(position);
		
		// For letters A, A, B the rows show A, nothing, B. Rows that are not grouped by letter
		// show a letter only where it first appears.
		holder.indexLetters.setText(cdm.getSortLetters());
		holder.cityName.setText(cdm.getJsonObj().optString("cnname"));
		
		// The header check runs on every bind and rescans all earlier rows, so binding row n costs
		// n comparisons.
		if (holder.contrastLetter(position)) {
			holder.indexLetters.setVisibility(View.GONE);
		} else {
			holder.indexLetters.setVisibility(View.VISIBLE);
			holder.indexLetters.setText(list.get(position).getSortLetters());
		}
		return convertView;
	}

	public static class ViewHolder {
		
		private TextView		indexLetters = null;
		private TextView		cityName = null;
		
		public ViewHolder(View v) {
			indexLetters = (TextView) v.findViewById(R.id.ItemSelectCity_IndexLetters_Text);
			cityName = (TextView) v.findViewById(R.id.ItemSelectCity_CityName_Text);
		}
		
		/**
		 * 		判断当前数据的首字母是否已在前面的数据中出现过
		 * 
		 * @param index		当前的索引
		 * @return			真，表示前面已有相同首字母
		 * 					假，表示前面没有相同首字母
		 */
		public boolean contrastLetter(int index){
			// Only indexes below the current one are compared, so row 0 always returns false and
			// always shows its letter.
			for (int i = 0; i < index; i++) {
				if (list.get(i).getSortLetters().equals(list.get(index).getSortLetters())) {
					return true;
				}
			}
			return false;
		}
	}
	
}
