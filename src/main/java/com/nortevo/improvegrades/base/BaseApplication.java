/*
 * Keeps the shared list of open BaseActivity instances so closeAllActivity can finish them
 * together, adds a launcher shortcut to StartActivity at startup, and routes push-notification
 * clicks. A click's custom JSON payload picks the screen. Type 1 opens coach details with id,
 * title and uid extras, and type 3 opens feedback replies with an id extra. Any other type,
 * including a missing one that optInt reads as 0, opens nothing.
 */
package com.nortevo.improvegrades.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nortevo.improvegrades.R;
import com.nortevo.improvegrades.logic.main.StartActivity;
import com.nortevo.improvegrades.logic.my.FeedbackRepliesActivity;
import com.nortevo.improvegrades.logic.selfstudy.CoachDetailsActivity;
import com.nortevo.improvegrades.tools.AppUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 包含应用范围内的所有Activity 一键退出程序需要 */

public class BaseApplication extends Application {

	// 友盟推送
	public PushAgent mPushAgent = null;

	/**
	 * Holds each BaseActivity from its init() until its finish() or onDestroy(). Created in onCreate.
	 */
	public ArrayList<Activity> list = null;

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		initUMeng();
	}

	private void init() {
		if (list == null) {
			list = new ArrayList<Activity>();
		}

		AppUtils.createShortCut(this, R.drawable.reg_logo, R.string.app_name,
				StartActivity.class);
	}

	private void initUMeng() {
		mPushAgent = PushAgent.getInstance(this);

		// 此处使用的是自定义的 handler
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		mPushAgent.setMessageHandler(umengMessageHandler);

	}

	/**
	 * 友盟信息推送类
	 */

	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
			super.dealWithCustomAction(context, msg);
			Intent in = null;
			JSONObject object;
			try {
				// A payload that is not valid JSON throws JSONException, which is printed, and
				// nothing opens; for example {"type":3,"id":"42"} opens feedback replies with
				// extra id "42".
				object = new JSONObject(msg.custom);
				switch (object.optInt("type")) {
				case 1:
					// 自习室的教练详情
					in = new Intent(getApplicationContext(),
							CoachDetailsActivity.class);
					in.putExtra("eduId", object.optString("id"));
					in.putExtra("title", object.optString("title"));
					in.putExtra("uid", object.optString("uid"));
					break;
				case 3:
					// 问题反馈的详情
					in = new Intent(getApplicationContext(),
							FeedbackRepliesActivity.class);
					in.putExtra("id", object.optString("id"));
					break;

				default:
					break;
				}
				if (in != null) {
					// Starting an activity from the application context rather than from an
					// Activity requires FLAG_ACTIVITY_NEW_TASK.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	private UmengMessageHandler umengMessageHandler = new UmengMessageHandler() {

		@Override
		public void dealWithCustomMessage(final Context context, final UMessage msg) {
			super.dealWithCustomMessage(context, msg);
		}
	};

	/**
	 * 一键关闭全部打开过的activity
	 */
	public void closeAllActivity() {
		// Iterates a copy because finish() on a BaseActivity removes it from list, and changing
		// list while iterating it directly would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(list)) {
			activity.finish();
		}
	}

}
