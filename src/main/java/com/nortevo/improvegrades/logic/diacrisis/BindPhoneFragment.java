/*
 * Binds a mobile number to the user's account in two steps: request a verification code, then
 * submit the number together with the code. Before each step sends the session and user id, it
 * checks that the fields are non-empty and that the number matches the mobile pattern. After a
 * successful code request, timeRun counts down once per second by posting messages to handler, and
 * the code button stays disabled until the countdown ends or the request fails. The back button
 * and a successful bind both swap this fragment for WrongTopicFragment.
 */
package com.nortevo.improvegrades.logic.diacrisis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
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

/**
 * ClassName		BindPhoneFragment
 * 
 * bindPhone		绑定手机号码
 */
public class BindPhoneFragment extends BaseFragment {

	/**
	 * 100 is also the handler message meaning the countdown is over. Countdown messages carry 1 to
	 * 59, so they never collide with it.
	 */
	private final int			REQUEST_CODE_AUTHCODE = 100;
	private final int			REQUEST_CODE_BIND = 200;
	
	private Button				back_but = null;
	private EditText			mobile_edit = null;
	private EditText			authCode_edit = null;
	private Button				authCode_but = null;
	private Button				submit_but = null;
	
	/**
	 * Seconds left on the countdown, reset to 60 before each code request.
	 */
	private int					time = 60;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wrong_problem_bindphone, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending countdown ticks so they do not update the button after the fragment is
			// destroyed.
			handler.removeCallbacks(timeRun);
		}
	}
	
	private void init(){
		((TextView)getActivity().findViewById(R.id.Title_Title_Text)).setText("绑定手机号码");
		
		back_but = (Button)getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
		
		mobile_edit = (EditText) getView().findViewById(R.id.BindPhone_Mobile_Edit);
		authCode_edit = (EditText) getView().findViewById(R.id.BindPhone_AuthCode_Edit);
		authCode_but = (Button) getView().findViewById(R.id.BindPhone_AuthCode_But);
		authCode_but.setOnClickListener(onClickListener);
		submit_but = (Button) getView().findViewById(R.id.BindPhone_But);
		submit_but.setOnClickListener(onClickListener);
	}
	
	private void backWrongTopic(){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// A plain replace with no back-stack entry, so this screen is not kept behind the new one.
		ft.replace(R.id.Fragmen_Layout, new WrongTopicFragment());
		ft.commit();
	}
	
	
	private View.OnClickListener		onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Title_Back_But:
				backWrongTopic();
				break;
				
			case R.id.BindPhone_AuthCode_But:
				getAuthCode();
				break;

			case R.id.BindPhone_But:
				bindPhone();
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * 		绑定手机
	 */
	private void bindPhone(){
		String mobile = mobile_edit.getText().toString().trim();
		String authCode = authCode_edit.getText().toString().trim();
		
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(authCode)) {
			show(R.string.BindMobileStr_Dialog4);
		} else if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("session", tableUser.getSessionId());
			params.addBodyParameter("id", tableUser.getUserId());
			params.addBodyParameter("mob", mobile);
			params.addBodyParameter("verify", authCode);
			requestData(HttpRequest.URL_BindPhone, params, REQUEST_CODE_BIND);
		}
	}
	
	/**
	 * 		获取验证码
	 */
	private void getAuthCode(){
		String mobile = mobile_edit.getText().toString().trim();
		
		if (StringUtils.isEmpty(mobile)) {
			show(R.string.BindMobileStr_Dialog1);
		} else if (!RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			show(R.string.Error_Register_Mobile);
		} else {
			// Disabling the button before the request blocks duplicate sends. It is enabled again
			// by onRequestFailure or when the countdown ends.
			authCode_but.setEnabled(false);
			time = 60;
			RequestParams params = new RequestParams();
			params.addBodyParameter("session", tableUser.getSessionId());
			params.addBodyParameter("id", tableUser.getUserId());
			params.addBodyParameter("mob", mobile);
			requestData(HttpRequest.URL_BindPhoneAuthcode, params, REQUEST_CODE_AUTHCODE);
		}
	}
	
	
	/**
	 * msg.what holds the seconds left, or REQUEST_CODE_AUTHCODE to restore the button.
	 */
	private Handler			handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == REQUEST_CODE_AUTHCODE) {
				authCode_but.setEnabled(true);
				authCode_but.setText(getString(R.string.RegisterStr_GetAuthCode));
			} else {
				authCode_but.setText(String.valueOf(msg.what) + "秒");
			}
		}
	};
	private Runnable		timeRun = new Runnable() {
		
		@Override
		public void run() {
			// After a successful request the button shows "60秒" and the first run happens at once,
			// sending 59 and rescheduling one second later. When time drops from 1 to 0, it sends
			// 100 and stops, so the button unlocks about 59 seconds after the reply.
			time --;
			if (time > 0) {
				handler.sendEmptyMessage(time);
				handler.postDelayed(this, 1000);
			} else {
				handler.sendEmptyMessage(REQUEST_CODE_AUTHCODE);
			}
		}
	};
	
	
	@Override
	public void onRequestStart(int requestCode) {
		if (requestCode == REQUEST_CODE_BIND) {
			// proDialog comes from the base fragment. Its message depends on which request is
			// starting.
			proDialog.setMessage(getString(R.string.BindMobileStr_Dialog_Bind));
		} else {
			proDialog.setMessage(getString(R.string.BindMobileStr_Dialog3));
		}
		proDialog.show();
	}
	
	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		
		if (requestCode == REQUEST_CODE_AUTHCODE) {
			// Clears any scheduled tick and unlocks the button, so the user can ask for a new code
			// at once.
			handler.removeCallbacks(timeRun);
			authCode_but.setEnabled(true);
			authCode_but.setText(R.string.RegisterStr_GetAuthCode);
		}
	}
	
	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		// The server's "msg" text is shown for both requests before the code-specific handling
		// below.
		show(data.optString("msg"));
		
		switch (requestCode) {
		case REQUEST_CODE_AUTHCODE:
			authCode_but.setText(String.valueOf(time) + "秒");
			handler.post(timeRun);
			break;

		case REQUEST_CODE_BIND:
			backWrongTopic();
			break;
			
		default:
			break;
		}
	}
}
