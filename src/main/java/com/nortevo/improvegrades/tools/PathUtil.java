/*
 * Picks the directory for image files and makes sure it exists before returning its absolute path.
 */
package com.nortevo.improvegrades.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用文件目录
 */
public class PathUtil {

	/** 存放图片的目录（已创建）：外部存储的应用图片目录，不可用时为内部 files/images */
	public static String getImagePath(Context context) {
		// getExternalFilesDir returns null when external storage is not available, which triggers
		// the internal fallback.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = new File(context.getFilesDir(), "images");
		// The result of mkdirs is ignored because it is also false when the directory already
		// exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
