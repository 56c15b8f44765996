/*
 * Formats epoch-second times and today's date in the device's default time zone and locale; each
 * call builds its own SimpleDateFormat.
 */
package cn.taldeno.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times given as long are seconds since the epoch.
 */
public class TimeUtil {

	public static String toDateAndTime(long seconds) {
		return toDateWithFormat(seconds, "yyyy-MM-dd HH:mm");
	}

	/** 今天的日期，yyyy-MM-dd */
	public static String toDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String toDateWithFormat(long seconds, String pattern) {
		// Seconds are multiplied by 1000 to give Date's milliseconds.
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}
}
