/*
 * Formats timestamps for display, either as a fixed date-time or as a relative label whose form
 * depends on how far the time lies from now. A fresh SimpleDateFormat is built on every call
 * because that class is not thread-safe.
 */
package com.brivivel.linquan.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtil {

	/**
	 * Durations are in milliseconds: MINUTE is 60000 and HOUR is 3600000.
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;

	/** 完整日期，如 2014-08-01 12:30 */
	public static String getSimpleDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	public static String getSimpleDate(Date date) {
		return getSimpleDate(date.getTime());
	}

	/** 相对时间：刚刚、N分钟前、N小时前、昨天 HH:mm，更早为 M月d日 或完整日期 */
	public static String getFlexibleDate(long millis) {
		// Checked in order: under a minute, under an hour, earlier today, yesterday, this year,
		// older.
		long now = System.currentTimeMillis();
		long diff = now - millis;
		// Future timestamps (diff < 0) skip both elapsed-time branches.
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		// Integer division truncates: a diff of 5 min 50 s gives "5分钟前".
		if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		// Example: now 10:00, post at 08:30, diff 90 min, result "1小时前". A post at 23:50 seen at
		// 00:20 already returned "30分钟前" above, before any day check.
		if (millis >= startOfToday && diff >= 0) {
			return diff / HOUR + "小时前";
		}
		// Yesterday is taken as the 24 hours before midnight today.
		if (millis >= startOfToday - 24 * HOUR && millis < startOfToday) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
		}
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		// Future times also land here, so they show as a calendar date.
		if (date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(millis));
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	public static String getFlexibleDate(Date date) {
		return getFlexibleDate(date.getTime());
	}
}
