/*
 * Reads app and device facts and creates a launcher shortcut. Every method is static and stateless
 * and needs only a Context. getChannel falls back to "default" when the manifest value is missing
 * or cannot be read.
 */
package com.nortevo.improvegrades.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.umeng.message.PushAgent;

/**
 * 应用信息：快捷方式、渠道、设备号、推送令牌
 */
public class AppUtils {

	/** 没有配置 UMENG_CHANNEL 时的渠道 */
	private static final String DEFAULT_CHANNEL = "default";

	/** 通过桌面的 INSTALL_SHORTCUT 广播创建快捷方式，已存在的不重复创建 */
	public static void createShortCut(Context context, int iconRes, int nameRes, Class<?> cls) {
		// The launch intent uses MAIN and LAUNCHER so the shortcut opens cls the same way the app
		// icon does.
		Intent launch = new Intent(context, cls);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// A value of false asks the launcher not to add a second shortcut with the same name and
		// target.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
	}

	/** 清单 meta-data UMENG_CHANNEL 的值，没有时为 "default" */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data. The value is read with
			// get() and String.valueOf because a numeric channel such as 360 is stored as an
			// Integer, and a string getter would return null for it.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null)
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			// Reading our own package should not fail, but if it does the method falls through to
			// the default channel.
			e.printStackTrace();
		}
		return DEFAULT_CHANNEL;
	}

	/** 设备号（ANDROID_ID） */
	public static String getDeviceId(Context context) {
		// ANDROID_ID comes from the system settings and needs no permission.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 友盟推送的设备令牌 */
	public static String getUmengToke(Context context) {
		// Returns whatever registration id the push SDK currently holds for this device.
		return PushAgent.getInstance(context).getRegistrationId();
	}
}
