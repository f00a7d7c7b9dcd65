/*
 * Adapts a JSON array of teacher rows to a list view. Each row is one plain TextView showing the
 * row's nickname field.
 */
package com.nortevo.improvegrades.logic.question.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 老师格子：列出给它的老师行（每格显示老师昵称）。这个版本里没有请求列出老师，也没有谁给它老师行，
 * 所以格子是空的。
 */
public class QuestionTeacherDataAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Starts as an empty array, so a fresh adapter's getCount returns 0.
	 */
	private JSONArray teachers = new JSONArray();

	public QuestionTeacherDataAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return teachers.length();
	}

	@Override
	public Object getItem(int position) {
		return teachers.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, which relies on every row view having been created
		// here as a TextView.
		TextView name = convertView == null ? new TextView(context) : (TextView) convertView;
		name.setText(teachers.optJSONObject(position).optString("nickname"));
		return name;
	}
}
