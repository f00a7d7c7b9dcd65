/*
 * Shows the user's profile settings page: the current grade and parent mobile, plus buttons that
 * open grade selection or swap in fragments for binding a mobile, changing the password and
 * changing the nickname. A grade picked in SelectSubjectActivity comes back through
 * onActivityResult, is sent to the server with updateUser, and is then stored on tableUser and
 * shown. Sub-pages replace this fragment in R.id.Fragmen_Layout and are added to the back stack,
 * so their popBackStack returns here. This page's own back button finishes the whole activity.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.logic.address.SelectSubjectActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class ModifyInfoFragment extends BaseFragment {

	/**
	 * Local request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int REQUEST_CODE_GRADE = 10;
	private final int REQUEST_CODE_SCHOOL = 20;

	private Button back_but = null;

	private TextView grade_text = null;
	private TextView patriarchMobile_text = null;
	
	private Button grade_but = null;
	private Button patriarchMobile_but = null;
	private Button passwordBut = null;
	private Button nicknameBut = null;
	
	private FragmentTransaction ft = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_data, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so data is only read when the result is
		// RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_GRADE:
					String gradeName = data.getStringExtra("gradeName");
					String gradeCode = data.getStringExtra("gradeCode");
					// The server gets the grade code, while the local record and label get the
					// display name; the school argument is null for this update.
					updateUser(null, gradeCode);
					tableUser.setGrade(gradeName);
					grade_text.setText(gradeName);
					break;
				case REQUEST_CODE_SCHOOL:
					String school = data.getStringExtra("schoolName");
					// The school name goes in the school slot, with a null grade.
					updateUser(school, null);
					tableUser.setSchool(school);
					break;
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Title_Back_But:
					getActivity().finish();
					break;
				case R.id.MyData_Grade_But:
					// The extra tells SelectSubjectActivity which list to show; its answer returns
					// with REQUEST_CODE_GRADE.
					startActivityForResult(new Intent(getActivity(),SelectSubjectActivity.class).putExtra(SelectSubjectActivity.REQUEST_KEY, SelectSubjectActivity.REQUEST_CODE_GRADE),REQUEST_CODE_GRADE);
					break;
				case R.id.MyData_PatriarchMobile_But:
					replace(new BindMobileFragment());
					break;
				case R.id.MyData_ModifyPassword_But:
					replace(new ModifyPasswordFragment());
					break;
				case R.id.MyData_ModifyNickname_But:
					replace(new ModifyNicknameFragment());
					break;
				default:
					break;
			}
		}
	};

	private void initUI() {
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText(getString(R.string.MyStr_Title2));
		back_but = (Button) getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		View v = getView();
		grade_text = (TextView) v.findViewById(R.id.MyData_GradeName_Text);
		grade_text.setText(StringUtils.isEmpty(tableUser.getGrade()) ? "" : tableUser.getGrade());
		patriarchMobile_text = (TextView) v.findViewById(R.id.MyData_PatriarchMobileName_Text);
		// An empty parent mobile shows a fixed placeholder text instead.
		patriarchMobile_text.setText(StringUtils.isEmpty(tableUser.getParentMob())?"未绑定":tableUser.getParentMob());
		grade_but = (Button) v.findViewById(R.id.MyData_Grade_But);
		grade_but.setOnClickListener(onClickListener);
		patriarchMobile_but = (Button) v.findViewById(R.id.MyData_PatriarchMobile_But);
		patriarchMobile_but.setOnClickListener(onClickListener);
		passwordBut = (Button) v.findViewById(R.id.MyData_ModifyPassword_But);
		passwordBut.setOnClickListener(onClickListener);
		nicknameBut = (Button)v.findViewById(R.id.MyData_ModifyNickname_But);
		nicknameBut.setOnClickListener(onClickListener);
		ft = getFragmentManager().beginTransaction();
	}
	
	/**
	 * Sends both keys named in keys on every call, with the one not being changed passed as null.
	 * Request code 0 is not distinguished in onRequestSuccess.
	 */
	private void updateUser(String schoolCode, String gradeCode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("session",tableUser.getSessionId());
		params.addBodyParameter("id",tableUser.getUserId());
		params.addBodyParameter("uid",tableUser.getUserId());
		params.addBodyParameter("keys","school,grade");
		params.addBodyParameter("school",schoolCode);
		params.addBodyParameter("grade",gradeCode);
		requestData(HttpRequest.URL_USEREXTENSION, params, 0);
	}
	
	private void replace(Fragment fragment){
		// A transaction can only be committed once
		ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.Fragmen_Layout, fragment);
		// Added to the back stack so a sub-page's popBackStack brings this page back.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
	}
}
