/*
 * Shows a web page whose URL and title come from a WebInfo intent extra, with a back arrow and a
 * progress bar. The chrome client drives that bar, and TimeoutWebViewClient receives the bar and
 * the error layout. doBusiness exposes BaseJs to the page as "App" and then loads the URL.
 */
package com.yn.oblerex.activity.article;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseJs;
import com.yn.oblerex.activity.base.BaseWebViewActivity;
import com.yn.oblerex.data.bean.WebInfo;
import com.yn.oblerex.view.TimeoutWebViewClient;

/**
 * A web page (article, "11promote" component, "article" push) under a bar titled with the
 * WebInfo title. The page reaches the app's screens through BaseJs.
 */
public class WithToolbarWebActivity extends BaseWebViewActivity {
    private WebInfo webInfo;
    private ProgressBar pbWeb;

    @Override
    public int bindLayout() {
        return R.layout.activity_with_toolbar_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must carry a "web_info" parcelable; if it does not, webInfo is null and
        // getUrl throws NullPointerException.
        webInfo = getIntent().getParcelableExtra("web_info");
        setUrl(webInfo.getUrl());
        setActionbarTitle(webInfo.getTitle());
        // The URL and title are set before super.onCreate, the same order AgreementActivity keeps.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        setBackArrowVisible();
        pbWeb = (ProgressBar) findViewById(R.id.pb_web);
        webView.setWebViewClient(new TimeoutWebViewClient(getContext(), pbWeb, llWebError));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebChromeClient reports progress from 0 to 100, which is copied straight into
                // pbWeb.
                pbWeb.setProgress(newProgress);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // Exposes the BaseJs object to the page's scripts under the global name "App"; it is added
        // before loadUrl so it exists when the page runs.
        webView.addJavascriptInterface(new BaseJs(this), "App");
        webView.loadUrl(url);
    }
}
