// Stand-in for Umeng push (com.umeng.message.PushAgent): keeps the handlers and a device token;
// clickNotification/receiveMessage are called by a test to deliver a push.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/** 推送（每个进程一个） */
public class PushAgent {

	private static PushAgent instance = null;

	private Context context = null;
	private String registrationId = UUID.randomUUID().toString().replace("-", "");
	private UmengNotificationClickHandler clickHandler = null;
	private UmengMessageHandler messageHandler = null;

	/** The context is taken again on every call: under a test host each test has a new Application. */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	/** 设备令牌 */
	public String getRegistrationId() {
		return registrationId;
	}

	/** 测试用：用户点了一条通知 */
	public void clickNotification(UMessage msg) {
		if (clickHandler != null) {
			clickHandler.dealWithCustomAction(context, msg);
		}
	}

	/** 测试用：到达一条自定义消息 */
	public void receiveMessage(UMessage msg) {
		if (messageHandler != null) {
			messageHandler.dealWithCustomMessage(context, msg);
		}
	}
}
