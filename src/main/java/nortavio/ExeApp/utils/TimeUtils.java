/*
 * Formats, parses and measures dates, creating a new SimpleDateFormat or Calendar on each call so
 * that no formatter is shared between threads; results use the default time zone and locale.
 */
package nortavio.ExeApp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static String getNowTime() {
		return date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowDate() {
		return date2String(new Date(), "yyyy-MM-dd");
	}

	public static String getNowTimeForService() {
		return date2String(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	// Returns null when the text does not parse.
	public static Date String2Date(String format, String text) {
		try {
			// A null text or a malformed pattern also throws here, so it also yields null.
			return new SimpleDateFormat(format).parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String date2String(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	// Absolute difference in seconds.
	public static int getDiffSeconds(Date a, Date b) {
		// The millisecond difference is truncated toward zero before the cast, so 1999 ms gives 1.
		return (int) Math.abs((a.getTime() - b.getTime()) / 1000);
	}

	// "mm:ss", e.g. 65 -> "01:05".
	public static String getRecordTime(int seconds) {
		// Minutes do not wrap into hours: 3600 gives "60:00".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	// Monday "1" to Sunday "7".
	public static String getWeekDay() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 to Saturday 7; Monday 2 gives (2+5)%7+1 = 1, and Sunday 1
		// gives 6%7+1 = 7.
		return String.valueOf((day + 5) % 7 + 1);
	}

	public static String getMonthDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public static String getMonthOfYear() {
		// Calendar.MONTH counts from 0, so January gives "1".
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}
}
