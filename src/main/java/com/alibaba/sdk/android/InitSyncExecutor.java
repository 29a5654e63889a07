/*
 * Performs one-time startup setup of an app-link SDK from values in the app's manifest metadata.
 * init returns at once if the AlibabaSDK class can be loaded. Otherwise it uses reflection to
 * fetch a security-guard initializer and call its initialize(Context), then reads the app key,
 * secret, back URL and pid from metadata and hands them to TBAppLinkSDK.
 * getAndroidManifestMetadata is the shared helper and returns null for a missing key or any lookup
 * failure.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taobao.applink.TBAppLinkParam;
import com.taobao.applink.TBAppLinkSDK;
import com.taobao.applink.param.JumpFailedMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InitSyncExecutor {

    public static String getAndroidManifestMetadata(Context ctx, String key) {
        String value = null;
        try {
            // GET_META_DATA is needed, otherwise metaData is not filled in; any failure, such as
            // NameNotFoundException, is swallowed and yields null.
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object o = appInfo.metaData.get(key);
                if (o != null) {
                    // Non-string values such as integers are turned into text, so a numeric key
                    // that the Bundle stores as an integer still reads as digits.
                    value = o.toString();
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return value;
    }

    public static void init(Context context) {
        ClassLoader classLoader = InitSyncExecutor.class.getClassLoader();
        try {
            // When this class loads, the rest of the setup is skipped entirely; a
            // ClassNotFoundException is the path that continues.
            classLoader.loadClass("com.alibaba.sdk.android.AlibabaSDK");
            return;
        } catch (ClassNotFoundException ne) {
            ne.printStackTrace();
        }
        try {
            Class<?> securityManager = classLoader.loadClass("com.alibaba.wireless.security.open.SecurityGuardManager");

            Method getInitializer = securityManager.getDeclaredMethod("getInitializer");

            // Static call, so the receiver is null; every reflection failure below is only
            // printed, and setup still goes on to the app-link step.
            Object initializer = getInitializer.invoke(null);

            if (initializer != null) {
                Class<?> iInitializerClz = classLoader.loadClass("com.alibaba.wireless.security.open.initialize.IInitializeComponent");
                Method initMethod = iInitializerClz.getDeclaredMethod("initialize", Context.class);
                initMethod.invoke(initializer, context);
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        String appKey = getAndroidManifestMetadata(context, "com.alibaba.app.appkey");
        String appSecret = getAndroidManifestMetadata(context, "com.alibaba.app.appsecret");
        // The key must be all digits: "12345" proceeds, while null, empty or "12a" throws, so init
        // fails loudly instead of running with a bad key.
        if (appKey != null && appKey.matches("\\d+")) {
            String backUrl = getAndroidManifestMetadata(context, "com.alibaba.app.applink.backurl");
            String pid = getAndroidManifestMetadata(context, "com.alibaba.app.pid");
            TBAppLinkParam trackConfig = new TBAppLinkParam(appKey, appSecret, backUrl, pid);
            TBAppLinkSDK sdk = TBAppLinkSDK.getInstance();
            sdk.init(trackConfig);
            sdk.setJumpFailedMode(JumpFailedMode.OPEN_H5);
        } else {
            throw new RuntimeException("Invalid AppKey");
        }
    }

}
