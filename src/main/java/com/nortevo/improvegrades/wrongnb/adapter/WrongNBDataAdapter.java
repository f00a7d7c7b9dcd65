/*
 * A SelectItemAdapter for the choice lists. Its two-argument setData ignores kind and hands the
 * array to the inherited setData.
 */
package com.nortevo.improvegrades.wrongnb.adapter;

import android.content.Context;

import com.nortevo.improvegrades.logic.login.register.adapter.SelectItemAdapter;

import org.json.JSONArray;

/**
 * 错题本的选择列表（错误原因、单元或知识点），每项 {"id", "value"}，显示 value
 */
public class WrongNBDataAdapter extends SelectItemAdapter {

	public WrongNBDataAdapter(Context context) {
		super(context);
	}

	/** kind 为列表的请求码（原因、单元或知识点），显示方式相同 */
	public void setData(JSONArray data, int kind) {
		setData(data);
	}
}
