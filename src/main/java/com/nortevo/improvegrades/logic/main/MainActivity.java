/*
 * Hosts the app's four-tab main screen, where a FragmentTabHost holds the home, tutoring,
 * self-study and personal fragments and a bottom RadioGroup switches between them by tag. On
 * creation it starts the push agent, builds the tabs and, if the user is logged in, requests that
 * user's profile with request code 0. onRequestSuccess then copies the returned fields into
 * tableUser. The back key needs two presses within two seconds before the activity finishes and
 * the process is killed.
 */
package com.nortevo.improvegrades.logic.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.login.LoginActivity;
import com.nortevo.improvegrades.logic.my.MyFragment;
import com.nortevo.improvegrades.logic.selfstudy.SelfStudyFragment;
import com.nortevo.improvegrades.logic.tutorship.TutorshipFragment;
import com.nortevo.improvegrades.network.HttpRequest;
import com.nortevo.improvegrades.tools.AppUtils;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private RadioGroup radioGroup = null;
	private FragmentTabHost mTabHost = null;

	/**
	 * Time in milliseconds of the back press that last showed the exit hint; 0 means no press has
	 * happened yet.
	 */
	private long exit_time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setConcealTitle();
		setContentView(R.layout.activity_main);

		initUmeng();
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// For example, a first press at t=10000 stores 10000. A second press at 11500 (1500 ms
			// later) exits, while one at 12500 only shows the hint again and restarts the
			// two-second window.
			if (exit_time <= 0 || System.currentTimeMillis() - exit_time >= 2000) {
				show("请再按一次退出");
				exit_time = System.currentTimeMillis();
				// Returning false without calling super stops the first press from closing the
				// activity.
				return false;
			} else {
				this.finish();

				// 关闭进程
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; each tab's fragment is placed in the tabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// 首页
		mTabHost.addTab(mTabHost.newTabSpec("HomePage").setIndicator("HomePage"), HomePageFragment.class, null);

		// 辅导
		mTabHost.addTab(mTabHost.newTabSpec("Coach").setIndicator("Coach"), TutorshipFragment.class, null);

		// 自学
		mTabHost.addTab(mTabHost.newTabSpec("SelfStudy").setIndicator("SelfStudy"), SelfStudyFragment.class, null);

		// 我
		mTabHost.addTab(mTabHost.newTabSpec("My").setIndicator("My"), MyFragment.class, null);

		radioGroup = (RadioGroup) findViewById(R.id.MainTab_Bottom_Layout);
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

		getUserInfo();

	}

	private void initUmeng() {
		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).enable();
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.MainTab_HomePage_But:
				mTabHost.setCurrentTabByTag("HomePage");
				break;
			case R.id.MainTab_SelfStudy_But:
				mTabHost.setCurrentTabByTag("SelfStudy");
				break;
			case R.id.MainTab_Coach_But:
				mTabHost.setCurrentTabByTag("Coach");
				break;
			case R.id.MainTab_My_But:
				// If the user taps the personal tab while logged out, this opens LoginActivity and
				// finishes the main screen instead of switching tabs.
				if (tableUser.isLogin()) {
					mTabHost.setCurrentTabByTag("My");
				} else {
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				}
				break;
			}
		}
	};

	private void getUserInfo() {
		// Without a login there is no id or session to send, so no profile request is made.
		if (!tableUser.isLogin())
			return;

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", tableUser.getUserId());
		params.addBodyParameter("session", tableUser.getSessionId());
		params.addBodyParameter("action", "byid");
		params.addBodyParameter("uid", tableUser.getUserId());
		// onRequestSuccess does not check request code 0, so it treats any successful reply as the
		// profile.
		requestData(HttpRequest.URL_USERLIST, params, 0);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		tableUser.initUser();
		tableUser.setNickName(data.optString("nickname")); // 昵称
		// For a JSON null, optString returns the text "null", and replace turns that into an empty
		// string. It also removes that substring wherever else it appears in the value.
		tableUser.setPortraitUrl(data.optString("icon").replace("null", "")); // 头像
		tableUser.setEmail(data.optString("email")); // 邮箱
		tableUser.setMobile(data.optString("mob")); // 电话
		tableUser.setSchool(data.optString("school")); // 学校
		tableUser.setArea(data.optString("address")); // 地址
		tableUser.setGrade(data.optString("gradeCN")); // 年级
		tableUser.setPushClientId(AppUtils.getUmengToke(this)); // 友盟推送ID
		tableUser.setParentMob(data.optString("parent_mob").replace("null", "")); // 家长电话
		// The password is read back from the local "login" preferences, not taken from the server
		// reply.
		tableUser.setPassword(getSharedPreferences("login", MODE_PRIVATE).getString("password", ""));

		String sex = null;
		// If sex is missing it defaults to 0, and any code other than 0, 1 or 2 leaves sex null.
		switch (data.optInt("sex", 0)) {
		case 0:
			sex = "未知";
			break;
		case 1:
			sex = "男";
			break;
		case 2:
			sex = "女";
			break;
		}
		tableUser.setSex(sex);
	}
}
