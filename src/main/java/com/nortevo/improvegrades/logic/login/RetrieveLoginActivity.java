/*
 * Sets a new password after the recovery step. It takes the mobile number and verification code
 * from the intent extras "moblie" and "authcode", checks the two typed passwords, and posts them
 * to URL_RESETPASSWORDSAVE. On success it shows the server's msg, saves the new password in the
 * "login" preferences that LoginActivity reads in onResume, and closes.
 */
package com.nortevo.improvegrades.logic.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.RegexUtil;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class RetrieveLoginActivity extends BaseActivity {
	private EditText password_text = null;
	private EditText verifyPassword_text = null;

	private String moblie = null;
	private String authcode = null;

	private SharedPreferences sp = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_retrieve_login);

		((TextView) findViewById(R.id.Title_Title_Text)).setText("找回密码");
		password_text = (EditText) findViewById(R.id.RetrieveLogin_Password_Eidt);
		verifyPassword_text = (EditText) findViewById(R.id.RetrieveLogin_VerifyPassword_Eidt);

		// No check is made here; whatever the starting intent supplied, including null, is passed
		// to addBodyParameter.
		moblie = getIntent().getStringExtra("moblie");
		authcode = getIntent().getStringExtra("authcode");

		sp = getSharedPreferences("login", MODE_PRIVATE);

	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.Title_Back_But:
			finish();
			break;
		case R.id.RetrieveLogin_But:
			savelogin();
			break;
		}
	}

	private void savelogin() {
		// 判断两次输入的密码是否一样
		String password = password_text.getText().toString().trim();
		String verifyPassword = verifyPassword_text.getText().toString().trim();
		// Checks run in order and only the first failure is shown: an empty field, then a password
		// outside 6 to 16 letters, digits or underscores, then a mismatch between the two fields.
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(verifyPassword)) {
			show("请输入密码！");
		} else if (!RegexUtil.Validate("^[a-zA-Z0-9_]{6,16}$",password)) {
			show(getString(R.string.Error_Register_Password));
		} else if (!verifyPassword.equals(password)) {
			show(getString(R.string.Error_Register_Password2));
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("mob", moblie);
			params.addBodyParameter("verify", authcode);
			params.addBodyParameter("password", password);
			// Uses request code 0; onRequestSuccess below handles any code the same way.
			requestData(HttpRequest.URL_RESETPASSWORDSAVE, params, 0);
		}

	}

	@Override
	public void onRequestStart(int requestCode) {
		proDialog.setMessage("正在修改密码...");
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		show(data.optString("msg"));
		// Reads the field again rather than savelogin's local, so the stored value is whatever is
		// on screen when the response arrives.
		sp.edit().putString("password", password_text.getText().toString().trim()).commit();
		finish();
	}

}
