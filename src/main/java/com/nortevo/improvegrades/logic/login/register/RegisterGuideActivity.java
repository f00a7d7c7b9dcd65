/*
 * Shows the ID of a newly registered account and lets the user log in with the name and password
 * passed in the starting intent. A click sends a login request. On success the returned user id
 * and session are stored in tableUser, and MainActivity replaces this screen.
 */
package com.nortevo.improvegrades.logic.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.main.MainActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * Description:指引界面
 */
public class RegisterGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_register_guide);
		init();
	}

	/**************************返回键**************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for the back key without calling super, so the default back handling never
		// runs and this screen does not close.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

	/**************************初始化**************************/
	private TextView id = null;
	private String name = null;
	private String password = null;

	private void init() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		password = intent.getStringExtra("password");
		id = (TextView) findViewById(R.id.RegisterGuide_Id);
		id.setText("您的ID：" + intent.getStringExtra("id"));
	}

	/**************************事件**************************/
	public void onClickListener(View v) {
		// idtype is fixed to "0" and the push client id comes from tableUser; request code 0 is
		// the only one this screen sends.
		RequestParams params = new RequestParams();
		params.addBodyParameter("mob", name);
		params.addBodyParameter("password", password);
		params.addBodyParameter("idtype", "0");
		params.addBodyParameter("cid", tableUser.getPushClientId());
		requestData(HttpRequest.URL_LOGIN, params, 0);
	}

	@Override
	public void onRequestStart(int requestCode) {
		proDialog.setMessage(getString(R.string.LoginStr_ProDialog));
		proDialog.show();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		tableUser.setUserId(data.optString("id"));
		tableUser.setSessionId(data.optString("session"));
		// The new screen starts before finish, so this one leaves the stack only once the login
		// has succeeded.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
