/*
 * Fills the error-notebook sidebar from JSON rows: unit headings in bold with their knowledge
 * points below them, or a list of months.
 */
package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.register.adapter.SelectItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题本侧栏：单元（粗体）与其下的知识点，或按月份的时间列表
 */
public class WrongNBSidebarAdapter extends SelectItemAdapter {

	public WrongNBSidebarAdapter(Context context) {
		super(context);
	}

	/** kind 为列表的请求码（知识点或时间），每项按它带的字段显示 */
	public void setData(JSONArray data, int kind) {
		// A null array is replaced by an empty one, so the list shows no rows. kind is not used.
		setData(data == null ? new JSONArray() : data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject item = (JSONObject) getItem(position);
		TextView text = (TextView) view.findViewById(R.id.Subject_Text);
		boolean unit = item.has("unitValue");
		// Unit rows show unitValue. Other rows show knowledgeValue, or timelineStr when that key
		// is absent.
		text.setText(unit ? item.optString("unitValue") : item.optString("knowledgeValue", item.optString("timelineStr")));
		// The typeface is set both ways because a reused view may still be bold from a unit row.
		text.setTypeface(null, unit ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}
}
