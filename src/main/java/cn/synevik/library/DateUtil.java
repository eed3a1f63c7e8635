/*
 * Formats times as text with a new SimpleDateFormat on each call, in the device's default time
 * zone.
 */
package cn.synevik.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtil {

	/**
	 * 秒级时间戳 → "yyyy-MM-dd HH:mm"
	 */
	public static String getTimeStr(int created) {
		// created is in seconds; multiplying by 1000L in long keeps values above 2,147,483 seconds
		// from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(created * 1000L));
	}

	/**
	 * 一天中的时间 "HH:mm:ss"
	 */
	public static String getStringTime(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(date);
	}
}
