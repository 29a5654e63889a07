/*
 * Turns timestamps into short display strings for the UI and does small time arithmetic.
 * twoDateDistance returns either a relative Chinese "N units ago" label or, past three days, a
 * formatted date. elapseTimeStr feeds it a seconds-based timestamp and the current clock. The
 * countdown pair adds a duration in seconds to a start in milliseconds and measures what remains
 * against now: getCountDownTime returns it as text and getCountdown as milliseconds clamped at
 * zero. All methods are static and keep no state beyond the 30-second constant used by
 * isCloseEnough.
 */
package mobi.oblerex.android.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * Tolerance for isCloseEnough: 30 × 1000 = 30,000 ms.
	 */
	private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

	/**
	 * 日期转换为xx分钟前、xx小时前、xx天前。
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static String twoDateDistance(Date startDate, Date endDate) {

		// If either date is missing the method returns null rather than a label, so callers must
		// handle a null result.
		if (startDate == null || endDate == null) {
			return null;
		}
		String returnStr = null;
		// The difference is positive when endDate is later, and every unit below is cut from this
		// single millisecond value.
		long timeLong = endDate.getTime() - startDate.getTime();

		// Year and month use fixed 365-day and 30-day units. For a non-negative difference of at
		// most three days both come out 0, so the relative branch falls through to days or
		// smaller.
		long year = timeLong / (24 * 60 * 60 * 1000L * 365);
		String yearStr = String.valueOf(year);

		long month = (timeLong % (24 * 60 * 60 * 1000L * 365))
				/ (24 * 60 * 60 * 1000L * 30);
		String monthStr = String.valueOf(month);

		// These are whole days, not reduced by month or year. A value above 3 means at least 4 ×
		// 86,400,000 = 345,600,000 ms, which switches to an absolute date.
		long day = timeLong / (24 * 60 * 60 * 1000);
		if (day > 3) {
			SimpleDateFormat time;
			int sYear = startDate.getYear();
			int eYear = endDate.getYear();
			// The year is printed only when the two dates fall in different calendar years;
			// otherwise the label is the start's month, day and time.
			if (eYear != sYear) {
				time = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
			} else {
				time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
			}
			returnStr = time.format(startDate);
		} else {
			String dayStr = String.valueOf(day);

			// Hours left after whole days. For example, 7,530,000 ms (2 h 5 m 30 s) gives
			// 7,530,000 / 3,600,000 = 2, so the label is "2小时前".
			long hour = (timeLong % (24 * 60 * 60 * 1000L * 365) % (24 * 60 * 60
					* 1000L * 30) % (24 * 60 * 60 * 1000))
					/ (60 * 60 * 1000);
			String hourStr = String.valueOf(hour);

			// Minutes within the hour; 90,000 ms gives 1 and the label "1分钟前".
			long minute = ((timeLong % (24 * 60 * 60 * 1000L * 365)) % (24 * 60
					* 60 * 1000L * 30) % (24 * 60 * 60 * 1000))
					% (60 * 60 * 1000) / (60 * 1000);
			String minuteStr = String.valueOf(minute);

			// The largest non-zero unit wins, so 1 day 5 hours shows only the day count.
			if (year != 0) {
				returnStr = yearStr + "年前";
			} else if (month != 0) {
				returnStr = monthStr + "月前";
			} else if (day != 0) {
				returnStr = dayStr + "天前";
			} else if (hour != 0) {
				returnStr = hourStr + "小时前";
			} else if (minute != 0) {
				returnStr = minuteStr + "分钟前";
			} else {
				// Under a minute the whole difference in seconds is used, so 45,000 ms gives
				// "45秒前" and equal dates give "0秒前".
				int second = (int) (timeLong / 1000);
				returnStr = second + "秒前";
			}
		}
		return returnStr;
	}

	public static String getFormattedDate(long millionSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM-dd HH:mm", Locale.CHINA);
		// Output is pinned to the Asia/Shanghai zone whatever the device zone. A new formatter is
		// built on each call, so no SimpleDateFormat instance is shared between threads.
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// DateFormat.format accepts the long as a Number of epoch milliseconds.
		return formatter.format(millionSeconds);
	}

	public static String getLongFormattedDate(long millionSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		// Uses the same zone as getFormattedDate, with a four-digit year added.
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return formatter.format(millionSeconds);
	}

	/**
	 * 根据情况显示发布于时间
	 * 
	 * @param startTime
	 * @return
	 */
	public static String elapseTimeStr(long startTime) {
		// The input is in seconds, so 1,000 becomes 1,000,000 ms before it is compared with the
		// current time.
		long ttime = startTime * 1000;
		Date startDate = new Date(ttime);
		Date endDate = new Date();
		return twoDateDistance(startDate, endDate);
	}

	/**
	 * 判断时间差是否小于30s
	 * 
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isCloseEnough(long time1, long time2) {
		// The absolute value makes argument order irrelevant, and the strict comparison below
		// means a gap of exactly 30,000 ms does not count as close.
		long delta = time1 - time2;
		if (delta < 0) {
			delta = -delta;
		}

		return delta < INTERVAL_IN_MILLISECONDS;
	}

	public static String getCountDownTime(long timeStart, long countdown) {
		// timeStart is in milliseconds and countdown in seconds, so a countdown of 60 puts the end
		// 60,000 ms after the start.
		long endTime = timeStart + 1000 * countdown;
		Date now = new Date();
		long nowTime = now.getTime();
		long countdownTime = endTime - nowTime;
		Log.d("DateUtils", "timeStart:" + timeStart + ",now:" + nowTime
				+ ";countdownTime:" + countdownTime);
		// The remainder is split into days, hours, minutes and seconds. For example, 90,300,000 ms
		// gives 1 day, 1 hour, 5 minutes and 0 seconds.
		long day = countdownTime / (24 * 60 * 60 * 1000);
		long hour = (countdownTime % (24 * 60 * 60 * 1000))
				/ (60 * 60 * 1000);
		long minute = ((countdownTime % (24 * 60 * 60 * 1000))
				% (60 * 60 * 1000))
				/ (60 * 1000);
		long second = (((countdownTime % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000))
				/ (1000);
		Log.d("DateUtils", "day:" + day + ";hour:" + hour);
		String timeStr = "";
		if (day > 0) {
			timeStr += day + "天";
		}
		// Hours are printed even when zero once a day count is shown, so 1 day 0 h 5 m reads
		// "1天0小时5分"; zero minutes or seconds are dropped.
		if (hour > 0 || day > 0) {
			timeStr += hour + "小时";
		}
		if (minute > 0) {
			timeStr += minute + "分";
		}
		if (second > 0) {
			timeStr += second + "秒";
		}

		// Once the end has passed, every part is zero or negative, so nothing is appended and an
		// empty string is returned; the same happens with under one second left.
		return timeStr;
	}

	/**
	 * 根据起始时间计算离现在的倒计时时间
	 * 
	 * @param timeStart
	 * @param countdown
	 * @return
	 */
	public static long getCountdown(long timeStart, long countdown) {
		long endTime = timeStart + 1000 * countdown;
		Date now = new Date();
		long nowTime = now.getTime();
		// Returns the remaining milliseconds, clamped to 0 once the end time has been reached.
		if (endTime >= nowTime) {
			return endTime - nowTime;
		}else{
			return 0;
		}		
	}
}
