// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): records nothing.
package com.umeng.analytics;

import android.content.Context;

/** 统计：什么也不做 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
