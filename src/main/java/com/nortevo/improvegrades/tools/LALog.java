/*
 * Sends debug messages to logcat under one fixed tag, only in debug builds.
 */
package com.nortevo.improvegrades.tools;

import android.util.Log;

import com.nortevo.improvegrades.BuildConfig;

/**
 * 调试日志，只在 DEBUG 版本输出
 */
public class LALog {

	private static final String TAG = "improvegrades";

	public static void log(String msg) {
		// BuildConfig.DEBUG is a compile-time constant, so in release builds every call does
		// nothing.
		if (BuildConfig.DEBUG)
			Log.d(TAG, msg);
	}
}
