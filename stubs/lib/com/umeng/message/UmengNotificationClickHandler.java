// Stand-in for Umeng push (com.umeng.message.UmengNotificationClickHandler).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** 通知点击处理 */
public class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
