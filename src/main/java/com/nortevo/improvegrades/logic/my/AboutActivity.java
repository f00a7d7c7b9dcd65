/*
 * Shows the installed version name and checks the Umeng update agent when the screen opens. The
 * automatic popup is off at first, so the listener decides what the user sees. Buttons force an
 * update check, open FeedbackActivity, or close the screen.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity {

	private TextView versionsNum = null;
	private TextView versionsUpdateHint = null;

	/**
	 * Stays false until the first update result, so the "already the latest version" toast is
	 * skipped on the check made at startup and shown only on later, button-triggered checks.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style, R.layout.activity_about);
		initUI();
	}

	private void initUI() {
		try {
			((TextView) findViewById(R.id.Title_Title_Text)).setText("关于提分宝");

			versionsNum = (TextView) findViewById(R.id.About_VersionsNum);
			versionsUpdateHint = (TextView) findViewById(R.id.About_VersionsUpdateHint_Text);

			// versionName comes from this app's own package info, and the catch below handles the
			// NameNotFoundException that getPackageInfo declares.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionsNum.setText(String.format("版本号：V%1$s", info.versionName));

			// Checks are allowed on any network, not only Wi-Fi. Popups stay off until an update
			// is found.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(umengUpdateListener);
			UmengUpdateAgent.update(this);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/* 按钮点击事件 */
	public void onClickListener(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.About_Update_But: // 软件更新
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.About_Feedback_But: // 反馈与建议
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.Title_Back_But: // 返回
			finish();
			break;
		}

	}

	private UmengUpdateListener umengUpdateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				// Once an update has been found, any later check, such as the one from the update
				// button, shows the update dialog automatically.
				UmengUpdateAgent.setUpdateAutoPopup(true);
				versionsUpdateHint.setVisibility(View.VISIBLE);
				break;
			case 1: // has no update
				versionsUpdateHint.setVisibility(View.GONE);
				if (isShow)
					show("当前已是最新版本");
				break;
			case 2: // 无网络
				show("无网络");
				break;
			}

			// This is set after every result, including the no-network case, so only the very
			// first reply stays silent.
			isShow = true;
		}
	};
}
