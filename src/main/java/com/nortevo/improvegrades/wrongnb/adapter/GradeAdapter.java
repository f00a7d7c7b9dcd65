/*
 * Fills the subject label of each SelectItemAdapter cell with the subject name and its question
 * count.
 */
package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.register.adapter.SelectItemAdapter;

import org.json.JSONObject;

/**
 * 错题本首页的科目格子：科目与错题数，每项 {"subjectId", "subjectValue", "count"}
 */
public class GradeAdapter extends SelectItemAdapter {

	public GradeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject item = (JSONObject) getItem(position);
		((TextView) view.findViewById(R.id.Subject_Text)).setText(item.optString("subjectValue") + "（"
				+ item.optInt("count") + "道）");
		return view;
	}
}
