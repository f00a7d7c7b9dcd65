/*
 * Lets the user bind a parent's mobile number in two server steps: request a verification code for
 * a number, then submit the number with that code. Both requests go through the base class's
 * requestData with a request code that onRequestStart, onRequestSuccess and onRequestFailure
 * switch on. After the code request succeeds, a Runnable on the fragment's Handler counts down and
 * re-enables the code button at the end; onDestroy cancels it. A successful bind stores the number
 * on tableUser and pops back to the previous fragment.
 */
package com.nortevo.improvegrades.logic.my.myinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class BindMobileFragment extends BaseFragment {

	/**
	 * Also serves as the Handler message that ends the countdown. Countdown messages carry the
	 * seconds left, at most 59, so they never equal 100.
	 */
	private final int REQUEST_CODE_AUTHCODE = 100;
	private final int REQUEST_CODE_BIND = 200;

	private Button back_but = null;

	private EditText mobile_edit = null;
	private EditText authCode_edit = null;
	private Button authCode_but = null;
	private Button submit_but = null;
	
	/**
	 * Seconds left in the countdown; reset to 60 on each code request and decremented by timeRun.
	 */
	private int time = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_retrieve, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.Title_Back_But:
					getFragmentManager().popBackStack();
					break;
				case R.id.Retrieve_AuthCode_But:
					getAuthCode();
					break;
				case R.id.Retrieve_But:
					bindPhone();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending timeRun posts so the countdown stops rescheduling itself once the
		// fragment is destroyed.
		if(handler != null){
			handler.removeCallbacks(timeRun);
		}
	}
	
	private void initUI(){
		((TextView) getActivity().findViewById(R.id.Title_Title_Text)).setText("绑定家长手机号码");
		back_but = (Button) getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		mobile_edit = (EditText) getView().findViewById(R.id.Retrieve_Mobile_Edit);
		authCode_edit = (EditText) getView().findViewById(R.id.Retrieve_AuthCode_Edit);
		authCode_but = (Button) getView().findViewById(R.id.Retrieve_AuthCode_But);
		authCode_but.setOnClickListener(onClickListener);
		submit_but = (Button) getView().findViewById(R.id.Retrieve_But);
		submit_but.setOnClickListener(onClickListener);
	}
	
	private void bindPhone() {
		String mobile = mobile_edit.getText().toString().trim();
		String authCode = authCode_edit.getText().toString().trim();
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(authCode)) {
			show(R.string.BindMobileStr_Dialog4);
		} else {
			// Accepts 11 digits: a three-digit prefix from the listed ranges followed by eight
			// digits, for example 13912345678.
			if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile))
				show(R.string.Error_Register_Mobile);
			else {
				RequestParams params = new RequestParams();
				params.addBodyParameter("session",tableUser.getSessionId());
				params.addBodyParameter("id",tableUser.getUserId());
				params.addBodyParameter("mob",mobile);
				params.addBodyParameter("verify", authCode);
				requestData(HttpRequest.URL_CHANGEMOBVERIFY, params, REQUEST_CODE_BIND);
			}
		}
	}

	private void getAuthCode() {
		String mobile = mobile_edit.getText().toString().trim();
		if (StringUtils.isEmpty(mobile)) {
			show(R.string.BindMobileStr_Dialog1);
		} else if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
		} else {
			// Disabled before sending, so repeated taps cannot start a second request; it is
			// enabled again on failure or when the countdown ends.
			authCode_but.setEnabled(false);
			time = 60;
			RequestParams params = new RequestParams();
			params.addBodyParameter("session",tableUser.getSessionId());
			params.addBodyParameter("id",tableUser.getUserId());
			params.addBodyParameter("mob",mobile);
			params.addBodyParameter("password",tableUser.getPassword());
			// Signature header: encoded mobile + password + shared salt
			params.addHeader("authcode",HttpRequest.paramsEncode(mobile + tableUser.getPassword() + "YOUR_AUTHCODE_SALT"));
			requestData(HttpRequest.URL_CHANGEMOB, params, REQUEST_CODE_AUTHCODE);
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		// Any request code other than REQUEST_CODE_BIND gets the code-request message.
		proDialog.setMessage(getString(requestCode == REQUEST_CODE_BIND ? R.string.BindMobileStr_Dialog_Bind : R.string.BindMobileStr_Dialog3));
		proDialog.show();
	}
	
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		if (requestCode == REQUEST_CODE_AUTHCODE) {
			// The countdown only starts on success, so on failure this just makes sure nothing is
			// scheduled and restores the button.
			handler.removeCallbacks(timeRun);
			authCode_but.setEnabled(true);
			authCode_but.setText(R.string.RegisterStr_GetAuthCode);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		show(data.optString("msg"));
		switch (requestCode) {
			case REQUEST_CODE_AUTHCODE:
				authCode_but.setText(String.valueOf(time).concat("秒"));
				// post runs timeRun at once, so the label moves from 60 to 59 straight away and
				// then drops by one each second.
				handler.post(timeRun);
				break;
			case REQUEST_CODE_BIND:
				tableUser.setParentMob(mobile_edit.getText().toString());
				getFragmentManager().popBackStack();
				break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// REQUEST_CODE_AUTHCODE ends the countdown and restores the button. Any other message
			// value is the seconds left, shown followed by a fixed suffix.
			if (msg.what == REQUEST_CODE_AUTHCODE) {
				authCode_but.setEnabled(true);
				authCode_but.setText(getString(R.string.RegisterStr_GetAuthCode));
			} else
				authCode_but.setText(String.valueOf(msg.what).concat("秒"));
		}
	};

	// Counts down once per second; posts REQUEST_CODE_AUTHCODE when finished to re-enable the button
	private Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			// Example: with time at 2, this sends 1 and reschedules. The next run reaches 0 and
			// sends 100 instead, so the button is re-enabled about one second after showing 1.
			if (--time > 0) {
				handler.sendEmptyMessage(time);
				handler.postDelayed(this, 1000);
			} else
				handler.sendEmptyMessage(REQUEST_CODE_AUTHCODE);
		}
	};
}
