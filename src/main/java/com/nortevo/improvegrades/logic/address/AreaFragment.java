/*
 * Second selection step: requests the areas of the city chosen before, sending cityId as "subid",
 * and appends each returned JSON object to the list. Tapping an area stores its "cnname" and
 * "gbcode" on SelectCityActivity and replaces this fragment with SchoolFragment on the back stack.
 */
package com.nortevo.improvegrades.logic.address;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.address.adapter.AreaAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择区域Fragment
 */
public class AreaFragment extends BaseFragment {

	/**
	 * Set by CityFragment before this fragment is added, so it is in place when onActivityCreated
	 * sends the request.
	 */
	protected String cityId = null;

	private ListView list = null;
	private AreaAdapter adapter = null;
	private FragmentTransaction ft = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the school layout; initUI hides its input row and save button.
		return inflater.inflate(R.layout.fragment_select_school, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must come first, since the response handler adds rows to the adapter it creates.
		initUI();
		getAreaListData();
	}

	private void initUI() {
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText(R.string.SelectCityStr_Title2);
		((RelativeLayout) getActivity().findViewById(R.id.SelectSchool_Input_Layout)).setVisibility(View.GONE);
		((Button) getActivity().findViewById(R.id.SelectSchool_Save_But)).setVisibility(View.GONE);
		((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the city list, which CityFragment put on the back stack.
				getFragmentManager().popBackStack();
			}
		});

		adapter = new AreaAdapter(getActivity());
		list = (ListView) getView().findViewById(R.id.SelectSchool_List);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClickListener);

		ft = getFragmentManager().beginTransaction();
	}

	private void getAreaListData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("subid", cityId);
		requestData(HttpRequest.URL_GetArea, params, 0);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SelectCityActivity sca = (SelectCityActivity) getActivity();
			sca.areaName = ((JSONObject) adapter.getItem(position)).optString("cnname");
			sca.areaCode = ((JSONObject) adapter.getItem(position)).optString("gbcode");
			// A fresh transaction per tap, since a committed FragmentTransaction cannot be
			// committed again.
			ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.Fragmen_Layout, new SchoolFragment());
			// Lets SchoolFragment's back button pop back to this list.
			ft.addToBackStack(null);
			ft.commit();
		}
	};

	@Override
	public void onRequestStart(int requestCode) {
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		// Rows are appended to whatever the adapter already holds.
		JSONArray jsonArray = data.optJSONArray("list");
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			adapter.addItem(jsonArray.optJSONObject(i));
		}
	}
}
