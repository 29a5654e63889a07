/*
 * Static helpers shared across the app: opening the login and outfit-detail screens, the one-time
 * first-open screen, image URL suffixing, error reporting and messages, and the shop token
 * request. Both outfit-detail launchers pass the collocation id and a JPEG copy of the tapped
 * bitmap inside a "bundle" extra and use a shared-element transition on Lollipop and later. The
 * Tencent and WeChat clients are created here but cached by BaseApplication. Several deprecated
 * methods only forward to LegacyPrefsStore.
 */
package com.yn.oblerex.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.inter.IResult;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.collocation.CollocationDetailActivity;
import com.yn.oblerex.activity.firstOpen.FirstOpenActivity;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Token;
import com.yn.oblerex.data.local.LegacyPrefsStore;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.thirdpart.MyTencentUtils;
import com.yn.oblerex.thirdpart.WechatUtils;

import java.io.ByteArrayOutputStream;

/**
 * Implementing the two constant interfaces lets NET_SUCCESS, NET_NO_ACCESS and NET_TIME_OUT be
 * used unqualified below.
 */
public class AppUtils implements IntentConst, NetStatusCode {

    /**
     * The login screen is launched first and then every activity BaseApplication is currently
     * tracking is finished; startActivity is asynchronous, so the new screen is not created yet
     * when the list is cleared.
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginRegActivity.class);
        context.startActivity(intent);
        BaseApplication.getInstance().finishAllActivities();
    }

    /**
     * Does nothing when activity is null. A request code of 0 or more starts the screen for a
     * result, e.g. 0 from the weather page; a negative one starts it plainly. The bitmap is
     * compressed to JPEG at quality 100 and its bytes travel in the intent.
     */
    public static void startCollocationDetail(Activity activity, String collocationId, String type, View shareView, Bitmap bitmap, int req) {
        if (activity != null) {
            Intent intent = new Intent(activity, CollocationDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("collocationId", collocationId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  // 把位图bitmap压缩到baos中
            bundle.putByteArray("bitmap", baos.toByteArray());
            intent.putExtra("bundle", bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The shared view is matched on the detail screen by the transition_collo_surface
                // name; before Lollipop the screen opens without a transition.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, shareView, activity.getResources().getString(R.string.transition_collo_surface));
                Bundle optionsBundle = options.toBundle();
                if (req >= 0)
                    activity.startActivityForResult(intent, req, optionsBundle);
                else
                    activity.startActivity(intent, optionsBundle);
            } else {
                if (req >= 0)
                    activity.startActivityForResult(intent, req);
                else
                    activity.startActivity(intent);
            }
        }
    }


    /**
     * Same extras as startCollocationDetail, but launched through the fragment so a result is
     * delivered to that fragment, and several view/name pairs can share the transition. Both
     * activity and fragment must be non-null or nothing happens.
     */
    public static void startCollocationDetailWithFragment(Activity activity, Fragment fragment, Collocation collocation, Pair<View, String>[] pairs, Bitmap bitmap, int req) {
        if (activity != null && fragment != null) {
            Intent intent = new Intent(activity, CollocationDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("collocationId", collocation.collocationId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  // 把位图bitmap压缩到baos中
            bundle.putByteArray("bitmap", baos.toByteArray());
            // Only request code 27 adds the fromMain flag to the intent.
            if (req == 27) {
                intent.putExtra("fromMain", true);
            }
            intent.putExtra("bundle", bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, pairs);
                Bundle optionsBundle = options.toBundle();
                if (req >= 0)
                    fragment.startActivityForResult(intent, req, optionsBundle);
                else
                    fragment.startActivity(intent, optionsBundle);
            } else {
                if (req >= 0)
                    fragment.startActivityForResult(intent, req);
                else
                    fragment.startActivity(intent);
            }
        }
    }

    @Deprecated
    public static boolean showFirstOpenIfNeeded(Activity activity, int req) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                (activity.getApplicationContext());
        // The flag defaults to true and is written false before the screen is launched, so the
        // first-open screen appears at most once per install; the return value tells the caller
        // whether it was launched.
        boolean first = prefs.getBoolean("first", true);
        if (first) {
            prefs.edit().putBoolean("first", false).apply();
            Intent intent = new Intent(activity, FirstOpenActivity.class);
            activity.startActivityForResult(intent, req);
            return true;
        } else
            return false;
    }


    public static String toThumbnailUrl(String url) {
        return url + "@720w_80q.jpg";
    }

    public static String toSmallImageUrl(String url) {
        return url + "@720w_80q.jpg";
    }

    public static String toPreviewUrl(String url) {
        return url + "@720w_80q.jpg";
    }

    /**
     * Only URLs containing img.alicdn.com get the size suffix; any other URL is returned
     * unchanged.
     */
    public static String toCdnImageUrl(String url) {
        if (url.contains("img.alicdn.com")) {
            url += "_720x720q80.jpg";
        }
        return url;
    }

    /**
     * The client is built from the application context rather than the passed context;
     * BaseApplication caches the result.
     */
    static Tencent createTencentAuth(Context context) {
        synchronized (AppUtils.class) {
            return Tencent.createInstance(MyTencentUtils.APP_ID, context.getApplicationContext());
        }
    }

    static IWXAPI createWxApi(Context context) {
        synchronized (AppUtils.class) {
            return WechatUtils.regToWx(context.getApplicationContext());
        }
    }


    /**
     * Prints the stack trace locally and also sends the error to the analytics service.
     */
    public static void reportException(Context context, Throwable e) {
        e.printStackTrace();
        MobclickAgent.reportError(context, e);
    }

    @Deprecated
    public static void initLock(Context context) {
        synchronized (AppUtils.class) {
            return;
        }
    }

    @Deprecated
    public static boolean isLoggedIn(SharedPreferences preferences) {
        // Login state, uid read and uid write are all delegated to the LegacyPrefsStore singleton.
        return LegacyPrefsStore.getInstance().isLoggedIn();
    }

    @Deprecated
    public static String getLocalToken(SharedPreferences preferences) {
        return LegacyPrefsStore.getInstance().getUid();
    }

    @Deprecated
    public static void saveLocalToken(SharedPreferences preferences, String uid) {
        LegacyPrefsStore.getInstance().saveUid(uid);
    }

    /**
     * Maps only no-access and timeout codes to text; any other code yields an empty string.
     */
    public static String getErrorMessage(int code) {
        Resources resources = BaseApplication.getInstance().getResources();
        String error = "";
        switch (code) {
            case NET_NO_ACCESS:
                error = resources.getString(R.string.request_exception);
                break;
            case NET_TIME_OUT:
                error = resources.getString(R.string.request_timeout);
                break;
        }
        return error;
    }

    /**
     * Fetches the shop token. On response code 200 the callback gets code 0 and data url "u" with
     * token "t" joined as "u?token=t". A non-zero code with a non-null result reports only that
     * code, with a null URL.
     */
    public static void requestShopToken(Activity activity, final IResult<String> callback) {
        new MyHttpReq(activity, true) {
            @Override
            public void handleResultOnUiThread(String result, int code) {
                if (code != NET_SUCCESS && result != null) {
                    callback.onResult(code, null);
                    return;
                }
                Gson gson = new Gson();
                CommonData<Token> data = gson.fromJson(result, new TypeToken<CommonData<Token>>() {
                }.getType());
                // No callback is made when callback is null or the response code is anything other
                // than 200.
                if (callback != null && data.getRespCode() == 200) {
                    String url = data.getData().getUrl() + "?token=" + data.getData().getToken();
                    callback.onResult(NET_SUCCESS, url);
                }
            }
        }.request(new String[]{AppConfig.apiBaseUrl + "user/shop/token"});
    }
}
