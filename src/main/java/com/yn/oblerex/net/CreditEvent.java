/*
 * Reports a follow or a share to the event/credit endpoint as a form POST through MyHttpReq, then
 * on the UI thread parses the JSON reply as CommonData<CreditInfo>. On respCode 200 it rewrites
 * credit and level of the cached user in LegacyLocalCache whose id is stored under "uid" in the
 * default SharedPreferences. follow reports the outcome to an OnFollowEvent; share shows a toast
 * when the context is a BaseActivity. Both need an Activity as context, and transport errors end
 * silently.
 */
package com.yn.oblerex.net;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseActivity;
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
public class CreditEvent {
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
        // The cast throws ClassCastException for a non-Activity context; MyHttpReq keeps the
        // activity only weakly, so if it has been collected when the reply arrives this handler
        // never runs.
        MyHttpReq myHttpReq = new MyHttpReq((Activity) context) {
            @Override
            public void handleResultOnUiThread(String result, int code) {
                // Code 0 means some reply body arrived; 1 (offline) and 2 (failed call) are
                // dropped here.
                if (code == 0) {
                    Type type = new TypeToken<CommonData<CreditInfo>>() {
                    }.getType();
                    CommonData<CreditInfo> creditInfoCommonData = new Gson().fromJson(result, type);
                    int respCode = creditInfoCommonData.getRespCode();
                    if (respCode == 200) {
                        LegacyLocalCache cache = LegacyLocalCache.getInstance();
                        String baseUid = PreferenceManager.getDefaultSharedPreferences(context).
                                getString("uid", "0");
                        // The default "0" makes uid 0 when nothing is stored, which skips both the
                        // cache update and the success callback; a non-numeric stored value throws
                        // NumberFormatException.
                        int uid = Integer.parseInt(baseUid);
                        if (uid > 0) {
                            BaseUser user = cache.getUser(String.valueOf(uid));
                            user.setCredit(creditInfoCommonData.getData().credit + "");
                            user.setLevel(creditInfoCommonData.getData().level);
                            // The follow count is bumped locally by one instead of being read back
                            // from the server.
                            user.setFocused(user.getFocused() + 1);
                            LegacyLocalCache.getInstance().saveUser(user);
                            if (event != null) {
                                event.onFollowSucceed(creditInfoCommonData.getData().changed);
                            }
                        }
                    } else if (respCode == 4001) {//已经关注过
                        // Any respCode other than 200 and 4001 reaches no callback at all.
                        if (event != null) event.onAlreadyFollowed();
                    }
                }
            }
        };
        // Two form fields, type=focus and targetId; a null targetUid is sent as the text "null".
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
                        // Unlike follow, the toast below does not depend on uid, so it shows even
                        // when no uid is stored.
                        if (uid > 0) {
                            BaseUser user = cache.getUser(String.valueOf(uid));
                            user.setCredit(creditInfoCommonData.getData().credit + "");
                            user.setLevel(creditInfoCommonData.getData().level);
                            LegacyLocalCache.getInstance().saveUser(user);
                        }
                        // Other Activity types get no toast, though the cache is still updated.
                        if (context instanceof BaseActivity) {
                            BaseActivity baseActivity = (BaseActivity) context;
                            String shareSucceed;
                            // With a positive change the toast gets a tip built as prefix + (int)
                            // changed + suffix, e.g. changed 5 gives prefix + "5" + suffix;
                            // otherwise only the success text shows.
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
        // MyHttpReq splits each pair at its first "=", so a url like "a?b=c" stays whole as the
        // value of key url.
        myHttpReq.request(AppConfig.apiBaseUrl + "event/credit",
                "type=share",
                "url=" + url,//地址
                "desc=" + desc//描述
        );
    }

}
