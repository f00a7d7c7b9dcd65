package com.nortevo.improvegrades.tools;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtil {

	/** input 整体匹配 regex 时为 true；input 为 null 时为 false */
	public static boolean Validate(String regex, String input) {
		return input != null && Pattern.matches(regex, input);
	}
}
