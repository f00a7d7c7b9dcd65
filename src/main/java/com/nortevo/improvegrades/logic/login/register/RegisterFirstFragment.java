/*
 * Runs the first registration step inside RegisterActivity: request a code for a mobile number,
 * then submit the number and code for checking. Clicks go through onClickListener to getAuthCode
 * or next, each calling requestData with its own request code, and the BaseFragment callbacks
 * route replies on that code. A countdown on the code button runs through timeRun and handler. The
 * field time also marks whether a countdown is running: it equals 60 only when none runs, because
 * each path that ends one resets it. A verified code is copied into the host activity, and then
 * the second step replaces this fragment on the back stack.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class RegisterFirstFragment extends BaseFragment {
	private final int REQUEST_CODE_SEND_AUTHCODE = 10;
	private final int REQUEST_CODE_VERIFY_AUTHCODE = 20;
	private Button back_but = null;// 返回按钮
	private EditText authcode_text = null;// 验证码输入框
	private EditText mobile_text = null;// 电话号码输入框
	private Button authCode_but = null;// 验证码按钮
	private Button next_but = null;// 下一步按钮
	/**
	 * Read by onResume and onRequestParseFailed to decide whether the code button may be enabled,
	 * so any code that stops the countdown must set it back to 60.
	 */
	private int time = 60;// 倒计时，60秒

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_retrieve, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initUI runs in onActivityCreated, which comes before onResume, so both buttons are bound
		// here. This also re-enables the next button, which stays disabled after a successful
		// verify, when the user comes back from the next step.
		// The code button stays off while a countdown runs (time is 60 only when none does).
		authCode_but.setEnabled(time == 60);
		next_but.setEnabled(true);
	}

	// 销毁线程
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(timeRun);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}

	/**
	 * msg.what 100 ends the countdown; any other value is the seconds left, 1..59, shown with the
	 * 秒 suffix.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				authCode_but.setEnabled(true);
				authCode_but.setText(getString(R.string.RegisterStr_GetAuthCode));
			} else {
				authCode_but.setText(String.valueOf(msg.what).concat("秒"));
			}
		}
	};

	private Runnable timeRun = new Runnable() {
		// Starting at 60, the first tick shows 59 and the sixtieth reaches 0, which resets time
		// before asking the handler to restore the button.
		public void run() {
			time--;
			if (time > 0) {
				handler.sendEmptyMessage(time);
				handler.postDelayed(this, 1000);
			} else {
				time = 60;
				handler.sendEmptyMessage(100);
			}
		}
	};

	private void initUI() {
		mobile_text = (EditText) getView().findViewById(R.id.Retrieve_Mobile_Edit);
		authcode_text = (EditText) getView().findViewById(R.id.Retrieve_AuthCode_Edit);
		authCode_but = (Button) getView().findViewById(R.id.Retrieve_AuthCode_But);
		authCode_but.setOnClickListener(onClickListener);
		next_but = (Button) getView().findViewById(R.id.Retrieve_But);
		next_but.setOnClickListener(onClickListener);
		// The title back button belongs to the activity and is shared with the later steps, so
		// whichever fragment last bound it receives its clicks.
		back_but = (Button) getActivity().findViewById(R.id.Title_Back_But);
		back_but.setOnClickListener(onClickListener);
	}

	// 请求下一步
	private void next() {
		String mobile = mobile_text.getText().toString().trim();
		String authCode = authcode_text.getText().toString().trim();
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(authCode)) {
			show(getString(R.string.Warning_Register_First));
		} else {
			if (RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
				// Stays disabled until a callback answers, so the check is not submitted twice;
				// onResume enables it again when the user returns.
				next_but.setEnabled(false);
				RequestParams params = new RequestParams();
				params.addBodyParameter("mob", mobile);
				params.addBodyParameter("verify", authCode);
				// The header value is the mobile number, the code and a fixed suffix joined with
				// no separator.
				params.addHeader("authcode", mobile + authCode + "YOUR_AUTH_SALT");
				requestData(HttpRequest.URL_RESETPASSWORDVERIFY, params, REQUEST_CODE_VERIFY_AUTHCODE);
			} else {
				show(R.string.Error_Register_Mobile);
			}
		}
	}

	// 按钮点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Retrieve_AuthCode_But:
				getAuthCode();
				break;
			case R.id.Retrieve_But:
				next();
				break;
			case R.id.Title_Back_But:
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	};

	// 获得验证码
	private void getAuthCode() {
		String mobile = mobile_text.getText().toString().trim();
		// Uses the same eleven-digit rule as next; an empty number fails here too and gets the
		// same error message.
		if (!StringUtils.isEmpty(mobile) && RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", mobile)) {
			// Enabled again by a failure callback or when the countdown ends, not by a successful
			// send.
			authCode_but.setEnabled(false);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mob", mobile);
			requestData(HttpRequest.URL_REGVERIFY, params, REQUEST_CODE_SEND_AUTHCODE);
		} else {
			show(getString(R.string.Error_Register_Mobile));
		}
	}

	@Override
	public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
		super.onRequestParseFailed(requestCode, jsonObj);
		// The request code is not checked, so both buttons come back after any parse failure, the
		// code button only when no countdown runs.
		next_but.setEnabled(true);
		authCode_but.setEnabled(time == 60);
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		// A failed request of either kind leaves the next button usable again.
		next_but.setEnabled(true);
		if (requestCode == REQUEST_CODE_SEND_AUTHCODE) {
			// Stopping the pending tick and resetting time together keep the rule that time is 60
			// only when no countdown runs.
			handler.removeCallbacks(timeRun);
			time = 60;
			authCode_but.setEnabled(true);
			authCode_but.setText(R.string.RegisterStr_GetAuthCode);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SEND_AUTHCODE:// 获得服务器验证码
			show(data.optString("msg"));
			// Shows a plain 60 until the first tick, which handler.post runs at once and which
			// turns it into 59秒.
			authCode_but.setText(String.valueOf(time));
			handler.post(timeRun);
			break;
		case REQUEST_CODE_VERIFY_AUTHCODE:
			RegisterActivity regActivity = (RegisterActivity) getActivity();
			// The host keeps these values for the later steps; they are read from the inputs at
			// the time the reply arrives.
			regActivity.mobile = mobile_text.getText().toString().trim();
			regActivity.authCode = authcode_text.getText().toString().trim();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.Fragmen_Layout, new RegisterSecondlyFragment());
			// The back stack entry lets the back button return to this step, where onResume
			// enables the next button again.
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}
}
