/*
 * Runs the first step of password recovery: the user enters a mobile number, asks the server for a
 * code, then sends the number and code for checking. getAuthCode and next validate the input and
 * call requestData with a request code, and the BaseActivity callbacks route each reply on that
 * code. A 60-second countdown on the code button runs through timeRun posting to handler, which
 * sets the button's text and enabled state. onDestroy and a failed send stop that countdown. Once
 * the number is verified, the screen passes the number and code to RetrieveLoginActivity and
 * closes.
 */
package com.nortevo.improvegrades.logic.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * Description:忘记密码第一步，验证手机号码和手机验证码
 * 
 */
public class RetrievePasswordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_retrieve);
		initUI();
	}

	// 销毁线程
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(timeRun);
		}
	}

	private EditText phone_text = null;
	private EditText authcode_text = null;
	private Button authcode_but = null;// 验证码按钮

	/**
	 * Seconds left in the countdown; getAuthCode sets it back to 60 before each send, and timeRun
	 * lowers it by one on each tick.
	 */
	private int time = 60;
	private final int REQUEST_CODE_AUTHCODE = 100;
	private final int REQUEST_CODE_VERIFY = 200;

	/**
	 * Created with the activity on the main thread, so messages are handled where the button may
	 * be touched. msg.what 100 means the countdown ended; any other value is the seconds left,
	 * which stays in 1..59 and so never equals 100.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				authcode_but.setEnabled(true);
				authcode_but.setText(getString(R.string.RegisterStr_GetAuthCode));
			} else {
				authcode_but.setText(String.valueOf(msg.what).concat("秒"));
			}
		}
	};

	private Runnable timeRun = new Runnable() {
		// Each tick lowers time and schedules itself one second later while time is above zero.
		// Starting at 60, the first run shows 59秒, and the run that reaches 0 sends 100 and stops
		// posting.
		public void run() {
			time--;
			if (time > 0) {
				handler.sendEmptyMessage(time);
				handler.postDelayed(this, 1000);
			} else {
				handler.sendEmptyMessage(100);
			}
		}
	};

	private void initUI() {
		((TextView) findViewById(R.id.Title_Title_Text)).setText("忘记密码");
		phone_text = (EditText) findViewById(R.id.Retrieve_Mobile_Edit);
		authcode_text = (EditText) findViewById(R.id.Retrieve_AuthCode_Edit);
		authcode_but = (Button) findViewById(R.id.Retrieve_AuthCode_But);
	}

	// 按钮监听
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Retrieve_AuthCode_But:
			getAuthCode();
			break;
		case R.id.Retrieve_But:
			next();
			break;
		case R.id.Title_Back_But:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		// Only the dialog text depends on the request code; the dialog is shown for every request.
		switch (requestCode) {
		case REQUEST_CODE_AUTHCODE:
			proDialog.setMessage("正在发送验证码...");
			break;
		case REQUEST_CODE_VERIFY:
			proDialog.setMessage("正在验证手机号...");
			break;
		default:
			break;
		}
		proDialog.show();
	}

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		if (requestCode == REQUEST_CODE_AUTHCODE) {
			// Only a failed code send resets the button; cancelling the pending tick keeps the
			// countdown from overwriting the restored text.
			handler.removeCallbacks(timeRun);
			authcode_but.setEnabled(true);
			authcode_but.setText(R.string.RegisterStr_GetAuthCode);
		}
	}

	@Override
	public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
		super.onRequestParseFailed(requestCode, jsonObj);
		if (requestCode == REQUEST_CODE_AUTHCODE) {
			authcode_but.setEnabled(true);
		}
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);
		switch (requestCode) {
		case REQUEST_CODE_AUTHCODE:// 获得服务器验证码
			show(data.optString("msg"));
			// Shows 60秒 until the first tick, which handler.post runs at once and which turns it
			// into 59秒.
			authcode_but.setText(String.valueOf(time).concat("秒"));
			handler.post(timeRun);
			break;
		case REQUEST_CODE_VERIFY:// 手机号码验证成功
			Intent intent = new Intent(this, RetrieveLoginActivity.class);
			// The receiving screen must read these same keys, "authcode" and "moblie".
			intent.putExtra("authcode", authcode_text.getText().toString().trim());
			intent.putExtra("moblie", phone_text.getText().toString().trim());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	// 获得验证码
	private void getAuthCode() {
		String phone = phone_text.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			show("请输入手机号");
		} else {
			// The number must be eleven digits starting with one of the listed prefixes:
			// 13812345678 passes (13, then 8, then eight digits), while 12345678901 does not.
			if (RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", phone)) {
				// Disabled before the request so that repeated taps do not send again; the failure
				// callback and the end of the countdown turn it back on.
				authcode_but.setEnabled(false);
				time = 60;
				RequestParams params = new RequestParams();
				params.addBodyParameter("mob", phone);
				requestData(HttpRequest.URL_RESETPASSWORD, params, REQUEST_CODE_AUTHCODE);
			} else {
				show(getString(R.string.Error_Register_Mobile));
			}
		}
	}

	// 请求下一步
	private void next() {
		String phone = phone_text.getText().toString().trim();
		String authcode = authcode_text.getText().toString().trim();
		if (StringUtils.isEmpty(phone) || StringUtils.isEmpty(authcode)) {
			show("请输入手机号、验证码");
		} else {
			if (RegexUtil.Validate("^((13[0-9])|(14[5,7])|(16[5,8])|(17[0-9])|(15[0-9])|(18[0-9]))\\d{8}$", phone)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("mob", phone);
				params.addBodyParameter("verify", authcode);
				requestData(HttpRequest.URL_RESETPASSWORDVERIFY, params, REQUEST_CODE_VERIFY);
			} else {
				show(getString(R.string.Error_Register_Mobile));
			}
		}
	}
}
