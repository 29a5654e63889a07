/*
 * Turns millisecond timestamps and spans into short Chinese display strings: relative ages such as
 * "N分钟前", absolute dates, and countdown texts. twoDateDistance chooses between an age and a date,
 * and elapseTimeStr feeds it a start time given in seconds, measured against now. The countdown
 * methods measure from now to a start time plus a duration in seconds. No state is shared, and
 * each formatter is created per call.
 */
package com.yn.oblerex.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期处理工具类
 */
public class DateUtils {
    /**
     * 计算两个日期的相隔时长
     */
    public static String twoDateDistance(Date from, Date to) {
        // Null for either date yields null rather than an empty string, so callers must check for
        // it.
        if (from == null || to == null) {
            return null;
        }
        String returnStr = "";
        // Positive when to is later than from; the units below use fixed 365-day years and 30-day
        // months.
        long timeLong = to.getTime() - from.getTime();
        // 计算差多少年
        long year = timeLong / (86400000L * 365L);
        String yearStr = String.valueOf(year);
        // 计算差多少月
        long month = timeLong % (86400000L * 365L) / (86400000L * 30L);
        String monthStr = String.valueOf(month);
        // 计算差多少天
        long day = timeLong / 86400000L;
        // Spans of more than three whole days switch to an absolute date of from; e.g. 4 days 1
        // hour gives day 4 and takes this branch, while 3 days 23 hours gives day 3 and stays
        // relative.
        if (day > 3) {
            int sYear = from.getYear();
            int eYear = to.getYear();
            SimpleDateFormat time;
            // The getYear values are only compared, so a date from a different year gets a
            // two-digit year and no time, while the same year shows month, day and time.
            if (eYear != sYear) {
                time = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
            } else {
                time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            }
            returnStr = time.format(from);
        } else {
            String dayStr = String.valueOf(day);
            // 计算差多少小时
            long hour = timeLong % (86400000L * 365L) % (86400000L * 30L) % 86400000L / 3600000L;
            String hourStr = String.valueOf(hour);
            // 计算差多少分钟
            long minute = timeLong % (86400000L * 365L) % (86400000L * 30L) % 86400000L % 3600000L / 60000L;
            String minuteStr = String.valueOf(minute);
            // 计算差多少秒
            long second = timeLong / 1000L;
            // The first non-zero unit, from largest to smallest, wins, so 7,500,000 ms yields
            // "2小时前"; under a minute the total seconds are shown.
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
                returnStr = (int) second + "秒前";
            }
        }
        return returnStr;
    }

    /**
     * 显示月-日 时:分
     */
    public static String getFormattedDate(long millionSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA); // 24小时
        // The zone is fixed, so the output does not follow the device's default time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return formatter.format(millionSeconds);
    }

    /**
     * 显示年-月-日 时:分
     */
    public static String getLongFormattedDate(long millionSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); // 24小时
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return formatter.format(millionSeconds);
    }

    /**
     * 方法描述：根据时间来获取其时间到当前时间的相隔时长 输入参数为以秒为单位的时间
     */
    public static String elapseTimeStr(long startTime) {
        // The input is in seconds while Date takes milliseconds; the span runs from that moment to
        // now.
        long ttime = startTime * 1000L;
        Date startDate = new Date(ttime);
        Date endDate = new Date();
        return twoDateDistance(startDate, endDate);
    }

    /**
     * Thirty seconds, in milliseconds.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * Compares two millisecond times by their absolute difference; 10,000 and 40,000 differ by
     * exactly 30,000 and so are not close enough.
     */
    public static boolean isCloseEnough(long time1, long time2){
        long delta = time1 - time2;
        if (delta < 0L)
            delta = - delta;
        return delta < INTERVAL_IN_MILLISECONDS;
    }
    public static String getCountDownTime(long timeStart ,long countdown){
        // timeStart is in milliseconds and countdown is in seconds; the remaining time is this end
        // minus now.
        long endTime=timeStart+countdown*1000L;
        Date now = new Date();
        long nowTime = now.getTime();
        long countdownTime = endTime-nowTime;
        Log.d("DateUtils","timeStart:"+timeStart+",now:"+nowTime+";countdownTime:"+countdownTime);
        // A remaining 90,061,000 ms splits into 1 day, 1 hour, 1 minute and 1 second, giving
        // "1天1小时1分1秒".
        long day=countdownTime/86400000L;
        long hour=countdownTime%86400000L/3600000L;
        long minute=countdownTime%86400000L%3600000L/60000L;
        long second=countdownTime%86400000L%3600000L%60000L/1000L;
        Log.d("DateUtils","day:"+day+";hour:"+hour);
        String timeStr="";
        if(day>0){
            timeStr=timeStr+day+"天";
        }
        // Hours are printed whenever days are, even as zero, so 1 day and 5 seconds reads
        // "1天0小时5秒". Minutes and seconds are left out when zero, and an end time already past
        // gives an empty string.
        if(hour>0||day>0){
            timeStr=timeStr+hour+"小时";
        }
        if(minute>0){
            timeStr=timeStr+minute+"分";
        }
        if(second>0){
            timeStr=timeStr+second+"秒";
        }
        return timeStr;
    }
    /**
     * Returns the milliseconds left until timeStart plus countdown seconds, clamped to 0 once that
     * end has passed.
     */
    public static long getCountdown(long timeStart ,long countdown){
        long endTime=timeStart+countdown*1000L;
        Date now = new Date();
        long nowTime = now.getTime();
        if (endTime>=nowTime)
            return endTime-nowTime;
        else return 0;
    }
}
