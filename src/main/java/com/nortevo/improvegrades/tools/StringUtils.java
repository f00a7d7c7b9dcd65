package com.nortevo.improvegrades.tools;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null 或 "" 为空；不会先 trim，也不把 "null" 当作空 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
