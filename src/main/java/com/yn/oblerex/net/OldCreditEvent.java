/*
 * Sends a focus or share credit event as a POST to event/credit via MyHttpReq and, once the reply
 * is back on the UI thread, reads it as CommonData<CreditInfo> JSON. A respCode of 200 updates
 * credit and level of the cached user in LegacyLocalCache whose id sits under "uid" in the default
 * SharedPreferences; follow also raises the cached follow count and calls the OnFollowEvent, while
 * share shows a toast through an OldBaseActivity context. The context must be an Activity; failed
 * calls end without any callback.
 */
package com.yn.oblerex.net;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.CreditInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.inter.OnFollowEvent;

import java.lang.reflect.Type;

/**
 * 任务奖励系统
 */
@Deprecated
public class OldCreditEvent {
    public static final String DESC_WEIBO = "weibo";
    public static final String DESC_QQ = "qq";
    public static final String DESC_WECHAT = "wechat";
    public static final String DESC_MOMENTS = "moments";



    /**
     * 关注
     *
     * @param context
     * @param targetUid
     */
    public static void follow(final Context context, String targetUid, final OnFollowEvent event) {
        // Casting fails with ClassCastException for a context that is not an Activity; since the
        // activity is only weakly held, nothing below runs if it has been collected before the
        // reply.
        MyHttpReq myHttpReq = new MyHttpReq((Activity) context) {
            @Override
            public void handleResultOnUiThread(String result, int code) {
                // Only code 0, a delivered body, goes further; the offline code 1 and call failure
                // code 2 are ignored.
                if (code == 0) {
                    Type type = new TypeToken<CommonData<CreditInfo>>() {
                    }.getType();
                    CommonData<CreditInfo> creditInfoCommonData = new Gson().fromJson(result, type);
                    int respCode = creditInfoCommonData.getRespCode();
                    if (respCode == 200) {
                        LegacyLocalCache cache = LegacyLocalCache.getInstance();
                        String baseUid = PreferenceManager.getDefaultSharedPreferences(context).
                                getString("uid", "0");
                        // When no uid is stored the default "0" fails the uid > 0 test, so neither
                        // the cache nor onFollowSucceed is touched; a non-numeric value throws
                        // NumberFormatException.
                        int uid = Integer.parseInt(baseUid);
                        if (uid > 0) {
                            BaseUser user = cache.getUser(String.valueOf(uid));
                            user.setCredit(creditInfoCommonData.getData().credit + "");
                            user.setLevel(creditInfoCommonData.getData().level);
                            // Local count plus one; the reply's data is not used for it.
                            user.setFocused(user.getFocused() + 1);
                            LegacyLocalCache.getInstance().saveUser(user);
                            if (event != null) {
                                event.onFollowSucceed(creditInfoCommonData.getData().changed);
                            }
                        }
                    } else if (respCode == 4001) {//已经关注过
                        // Only 4001 maps to onAlreadyFollowed; every other non-200 respCode is
                        // dropped.
                        if (event != null) event.onAlreadyFollowed();
                    }
                }
            }
        };
        // Form body becomes type=focus and targetId=<targetUid>, with null turned into the string
        // "null" by concatenation.
        myHttpReq.request(AppConfig.apiBaseUrl + "event/credit",
                "type=focus",
                "targetId=" + targetUid
        );
    }

    /**
     * 分享
     *
     * @param context
     */
    public static void share(final Context context, String url, String desc) {
        MyHttpReq myHttpReq = new MyHttpReq((Activity) context) {
            @Override
            public void handleResultOnUiThread(String result, int code) {
                if (code == 0) {
                    Type type = new TypeToken<CommonData<CreditInfo>>() {
                    }.getType();
                    CommonData<CreditInfo> creditInfoCommonData = new Gson().fromJson(result, type);
                    int respCode = creditInfoCommonData.getRespCode();
                    if (respCode == 200) {
                        LegacyLocalCache cache = LegacyLocalCache.getInstance();
                        String baseUid = PreferenceManager.getDefaultSharedPreferences(context).
                                getString("uid", "0");
                        int uid = Integer.parseInt(baseUid);
                        // The cache update is gated on uid, but the toast below is not, so an
                        // unknown user still sees it.
                        if (uid > 0) {
                            BaseUser user = cache.getUser(String.valueOf(uid));
                            user.setCredit(creditInfoCommonData.getData().credit + "");
                            user.setLevel(creditInfoCommonData.getData().level);
                            LegacyLocalCache.getInstance().saveUser(user);
                        }
                        // A context that is an Activity but not an OldBaseActivity gets no toast.
                        if (context instanceof OldBaseActivity) {
                            OldBaseActivity baseActivity = (OldBaseActivity) context;
                            String shareSucceed;
                            // A positive changed adds a tip of prefix + (int) changed + suffix, so
                            // changed 3 gives prefix + "3" + suffix; zero or less shows the
                            // success text alone.
                            if (creditInfoCommonData.getData().changed > 0) {
                                shareSucceed = context.getResources().getString(R.string.share_succeed);
                                String tip = context.getResources().getString(R.string.toast_score_prefix) +
                                        (int) creditInfoCommonData.getData().changed +
                                        context.getResources().getString(R.string.toast_score_suffix);
                                baseActivity.showToast(shareSucceed, tip);
                            } else {
                                shareSucceed = context.getResources().getString(R.string.share_succeed);
                                baseActivity.showToast(shareSucceed);
                            }
                        }
                    }
                }
            }
        };
        // Each pair is cut at its first "=" by MyHttpReq, so an "=" inside url or desc stays in
        // the value.
        myHttpReq.request(AppConfig.apiBaseUrl + "event/credit",
                "type=share",
                "url=" + url,//地址
                "desc=" + desc//描述
        );
    }

}
