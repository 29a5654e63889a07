/*
 * Stateless helpers for formatting counts, wind and date text, checking form input and masking
 * phone numbers.
 */
package com.yn.oblerex.utils;

import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * One decimal is rounded, so 9999 becomes 10.0K rather than switching to W; 25000 gives 2.5W,
     * and negative counts stay plain.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 10000) {
            return String.format(Locale.CHINESE, "%.1fK", (float) count / 1000);
        } else {
            return String.format(Locale.CHINESE, "%.1fW", (float) count / 10000);
        }
    }

    public static String normalizeWindDirection(String windDir) {
        return windDir.equals("无持续风向") ? "无风向" : windDir;
    }

    public static String firstToken(String string) {
        // A leading space gives an empty first token; a string with no space is returned whole.
        return string.split(" ")[0];
    }

    /**
     * Dash-separated parts 1 and 2 become month and day with leading zeros dropped, e.g. 03 and 07
     * give 3月7日; fewer than three parts give an empty string, and non-numeric parts throw
     * NumberFormatException.
     */
    public static String toChineseDate(String date) {
        String[] sa = date.split("-");
        if (sa.length >= 3) {
            return Integer.valueOf(sa[1]) + "月" + Integer.valueOf(sa[2]) + "日";
        } else {
            return "";
        }
    }

    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile("(-)?[0-9]+");
        return pattern.matcher(str).matches();
    }

    /**
     * Requires non-null input; accepts exactly 11 digits starting with 1 and then 3 to 9.
     */
    public static boolean isPhoneNumber(String phoneNumStr) {
        if (phoneNumStr.isEmpty()) {
            return false;
        }
        Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9][0-9]{9}$");
        return MOBILE_PATTERN.matcher(phoneNumStr).matches();
    }

    public static boolean isValidPasswordLength(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 18;
    }

    public static boolean isSixDigitCode(String code) {
        return code.length() == 6;
    }

    /**
     * Keeps indices 0 to 2 and 7 to 10, masks 3 to 6, and drops anything after index 10.
     */
    public static String maskPhoneNumber(String phoneNum) {
        if (phoneNum.length() >= 11) {
            return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, 11);
        } else {
            return phoneNum;
        }
    }
}
