/*
 * Splash screen that decides where to go two seconds after each resume. On first run it opens the
 * guide pages. If a third-party login id is stored, or there is no kept login, it opens
 * MainActivity. If an earlier login was kept, it sends an auto-login request instead. The timer
 * thread only reads preferences and posts messages, and the handler starts the next activity and
 * finishes the splash. The auto-login reply arrives in the request callbacks: success stores id
 * and session and goes on to MainActivity, while failure or a parse error opens LoginActivity.
 */
package com.nortevo.improvegrades.logic.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.tencent.weibo.sdk.android.component.sso.tools.MD5Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	private SharedPreferences sp = null;
	private SharedPreferences otherLogin = null;
	private Timer timer = null;

	/**
	 * Activities are started from this handler rather than from the timer thread. Message 0 leads
	 * to the guide pages and message 1 to MainActivity, and every message finishes the splash.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 指导页面
				startActivity(new Intent(StartActivity.this, GuidePagesActivity.class));
				break;

			case 1: // 首页
				startActivity(new Intent(StartActivity.this, MainActivity.class));
				break;
			}

			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_start);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer is made on each resume because a java.util.Timer cannot schedule tasks after
		// it has been cancelled in onPause.
		timer = new Timer();
		timer.schedule(new StartRun(), 2000); // 2秒后执行跳转
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the splash cancels the jump; the next resume schedules it again.
		timer.cancel();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// "login" holds the saved phone number, password, isLogin flag and guide flag.
		// "OtherLogin" holds the id and session from another login path.
		sp = getSharedPreferences("login", MODE_PRIVATE);
		otherLogin = getSharedPreferences("OtherLogin", MODE_PRIVATE);
	}

	/**
	 * 自动登陆
	 */
	private void autoLogin() {

		String password = sp.getString("password", null);

		RequestParams params = new RequestParams();
		params.addBodyParameter("mob", sp.getString("name", null));
		// The stored password is sent as its MD5 digest, and a missing password is sent as null.
		params.addBodyParameter("password", password != null ? MD5Tools.getMD5String(password.getBytes()) : null);
		params.addBodyParameter("idtype", "0");
		params.addBodyParameter("cid", tableUser.getPushClientId());
		// Request code 0 is not checked by any of the callbacks below.
		requestData(HttpRequest.URL_LOGIN, params, 0);
	}

	/*
	 * 跳转到登录界面
	 */
	private void gotoLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	private class StartRun extends TimerTask {

		@Override
		public void run() {

			// The guide flag defaults to true, so a fresh install always sees the guide pages
			// first.
			if (sp.getBoolean(GuidePagesActivity.GuidePages, true)) {
				handler.sendEmptyMessage(0); // 跳转指导页面
			} else {

				// A stored third-party id takes priority over a saved phone login, and its id and
				// session are used without contacting the server.
				if (!StringUtils.isEmpty(otherLogin.getString("id", null))) {
					tableUser.setUserId(otherLogin.getString("id", null));
					tableUser.setSessionId(otherLogin.getString("session", null));
					handler.sendEmptyMessage(1);
				} else if (sp.getBoolean("isLogin", false)) {
					// 如果之前有登陆成功保持过。则自动登陆
					autoLogin();
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	@Override
	public void onRequestFailure(int requestCode) {
		super.onRequestFailure(requestCode);
		gotoLogin();
	}

	@Override
	public void onRequestParseFailed(int requestCode, JSONObject jsonObj) {
		super.onRequestParseFailed(requestCode, jsonObj);
		gotoLogin();
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		// The session returned by the login is kept in tableUser before the move to MainActivity.
		tableUser.setUserId(data.optString("id"));
		tableUser.setSessionId(data.optString("session"));
		handler.sendEmptyMessage(1);
	}
}
