/*
 * Shows the user's task list, each task with a button whose enabled state and label come from a
 * server status query. onCreate only binds the buttons. getUserStatus runs from onResume and posts
 * the user id, and onRequestSuccess fills every button from the reply, so finishing a task
 * elsewhere and coming back refreshes the screen. Taps go through onClickListener by view id: some
 * open a web page or another screen, some just close this one, and the starter-pack button posts a
 * claim request. The two request codes tell the replies apart in onRequestSuccess.
 */
package com.nortevo.improvegrades.logic.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.base.BaseActivity;
import com.nortevo.improvegrades.logic.my.myinfo.MyDataActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachWebActivity;
import com.nortevo.improvegrades.network.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class MyTaskActivity extends BaseActivity {

	private Button sign_but = null; // 签到按钮
	private Button fiveDailySign_but = null; // 连续签到按钮
	private Button exercise_but = null; // 每日练习按钮
	private Button backPoetry_but = null; // 背古诗按钮
	private Button backWord_but = null; // 背单词按钮
	private Button shareApp_but = null; // 分享app按钮
	private Button successRegisterCode_but = null; // 成功注册邀请码按钮
	private Button inputInvitationCode_But = null; // 输入邀请码按钮
	private Button uploadPhotos_but = null; // 上传照片按钮
	private Button boundPhone_but = null; // 绑定手机按钮
	private Button beginners_but = null; // 新手礼包按钮

	/**
	 * Request codes passed to requestData and handed back to onRequestSuccess; they must differ so
	 * the status reply and the claim reply are not mixed up.
	 */
	private final static int REQUESTCODE_USERSTATUS = 0xa; // 用户状态
	private final static int REQUESTCODE_NEWGIFTS = 0xb; // 领取新手礼包

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleViewAndLayout(R.layout.title_bg_style,
				R.layout.activity_my_task);

		((TextView) findViewById(R.id.Title_Title_Text)).setText("我的任务");
		sign_but = (Button) findViewById(R.id.MyTask_Sign_But);
		fiveDailySign_but = (Button) findViewById(R.id.MyTask_5dailySign_But);
		exercise_but = (Button) findViewById(R.id.MyTask_Exercise_But);
		backPoetry_but = (Button) findViewById(R.id.MyTask_BackPoetry_But);
		backWord_but = (Button) findViewById(R.id.MyTask_BackWord_But);
		shareApp_but = (Button) findViewById(R.id.MyTask_ShareApp_But);
		successRegisterCode_but = (Button) findViewById(R.id.MyTask_SuccessRegisterCode_But);
		inputInvitationCode_But = (Button) findViewById(R.id.MyTask_InputInvitationCode_But);
		uploadPhotos_but = (Button) findViewById(R.id.MyTask_UploadPhotos_But);
		boundPhone_but = (Button) findViewById(R.id.MyTask_BoundPhone_But);
		beginners_but = (Button) findViewById(R.id.MyTask_Package_But);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the foreground, not only after onCreate, so statuses changed in
		// screens opened from here show when the user comes back.
		getUserStatus();
	}

	public void onClickListener(View v) {

		// Cases are view ids; buttons with no case here, such as the continuous sign-in and
		// successful-invite ones, do nothing when tapped.
		switch (v.getId()) {
		case R.id.MyTask_Sign_But: {
			// Sign-in opens nothing from here; tapping it just closes this screen, as the
			// upload-photos case does too.
			finish();
		}
			break;
		case R.id.MyTask_Exercise_But: {
			Intent intent = new Intent(this, CoachWebActivity.class);
			intent.putExtra("title", "每日任务");
			// The user id is appended as the uid query parameter; this page gets a title, while
			// the two recitation pages below ask CoachWebActivity for full screen instead.
			intent.putExtra("url",
					"http://m.learnsite.example/tfb/study.php?uid="
							+ tableUser.getUserId());
			startActivity(intent);
		}
			break;
		case R.id.MyTask_BackPoetry_But: {
			Intent backPoetryIntent = new Intent(this, CoachWebActivity.class);
			backPoetryIntent.putExtra("fullScreen", true);// 全屏
			backPoetryIntent
					.putExtra(
							"url",
							"http://act.learnsite.example/index.php/act/recitation?agent=app&uid="
									+ tableUser.getUserId());
			startActivity(backPoetryIntent);
		}
			break;
		case R.id.MyTask_BackWord_But: {
			Intent backWordIntent = new Intent(this, CoachWebActivity.class);
			backWordIntent.putExtra("fullScreen", true);// 全屏
			backWordIntent.putExtra("url",
					"http://en.learnsite.example/unit/index_unit.jsp?uid="
							+ tableUser.getUserId());
			startActivity(backWordIntent);
		}
			break;
		case R.id.MyTask_ShareApp_But: {
			// This screen is closed after launching, so backing out of the invite screen does not
			// return here.
			startActivity(new Intent(this, InviteStudentsActivity.class));
			finish();
		}
			break;
		case R.id.MyTask_InputInvitationCode_But: {
			// Unlike sharing and phone binding, this keeps the task screen open, so onResume
			// refreshes the statuses on return.
			startActivity(new Intent(this, InviteCodeActivity.class));
		}
			break;
		case R.id.MyTask_Package_But: {
			// Only sends the claim; the button is disabled once the reply succeeds.
			getNewGifts();
		}
			break;
		case R.id.MyTask_UploadPhotos_But: {
			finish();
		}
			break;
		case R.id.MyTask_BoundPhone_But: {
			startActivity(new Intent(this, MyDataActivity.class));
			finish();
		}
			break;
		case R.id.Title_Back_But: {
			finish();
		}
			break;
		}
	}

	// 获取用户状态
	private void getUserStatus() {
		RequestParams params = new RequestParams();
		// The reply arrives later in onRequestSuccess, where the first entry of its list array
		// drives all eleven buttons.
		params.addBodyParameter("uid", tableUser.getUserId());
		requestData(HttpRequest.URL_QueryUserStatus, params,
				REQUESTCODE_USERSTATUS);
	}

	// 获取新手礼包
	private void getNewGifts() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", tableUser.getUserId());
		params.addBodyParameter("type", "19");
		requestData(HttpRequest.URL_Beginners, params, REQUESTCODE_NEWGIFTS);
	}

	@Override
	public void onRequestSuccess(int requestCode, JSONObject data) {
		super.onRequestSuccess(requestCode, data);

		switch (requestCode) {
		case REQUESTCODE_USERSTATUS: {
			// Only the first element of the list array is read; each status field is 0 for not
			// done and any other value for done.
			JSONObject jsonObject = data.optJSONArray("list").optJSONObject(0);
			// 签到
			sign_but.setEnabled((jsonObject.optInt("signStatus")==0));
			sign_but.setText(jsonObject.optInt("signStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 连续签到
			fiveDailySign_but.setEnabled((jsonObject.optInt("contSignStatus")==0));
			fiveDailySign_but.setText(jsonObject.optInt("contSignStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 每日任务
			exercise_but.setEnabled((jsonObject.optInt("taskStatus")==0));
			exercise_but.setText(jsonObject.optInt("taskStatus") == 0 ? "去完成"
					: "已完成");
			// 背古诗
			backPoetry_but.setEnabled((jsonObject.optInt("repoemStatus")==0));
			backPoetry_but.setText(jsonObject.optInt("repoemStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 背单词
			backWord_but.setEnabled((jsonObject.optInt("rewordStatus")==0));
			backWord_but.setText(jsonObject.optInt("rewordStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 分享APP
			shareApp_but.setEnabled((jsonObject.optInt("shareAppStatus")==0));
			shareApp_but.setText(jsonObject.optInt("shareAppStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 成功注册邀请码
			successRegisterCode_but.setEnabled((jsonObject.optInt("inviteStatus")==0));
			successRegisterCode_but.setText(jsonObject.optInt("inviteStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 输入邀请码
			inputInvitationCode_But.setEnabled((jsonObject.optInt("inviteCodeStatus")==0));
			inputInvitationCode_But.setText(jsonObject.optInt("inviteCodeStatus", 0) == 0 ? "去完成"
					: "已完成");
			// 上传头像
			uploadPhotos_but.setEnabled((jsonObject.optInt("headStatus")==0));
			uploadPhotos_but.setText(jsonObject.optInt("headStatus") == 0 ? "去完成"
					: "已完成");
			// 绑定手机号码
			boundPhone_but.setEnabled((jsonObject.optInt("parentStatus")==0));
			boundPhone_but.setText(jsonObject.optInt("parentStatus") == 0 ? "去完成"
					: "已完成");
			// 新手礼包
			beginners_but.setEnabled((jsonObject.optInt("nopackStatus",0)==0));
			beginners_but.setText(jsonObject.optInt("nopackStatus", 0) == 0 ? "去领取"
					: "已领取");
		}
			break;
		case REQUESTCODE_NEWGIFTS: {
			// Only the enabled state changes here; the label stays 去领取 until the next status query
			// on resume.
			beginners_but.setEnabled(false);
		}
			break;
		}
	}
}
