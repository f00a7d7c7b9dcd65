/*
 * Adapter over message rows held as string maps and appended one at a time. Each row shows the
 * map's value and timelineFormat entries.
 */
package com.nortevo.improvegrades.logic.my.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 系统消息列表：每行显示消息内容与时间
 */
public class SystemMessageAdapter extends BaseAdapter {

	private BaseActivity context = null;
	/**
	 * Only the value and timelineFormat keys are read for each row; any other entries are ignored.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public SystemMessageAdapter(BaseActivity context) {
		this.context = context;
	}

	public void addItem(HashMap<String, String> item) {
		list.add(item);
		notifyDataSetChanged();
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// A row is created only when none is passed in to reuse. The activity serves as the
			// inflation context.
			view = LayoutInflater.from(context).inflate(R.layout.system_message_item, parent, false);
		}
		((TextView) view.findViewById(R.id.SystemMessage_Value_Text)).setText(list.get(position).get("value"));
		((TextView) view.findViewById(R.id.SystemMessage_Time_Text)).setText(list.get(position).get("timelineFormat"));
		return view;
	}
}
