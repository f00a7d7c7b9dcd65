/*
 * Time view: months come from "datearray", and every row is accepted, adding its timelineStr, or
 * an empty string when absent, as the filter.
 */
package com.nortevo.improvegrades.wrongnb.fragment;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 错题本按时间：各月份与该月的错题
 */
public class WrongNBTimeFragment extends WrongNBCategoryFragment {

	@Override
	String arrayKey() {
		return "datearray";
	}

	@Override
	boolean addFilter(RequestParams params, JSONObject category) {
		params.addBodyParameter("timelineStr", category.optString("timelineStr"));
		return true;
	}
}
