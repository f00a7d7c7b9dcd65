/*
 * Base for the two category screens. onCreateView fills the left list from a JSON string argument
 * named by arrayKey. Tapping a category builds a first-page request with the user, grade and
 * subject, and addFilter then completes it or vetoes it. Each reply's "list" array replaces the
 * questions in the right grid. updateData relies on the adapter that onCreateView creates, so it
 * must be called after that.
 */
package com.nortevo.improvegrades.wrongnb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.api.ApiUrls;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBQuestionAdapter;
import com.nortevo.improvegrades.wrongnb.adapter.WrongNBSidebarAdapter;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错题本的一种分类（按时间或按知识点）：左边是类别，点一个类别右边显示它的错题（第一页）
 */
public abstract class WrongNBCategoryFragment extends BaseFragment {

	private WrongNBSidebarAdapter categoryAdapter = null;
	private WrongNBQuestionAdapter questionAdapter = null;

	/** 参数里类别数组的键 */
	abstract String arrayKey();

	/** 把类别的筛选加进请求；不能选的类别（如单元名）返回 false */
	abstract boolean addFilter(RequestParams params, JSONObject category);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wrongnb_category, container, false);
		categoryAdapter = new WrongNBSidebarAdapter(getActivity());
		try {
			// The argument is a String parsed here. If it is missing or not valid JSON, the
			// exception is printed and no categories are set.
			categoryAdapter.setData(new JSONArray((String) getArguments().getSerializable(arrayKey())), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView categories = (ListView) view.findViewById(R.id.wrongnbcategory_list);
		categories.setAdapter(categoryAdapter);
		categories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				requestQuestions((JSONObject) parent.getItemAtPosition(position));
			}
		});
		questionAdapter = new WrongNBQuestionAdapter((BaseActivity) getActivity());
		((GridView) view.findViewById(R.id.wrongnbcategory_grid)).setAdapter(questionAdapter);
		return view;
	}

	public void updateData(JSONArray data) {
		categoryAdapter.setData(data, 0);
	}

	private void requestQuestions(JSONObject category) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		// gradeId and subjectId are read as Serializable and sent in their string form, so a
		// missing one is sent as "null".
		params.addBodyParameter("gradeId", String.valueOf(getArguments().getSerializable("gradeId")));
		params.addBodyParameter("subjectId", String.valueOf(getArguments().getSerializable("subjectId")));
		params.addBodyParameter("pageNum", "1");
		// When addFilter refuses a row, no request is sent and the grid keeps its current
		// questions.
		if (addFilter(params, category)) {
			requestData(ApiUrls.WRONGNB_QUESTION_LIST, params, 0);
		}
	}

	@Override
	public void onRequestSuccess(int codeTag, JSONObject jsonObj) {
		super.onRequestSuccess(codeTag, jsonObj);
		// Every reply replaces the grid, so a category shows only its first page here.
		questionAdapter.setData(jsonObj.optJSONArray("list"));
	}
}
