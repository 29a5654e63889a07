/*
 * Base screen for showing web content, built on OldBaseActivity. Its lifecycle hooks are empty
 * stubs, and bindView and bindLayout return null and 0. initView finds the WebView and the error
 * page, applies the WebView settings and makes a tap on the error page reload. Back steps through
 * the WebView history unless bBackAll is set. onCreate resets cookies for url after the base class
 * has run.
 */
package com.yn.oblerex.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.yn.oblerex.R;
import com.yn.oblerex.utils.DeviceUtils;

public class BaseWebViewActivity extends OldBaseActivity {

    protected String url = "";
    protected WebView webView;
    protected RelativeLayout llWebError;
    protected boolean bBackAll;

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void initParams(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void initView() {
        // Both views are optional: a layout without these ids leaves them null, and the steps that
        // use them are skipped.
        webView = (WebView) findViewById(R.id.wv_webView);
        llWebError = (RelativeLayout) findViewById(R.id.net_error_page);
        if (webView != null) {
            //访问webview 允许读写本地文件
            initWebViewSettings();
        }

        if (llWebError != null) {
            llWebError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the webView field when the click happens; the listener is set only
                    // when the error page exists.
                    webView.reload();
                }
            });
        }
    }

    private void initWebViewSettings() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The cache mode is chosen once, from connectivity at init. Online uses normal cache
        // rules; offline prefers cached pages even when stale.
        if (DeviceUtils.isNetworkConnected(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setLoadWithOverviewMode(true);
        // Together with overview mode, this scales the page to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT>=21){
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public void onBackPressed() {
        // With bBackAll set, back closes the screen at once. Otherwise, after loading page A and
        // then page B, the first back returns to A and the next one closes the screen.
        if (bBackAll) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else
                super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //执行同步cookie
        syncCookie(getContext(), url);
    }

    private void syncCookie(Context context, String url) {
        try {
            Log.d("BaseWebViewFragment", "Nat: wv.syncCookie.url:" + url);

            // createInstance must come before CookieSyncManager.getInstance().sync(), which throws
            // if no instance was created.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            // Clears the cookies of every site, not only those for url.
            cookieManager.removeAllCookie();

            // This read and the one after the sync only log whether a cookie is present; they
            // change nothing.
            String oldCookie = cookieManager.getCookie(url);
            if (oldCookie != null) {
                Log.d("BaseWebViewFragment", "Nat: wv.syncCookieOutter.oldCookie present");
            }

            String cookieStr = "";
            cookieManager.setCookie(url, cookieStr);

            CookieSyncManager.getInstance().sync();

            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.d("BaseWebViewFragment", "Nat: wv.syncCookie.newCookie present");
            }
        } catch (Exception e) {
            Log.e("BaseWebViewFragment", "Nat: wv.syncCookie failed:"
                    + e.toString());
        }
    }

    protected void setUrl(String url) {
        this.url = url;
    }
}
