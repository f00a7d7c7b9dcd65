/*
 * Same list as AreaAdapter, but each row shows the object's name field.
 */
package com.nortevo.improvegrades.logic.address.adapter;

import android.content.Context;

/**
 * 学校列表：与区域列表相同，每行显示"name"
 */
public class SchoolAdapter extends AreaAdapter {

	public SchoolAdapter(Context context) {
		super(context);
		key = "name";
	}
}
