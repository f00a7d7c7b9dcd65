/*
 * Formats the current time for display and checks the hour for the answering window, using the
 * device clock and default time zone.
 */
package com.nortevo.improvegrades.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/** 现在的时间，如 "2015-06-01 14:30" */
	public static String getStringDate2() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe and
		// must not be shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** 今天的日期，如 "2015-06-01" */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 老师在线解答时间 10:00-24:00 */
	public static boolean isOnlineTime() {
		// Hours 10 to 23 count as online, so any time from 10:00 until midnight returns true.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 10;
	}
}
