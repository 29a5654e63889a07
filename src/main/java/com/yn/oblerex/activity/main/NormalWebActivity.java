/*
 * Shows one web page in a WebView, taking its title, address and back behaviour from the launching
 * intent's extras. Load progress drives a progress bar, and the page's title replaces the toolbar
 * title. A TimeoutWebViewClient is given the progress bar and the error layout. Page scripts call
 * into the app through an object registered as "App", which opens links, shows toasts and reads or
 * updates the stored user's score.
 */
package com.yn.oblerex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseWebViewActivity;
import com.yn.oblerex.activity.score.ScoreDetailsActivity;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.view.TimeoutWebViewClient;

public class NormalWebActivity extends BaseWebViewActivity {
    /**
     * Set from the extras in onCreate and loaded in doBusiness.
     */
    private String url = "";
    private ProgressBar pbweb;

    @Override
    public int bindLayout() {
        return R.layout.activity_normal_webview;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
    }

    @Override
    public void initView() {
        super.initView();
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pbweb = (ProgressBar) findViewById(R.id.pb_web);
        webView.setWebViewClient(new TimeoutWebViewClient(getContext(), pbweb, llWebError));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbweb.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Registers the bridge under the name App before loading, so the page's scripts can call
        // methods such as App.jumpUrl.
        webView.addJavascriptInterface(new MyJsInterface(), "App");
        webView.loadUrl(url);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry extras, because getExtras() is used directly. They are
        // applied before super.onCreate, so the title and url are set before the base class's
        // creation work runs.
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        url = extras.getString("url");
        bBackAll = extras.getBoolean("back_all", false);
        setUrl(url);
        setActionbarTitle(title);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // With back_all set, back leaves the screen at once; otherwise it first steps back through
        // the page history.
        if (bBackAll) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * js调用手机方法
     */
    private class MyJsInterface {

        /**
         * Opens whatever address the page passes with an ACTION_VIEW intent, leaving the system to
         * choose the handler.
         */
        @JavascriptInterface
        public void jumpUrl(String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void showToast(String msg) {
            NormalWebActivity.this.showToast(msg);
        }

        @JavascriptInterface
        public void setScore(String score) {
            // The credit is written to the stored user only when logged in; otherwise the call
            // does nothing.
            if (AppUtils.isLoggedIn(pref)) {
                BaseUser user = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                user.setCredit(score);
                localDbProvider.saveUser(user);
            }
        }

        @JavascriptInterface
        public void showScoreDetail() {
            // A stylist flag equal to 1 is passed on as the isStylist extra of the score details
            // screen.
            boolean isStylist = Integer.valueOf(localDbProvider.getUser(AppUtils.getLocalToken(pref)).getIs_stylist()) == 1;
            Intent intent = new Intent(getContext(), ScoreDetailsActivity.class);
            intent.putExtra("isStylist", isStylist);
            startActivity(intent);
        }
    }
}
