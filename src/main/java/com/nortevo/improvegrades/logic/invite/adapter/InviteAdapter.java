/*
 * Backs a contact list for picking people to invite. Each row shows a SortModel's name and phone
 * from its data map, with a check box bound to that map's "select" entry. A letter header appears
 * only on the first row of each sort-letter group. The rows and the set of chosen phone numbers
 * live in static fields, which each new adapter replaces, so the row holders' check-box listener
 * can reach them. Toggling a box writes "select" back into the row's map and adds or removes that
 * row's phone in smsList.
 */
package com.nortevo.improvegrades.logic.invite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.invite.SortModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 联系人Adapter
 * 
 */
public class InviteAdapter extends BaseAdapter {
	/**
	 * Static so that ViewHolder, a static nested class, can index it; the constructor replaces it,
	 * so all adapter instances share whichever list was made last.
	 */
	static ArrayList<SortModel> list = null;

	private Context context = null;
	/**
	 * Phone numbers of the checked rows; being a HashSet, two contacts with the same number count
	 * once, and unchecking either one removes that number.
	 */
	public static HashSet<String> smsList = null;  // 邀请名单表

	public InviteAdapter(Context context) {
		this.context = context;
		list = new ArrayList<SortModel>();
		smsList = new HashSet<String>();
	}

	/**
	 * 添加当个记录列表
	 * 
	 * @param data
	 */
	public void addItem(SortModel data) {
		list.add(data);
		this.notifyDataSetChanged();// 刷新适配器
	}

	/**
	 * 获取整个列表的数据
	 * 
	 * @return
	 */
	public ArrayList<SortModel> getData() {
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

	/**
	 * 功能：获取相应那一个Item的View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must be set before setChecked below, because that call can fire the listener, which uses
		// position to pick the map it writes to; a recycled view would otherwise update its
		// previous row.
		holder.position = position;
		holder.name.setText(list.get(position).getData().get("name"));
		holder.phone.setText(list.get(position).getData().get("phone"));
		holder.tag.setChecked(Boolean.parseBoolean(list.get(position).getData().get("select")));
		// Example: sort letters A, A, B give a visible "A" header at row 0, no header at row 1,
		// and a "B" header at row 2.
		if (holder.contrastLetter(position)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(list.get(position).getSortLetters());
		}

		return convertView;
	}

	public static class ViewHolder {
		private TextView name = null;
		private TextView phone = null;
		private CheckBox tag = null;
		private TextView title = null;

		int position = 0;

		public ViewHolder(View v) {
			this.name = (TextView) v.findViewById(R.id.InviteListItem_Name);
			this.phone = (TextView) v.findViewById(R.id.InviteListItem_Phone);
			this.title = (TextView) v.findViewById(R.id.InviteListItem_Title);
			this.tag = (CheckBox) v.findViewById(R.id.InviteListItem_Check);
			this.tag.setOnCheckedChangeListener(this.onCheckedChangeListener);
		}

		private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HashMap<String, String> map = list.get(position).getData();
				map.put("select", String.valueOf(isChecked));
				if (isChecked) {
					smsList.add(map.get("phone"));
				} else {
					smsList.remove(map.get("phone"));
				}
			}
		};

		/** 判断当前位置之前是否已有相同的首字母 */
		public boolean contrastLetter(int position) {
			boolean rst = false;
			for (int i = 0; i < position; i++) {
				if (list.get(i).getSortLetters().equals(list.get(position).getSortLetters())) {
					rst = true;
					break;
				}
			}
			return rst;
		}
	}

}
