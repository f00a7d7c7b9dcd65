/*
 * Last selection step: lists schools for the city code chosen earlier, lets the user search by a
 * typed name or add a new school, and on a tap returns every selection as the activity result.
 * Both requests go through requestData with their own request code, which onRequestStart and
 * onRequestSuccess switch on. A search replaces the list with its results, while an add appends
 * one row built locally.
 */
package com.nortevo.improvegrades.logic.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.address.adapter.SchoolAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFragment extends BaseFragment {

	/**
	 * Also serve as the action choice the buttons pass to queryOrAdd.
	 */
	private final int REQUEST_CODE_GETSCHOOL = 10;
	private final int REQUEST_CODE_ADDSCHOOL = 20;
	
	private EditText input_edit = null;
	private ImageButton add_but = null;
	private Button save_but = null;
	private ListView list = null;
	private SchoolAdapter adapter = null;
	
	/**
	 * Holds the city and area picked in earlier steps and receives the school choice; set in
	 * initUI.
	 */
	private SelectCityActivity sca = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_school, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		// The first load sends no typed name, only the city code.
		getSchool(null);
	}
	
	private void initUI() {
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText(R.string.SelectCityStr_Title3);
		((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(onClickListener);
		
		View v = getView();
		
		input_edit = (EditText) v.findViewById(R.id.SelectSchool_Input_Edit);
		add_but = (ImageButton) v.findViewById(R.id.SelectSchool_Add_But);
		add_but.setOnClickListener(onClickListener);
		save_but = (Button) v.findViewById(R.id.SelectSchool_Save_But);
		save_but.setOnClickListener(onClickListener);
		
		adapter = new SchoolAdapter(getActivity());
		list = (ListView) v.findViewById(R.id.SelectSchool_List);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);
		
		sca = (SelectCityActivity) getActivity();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// One listener serves the title back button and both action buttons, told apart by
			// view id; back pops to the area list.
			switch (v.getId()) {
			case R.id.Title_Back_But:
				getFragmentManager().popBackStack();
				break;
			case R.id.SelectSchool_Add_But:		// 搜索学校
				queryOrAdd(REQUEST_CODE_GETSCHOOL);
				break;
			case R.id.SelectSchool_Save_But:	// 添加学校
				queryOrAdd(REQUEST_CODE_ADDSCHOOL);
				break;
			}
		}
	};
	
	private void queryOrAdd(int requestCode) {
		// Trimmed, so blank or whitespace-only text shows the hint and sends no request.
		String schoolName = input_edit.getText().toString().trim();
		if(StringUtils.isEmpty(schoolName)) {
			show(R.string.SelectSchoolStr_Name_Hint);
		} else {
			if(requestCode == REQUEST_CODE_GETSCHOOL) {
				getSchool(schoolName);
			} else {
				addSchool(schoolName);
			}
		}
	}
	
	private void getSchool(String name) {
		RequestParams params = new RequestParams();
		// The filter is the city's code from CityFragment, not the area chosen in the previous
		// step.
		params.addBodyParameter("city", sca.cityCode);
		params.addBodyParameter("name", name);
		requestData(HttpRequest.URL_GetSchool, params, REQUEST_CODE_GETSCHOOL);
	}
	
	private void addSchool(String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("city", sca.cityCode);
		params.addBodyParameter("name", name);
		requestData(HttpRequest.URL_AddSchool, params, REQUEST_CODE_ADDSCHOOL);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			JSONObject jsonObject = (JSONObject) adapter.getItem(position);
			sca.schoolName = jsonObject.optString("name");
			// Reads "name" and "id", the same keys the add branch writes, so an added school can
			// be picked like a fetched one.
			sca.schoolCode = jsonObject.optString("id");
			
			Intent intent = new Intent();
			intent.putExtra("cityName", sca.cityName);
			intent.putExtra("cityCode", sca.cityCode);
			intent.putExtra("areaName", sca.areaName);
			intent.putExtra("areaCode", sca.areaCode);
			intent.putExtra("schoolName", sca.schoolName);
			intent.putExtra("schoolCode", sca.schoolCode);
			
			// RESULT_OK carries all six selections; finish then closes the activity and with it
			// every step fragment.
			getActivity().setResult(Activity.RESULT_OK, intent);
			
			getActivity().finish();
		}
	};

	@Override
	public void onRequestStart(int requestCode) {
		// Picks the message by request code: searching versus adding a school.
		proDialog.setMessage(requestCode == REQUEST_CODE_GETSCHOOL ? "正在获取数据..." : "正在添加学校...");
		proDialog.show();
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_CODE_GETSCHOOL:
			JSONArray jsonArray = data.optJSONArray("list");
			
			int len = jsonArray.length();
			// An empty result shows a message and leaves the previous rows in place.
			if(len < 1) {
				show("未搜索到学校");
				break;
			}
			// The rows found replace the ones shown.
			adapter = new SchoolAdapter(getActivity());
			list.setAdapter(adapter);
			
			for(int i = 0 ; i < len ; i++) {
				adapter.addItem(jsonArray.optJSONObject(i));
			}
			
			break;
		case REQUEST_CODE_ADDSCHOOL:
			// The new row is built locally from the edit text as it reads when the response
			// arrives, with the new school's id from the response data.
			JSONObject jo = new JSONObject();
			try {
				jo.put("id", data.optString("id"));
				jo.put("name", input_edit.getText().toString());
				// Appended after the current rows rather than replacing them.
				adapter.addItem(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
}
