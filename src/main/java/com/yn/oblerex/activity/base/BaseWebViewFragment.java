/*
 * Fragment version of the web screen base. After BaseFragment supplies the view, onCreateView
 * looks up wv and the error page, applies the WebView settings and makes a tap on the error page
 * reload. Because BaseFragment keeps its view, these lookups and settings run again each time the
 * view is recreated. syncCookie clears all cookies and sets one for a given URL; nothing in this
 * class calls it, so subclasses invoke it with their own URL.
 */
package com.yn.oblerex.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yn.oblerex.R;
import com.yn.oblerex.utils.DeviceUtils;

public abstract class BaseWebViewFragment extends BaseFragment {

    protected String url;
    protected WebView wv;
    protected ViewGroup vgWebError;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // BaseFragment returns either the view it keeps or a new one, and never null, so the
        // lookups below can use it directly.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        wv = (WebView) view.findViewById(R.id.wv_webView);
        vgWebError = (ViewGroup) view.findViewById(R.id.net_error_page);

        if (wv != null) {
            initWebViewSettings();
        }

        if (vgWebError != null) {
            vgWebError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wv.reload();
                }
            });
        }

        return view;
    }

    private void initWebViewSettings() {
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // Cache mode follows connectivity when the view is created: normal loading online, cached
        // pages preferred offline.
        if (DeviceUtils.isNetworkConnected(getContext())) {
            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            wv.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    protected void syncCookie(Context context, String url) {
        try {
            // createInstance must come before the getInstance().sync() below, which throws
            // otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            // Removes the cookies of every site before setting the one for url.
            cookieManager.removeAllCookie();

            String cookieStr = "";
            cookieManager.setCookie(url, cookieStr);

            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            // Failures are only printed, so the caller carries on.
            e.printStackTrace();
        }
    }

}
