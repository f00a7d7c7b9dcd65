/*
 * Shows each subject name in a SelectItemAdapter cell and attaches the item's grade, subject name
 * and subject id to the view.
 */
package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.login.register.adapter.SelectItemAdapter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 选择年级学科的格子，每项 {"subject", "subjectValue", "gradeValue"}；格子的 tag 为这三项的 HashMap
 */
public class SubjectAdapter extends SelectItemAdapter {

	public SubjectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		JSONObject item = (JSONObject) getItem(position);
		((TextView) view.findViewById(R.id.Subject_Text)).setText(item.optString("subjectValue"));
		// A fresh map is built on every bind, so a reused view's tag always matches its current
		// item. The tag holds subject as an Integer, 0 when missing, and the two names as Strings.
		HashMap<String, Object> tag = new HashMap<String, Object>();
		tag.put("gradeValue", item.optString("gradeValue"));
		tag.put("subjectValue", item.optString("subjectValue"));
		tag.put("subject", item.optInt("subject"));
		view.setTag(tag);
		return view;
	}
}
