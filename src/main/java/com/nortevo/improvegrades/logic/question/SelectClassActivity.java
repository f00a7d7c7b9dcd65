/*
 * Lets the user pick a grade and then one of its subjects, and returns both names and ids to the
 * caller as the activity result. The combined grade and subject list is cached in the "grade"
 * preferences under "data". When that cache is empty, two requests run in a fixed order: subjects
 * first, which fill an id-to-name map, then grades, whose callback needs that map to attach
 * subject names. The merged array is saved and shown, with the first grade preselected. Tapping a
 * grade refills the subject list, and tapping a subject finishes with RESULT_OK.
 */
package com.nortevo.improvegrades.logic.question;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.question.adapter.GradeAdapter;
import com.nortevo.improvegrades.logic.question.adapter.SubjectAdapter;
import com.nortevo.improvegrades.network.JsonResolver;
import com.nortevo.improvegrades.tools.LALog;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassActivity extends BaseActivity {
	
	private ListView gradeList = null;
	
	private GradeAdapter gradeAdapter = null;
	
	/**
	 * Holds the first grade's value once lists are loaded and is replaced when a grade row is
	 * tapped; it is sent back with the chosen subject.
	 */
	private String gradeStr = null;
	
	private String gradeId = null;
	
	private ListView subjectList = null;
	
	private SubjectAdapter subjectAdapter = null;

	private String subjectStr = null;
	
	private String subjectId = null;
	
	private SharedPreferences gradeData = null;
	
	/**
	 * Maps subject id to display value; it is filled only by subjectCallBack and read by
	 * gradeCallBack, so the subject response must arrive first.
	 */
	private HashMap<String, String> subjectMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_select_class);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text))
		.setText(R.string.SelectStr_Title);
		gradeAdapter = new GradeAdapter(this);
		gradeList = (ListView) findViewById(R.id.SelectClass_Class_List);
		gradeList.setAdapter(gradeAdapter);
		gradeList.setOnItemClickListener(onItemClickListener);
		subjectAdapter = new SubjectAdapter(this);
		subjectList = (ListView) findViewById(R.id.SelectClass_Type_List);
		subjectList.setAdapter(subjectAdapter);
		subjectList.setOnItemClickListener(onItemClickListener);
		gradeData = getSharedPreferences("grade", 0);
		String str = gradeData.getString("data", null);
		if (StringUtils.isEmpty(str)) {
			// The chain starts with subjects, not grades, because building grade entries looks up
			// subject names in subjectMap.
			getGrade("getsubject", subjectCallBack);
		} else {
			initSubjectAndGrade(str);
		}
	}

	public void onClickListener(View v) {
		// Any click routed here cancels the selection, so the caller gets no extras.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.SelectClass_Class_List:
				GradeAdapter.ViewHolder holder = (GradeAdapter.ViewHolder) view.getTag();
				try {
					JSONObject jo = (JSONObject) gradeAdapter.getItem(position);
					// The tapped grade's own subject array replaces the subject list; cur_pos
					// marks the highlighted row and notifyDataSetChanged redraws it.
					subjectAdapter.setData(jo.getJSONArray("subject"));
					gradeStr = holder.text.getText().toString();
					gradeId = holder.id;
					gradeAdapter.cur_pos = position;
					gradeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case R.id.SelectClass_Type_List:
				subjectAdapter.cur_pos = position;
				subjectAdapter.notifyDataSetChanged();
				// If no grade row was tapped, the result carries the first grade's values set in
				// initSubjectAndGrade.
				SubjectAdapter.ViewHolder h = (SubjectAdapter.ViewHolder) view
						.getTag();
				subjectStr = h.text.getText().toString();
				subjectId = h.id;
				Intent i = new Intent();
				i.putExtra("gradeStr", gradeStr);
				i.putExtra("gradeId", gradeId);
				i.putExtra("subjectStr", subjectStr);
				i.putExtra("subjectId", subjectId);
				setResult(Activity.RESULT_OK, i);
				finish();
				break;
			}
		}
	};

	private RequestCallBack<String> gradeCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			LALog.log("Grade--->" + response.result);
			JsonResolver jr = new JsonResolver();
			try {
				jr.autoParse(response.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				// Only result true with code 100 is treated as success; otherwise the server's
				// "msg" or "data" text is shown to the user.
				if (Boolean.parseBoolean(map.get("result").toString())) {
					int code = JsonResolver.getValue(map.get("code"), 0);
					if (code == 100) {
						// The raw response is parsed again with org.json to reach data.list as a
						// JSONArray.
						JSONArray jsonArrayGrade = new JSONObject(
								response.result)
								.getJSONObject("data").getJSONArray("list");
						JSONObject jsonObj;
						JSONObject jo;
						JSONArray jsonArray = new JSONArray();
						for (int i = 0, m = jsonArrayGrade.length(); i < m; i++) {
							jsonObj = new JSONObject();
							jo = jsonArrayGrade.getJSONObject(i);
							// A grade without a "subject" field gets every known subject id; for
							// example, map keys "1" and "2" give "1,2", which splits into two
							// subject entries.
							String[] subjectIds = jo.optString("subject", TextUtils.join(",", subjectMap.keySet()))
									.split(",");
							JSONArray subjectJA = new JSONArray();
							for (String s : subjectIds) {
								JSONObject subjectJson = new JSONObject();
								subjectJson.put("id", s);
								subjectJson.put("value", subjectMap.get(s));
								subjectJA.put(subjectJson);
							}
							// Each element has the shape {"grade": original grade object,
							// "subject": [{id, value}, ...]}, which initSubjectAndGrade and the
							// adapters read.
							jsonObj.put("grade", jo);
							jsonObj.put("subject", subjectJA);
							jsonArray.put(jsonObj);
						}
						// commit writes the merged list synchronously, so later launches load it
						// from preferences without any network call.
						gradeData.edit().putString("data", jsonArray.toString())
								.commit();
						initSubjectAndGrade(jsonArray.toString());
					} else {
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				} else {
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private RequestCallBack<String> subjectCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			show(getString(R.string.Error_NetWork));
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			LALog.log("Subject--->" + response.result);
			JsonResolver jr = new JsonResolver();
			try {
				jr.autoParse(response.result);
				HashMap<String, Object> map = jr.getUnpackMap();
				if (Boolean.parseBoolean(map.get("result").toString())) {
					int code = JsonResolver.getValue(map.get("code"), 0);
					if (code == 100) {
						JSONObject object = new JSONObject(response.result);
						try {
							JSONArray jsonArray = object.getJSONObject("data")
									.getJSONArray("list");
							JSONObject jsonSubject;
							// A fresh map replaces any earlier one, so subjects missing from this
							// response are no longer known.
							subjectMap = new HashMap<String, String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonSubject = jsonArray.getJSONObject(i);
								subjectMap.put(jsonSubject.getString("id"),
										jsonSubject.getString("value"));
							}
							// The grade request is sent only after the map is complete, which
							// keeps the required order.
							getGrade("getgrade", gradeCallBack);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						show(JsonResolver.getValue(map.get("msg"), new String()));
					}
				} else {
					show(JsonResolver.getValue(map.get("data"), new String()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Both requests send the user id and session as body parameters; path chooses the server
	 * action and callBack handles the reply.
	 */
	private void getGrade(String path, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("session", tableUser.getSessionId());
		httpRequest.httpEncode(path, params, callBack);
	}
	
	/**
	 * Loads the merged array and preselects its first grade. A malformed string, or an empty array
	 * where element 0 does not exist, returns early and leaves both lists unchanged.
	 */
	private void initSubjectAndGrade(String str) {
		JSONArray gradeArray, subjectArray = null;
		try {
			gradeArray = new JSONArray(str);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			subjectArray = gradeArray.getJSONObject(0).getJSONArray("subject");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Adapters are filled only after both parses succeed, so the grade list and subject list
		// never disagree about which grade is shown.
		gradeAdapter.setData(gradeArray);
		subjectAdapter.setData(subjectArray);
		try {
			// These defaults are what a subject tap returns when the user never taps a grade row.
			gradeStr = gradeArray.getJSONObject(0).getJSONObject("grade")
					.getString("value");
			gradeId = gradeArray.getJSONObject(0).getJSONObject("grade")
					.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
}
