package com.nortevo.improvegrades.tools;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 删除文件；file 为 null 或不存在时什么也不做 */
	public static void delete(File file) {
		if (file != null && file.exists())
			file.delete();
	}
}
