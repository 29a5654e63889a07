/*
 * Shows the service agreement page, the site's "provision" path under AppConfig.webBaseUrl, in a
 * WebView with a back arrow and a titled bar. The URL is fixed in onCreate; a TimeoutWebViewClient
 * tied to the progress bar and the error layout handles page loading.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseWebViewActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.view.TimeoutWebViewClient;

/**
 * 服务协议: the agreement page on the web site, opened from the register tab.
 */
public class AgreementActivity extends BaseWebViewActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_normal_webview;
    }

    @Override
    public void initParams(Bundle parms) {
        // The title comes from a string resource, not from the intent, so every launch shows the
        // same one.
        setActionbarTitle(getResources().getString(R.string.user_agreement));
    }

    @Override
    public void initView() {
        super.initView();
        setBackArrowVisible();
        ProgressBar pbWeb = (ProgressBar) findViewById(R.id.pb_web);
        // This client is given the activity itself as its Context, where the other web screens
        // pass getContext().
        webView.setWebViewClient(new TimeoutWebViewClient(this, pbWeb, llWebError));
    }

    @Override
    public void doBusiness(Context mContext) {
        // Loads the fixed agreement URL set in onCreate.
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which loads it in doBusiness.
        setUrl(AppConfig.webBaseUrl + "provision");
        super.onCreate(savedInstanceState);
    }
}
