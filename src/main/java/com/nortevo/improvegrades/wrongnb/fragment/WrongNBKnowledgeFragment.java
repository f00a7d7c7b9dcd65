/*
 * Knowledge view: its categories come from the "knowledgearray" argument, and requests filter by
 * unit and knowledge id.
 */
package com.nortevo.improvegrades.wrongnb.fragment;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 错题本按知识点：各单元的知识点与该知识点的错题
 */
public class WrongNBKnowledgeFragment extends WrongNBCategoryFragment {

	@Override
	String arrayKey() {
		return "knowledgearray";
	}

	@Override
	boolean addFilter(RequestParams params, JSONObject category) {
		// Rows without knowledgeId are headings, so they are refused and no request is made.
		if (!category.has("knowledgeId")) {
			return false;
		}
		params.addBodyParameter("unitId", category.optString("unitId"));
		params.addBodyParameter("knowledgeId", category.optString("knowledgeId"));
		return true;
	}
}
