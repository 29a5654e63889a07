// Stand-in for the Umeng analytics SDK's MobclickAgent: accepts every call and sends and keeps
// nothing (no network).
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

public class MobclickAgent {

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }

    /**
     * The config is ignored and nothing is started here, while the real agent begins collecting
     * and uploading statistics under this app key and channel.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    /**
     * The flag is ignored in this stub, so no crash capture is installed; in the real agent it
     * turns the capture of uncaught exceptions on or off.
     */
    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onSocialEvent(Context context, UMPlatformData... data) {
    }

    public static void reportError(Context context, Throwable e) {
    }
}
