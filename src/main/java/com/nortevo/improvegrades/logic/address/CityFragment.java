/*
 * First selection step: fetches the city list, gives each city a sort letter from the first
 * character of its "enname", and keeps the adapter's data sorted with CityComparator. Typing in
 * the search box or touching the letter index scrolls to the first matching row. Tapping a city
 * stores its name and code on SelectCityActivity and pushes AreaFragment, passing "subid" as its
 * cityId.
 */
package com.nortevo.improvegrades.logic.address;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.address.adapter.CityAdapter;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.widget.LetterIndexView;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择城市Fragment
 */
public class CityFragment extends BaseFragment {

	private EditText input_edit = null;
	private ListView cityList = null;
	private CityAdapter adapter = null;
	private LetterIndexView letterIndex = null;
	private CityComparator comparator = null;
	private FragmentTransaction ft = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_city, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
		// initUI runs first because the response handler fills the adapter it creates.
		getCityDataList();
	}

	private void initUI() {
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText(R.string.SelectCityStr_Title1);
		((Button) getActivity().findViewById(R.id.Title_Back_But)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city list is the first step, so back leaves the whole selection without a
				// result being set here.
				getActivity().finish();
			}
		});

		View v = getView();

		input_edit = (EditText) v.findViewById(R.id.SelectCity_Input_Edit);
		input_edit.addTextChangedListener(textWatcher);

		letterIndex = (LetterIndexView) v.findViewById(R.id.SelectCity_Index);
		letterIndex.setOnTouchListener(onLetterTouchListener);

		adapter = new CityAdapter(getActivity());
		cityList = (ListView) getView().findViewById(R.id.SelectCity_List);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(onItemClickListener);

		comparator = new CityComparator();

		ft = getFragmentManager().beginTransaction();
	}

	/**
	 * 获取城市列表
	 */
	private void getCityDataList() {
		// No parameters; request code 0 is the only request this fragment sends.
		requestData(HttpRequest.URL_GetCity, null, 0);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Scrolls to the first city whose "cnname" contains the typed text anywhere; clearing
			// the box matches row 0, since every string contains the empty one.
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				CityDataMode cdm = (CityDataMode) adapter.getItem(i);
				if (cdm.getJsonObj().optString("cnname").contains(s)) {
					cityList.setSelection(i);
					break;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private LetterIndexView.OnLetterTouchListener onLetterTouchListener = new LetterIndexView.OnLetterTouchListener() {
		@Override
		public void onTouchEvent(View v, String letter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// The data is sorted by letter, so the first match is the top of that letter's
				// group; with no match the list stays where it is.
				if (((CityDataMode) adapter.getItem(i)).getSortLetters().equals(letter)) {
					cityList.setSelection(i);
					break;
				}
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityDataMode cdm = (CityDataMode) adapter.getItem(position);
			SelectCityActivity sca = (SelectCityActivity) getActivity();
			sca.cityName = cdm.getJsonObj().optString("cnname");
			sca.cityCode = cdm.getJsonObj().optString("gbcode");
			AreaFragment af = new AreaFragment();
			// Set before the transaction so AreaFragment can send it once it is created.
			af.cityId = cdm.getJsonObj().optString("subid");
			ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.Fragmen_Layout, af);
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
		JSONArray jsonArray = data.optJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			// For example "beijing" gives "B", while a digit or non-Latin first character falls to
			// "#" and sorts last.
			String upper = jsonObj.optString("enname").substring(0, 1).toUpperCase();

			CityDataMode cdm = new CityDataMode();
			cdm.setJsonObj(jsonObj);
			// 正则表达式，判断首字母是否是英文字母
			if (upper.matches("[A-Z]")) {
				cdm.setSortLetters(upper);
			} else {
				cdm.setSortLetters("#");
			}
			adapter.addItem(cdm);
			// The whole list is re-sorted after each add; the sort is stable, so cities sharing a
			// letter keep the order the server sent.
			Collections.sort(adapter.getData(), comparator);
		}
	}
}
