/*
 * Loads a URL from the intent extras in a WebView that covers the whole screen, with the status
 * bar hidden and no tinted bar. A non-empty "token" extra is appended to the URL as a query
 * parameter. The URL is fixed before super.onCreate, and doBusiness loads it.
 */
package com.yn.oblerex.activity.components;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseWebViewActivity;
import com.yn.oblerex.view.TimeoutWebViewClient;

/**
 * A "fullScreen" component of the recommend list: its page over the whole screen, with no bar.
 * The component's token goes along as the token query parameter.
 */
public class FullScreenWebActivity extends BaseWebViewActivity {

    @Override
    public int bindLayout() {
        return R.layout.activity_full_screen_web;
    }

    @Override
    public boolean isSetTintBar() {
        // Tinting is turned off because the window is switched to full screen in onCreate.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Both extras are read from the intent's bundle; a missing "url" leaves url null, and
        // contains then throws.
        String url = extras.getString("url");
        String token = extras.getString("token");
        if (token != null && token.length() > 0) {
            // Picks the separator by whether a query already exists. For example, "page" with
            // token "abc" becomes "page?token=abc", and "page?a=1" becomes "page?a=1&token=abc".
            url = url + (url.contains("?") ? "&" : "?") + "token=" + token;
        }
        setUrl(url);
        // The window flags are set before super.onCreate, so they are in place before the layout
        // is bound.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        webView.setWebViewClient(new TimeoutWebViewClient(getContext(),
                (ProgressBar) findViewById(R.id.pb_web), llWebError));
    }

    @Override
    public void doBusiness(Context mContext) {
        // Loads the URL built in onCreate, token included.
        webView.loadUrl(url);
    }
}
