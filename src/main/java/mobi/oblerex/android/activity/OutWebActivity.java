/*
 * Shows an external page in a WebView with JavaScript enabled, titled from the intent's "title"
 * extra, or a default label when that is empty. The "url" and "title" extras are read before
 * super.onCreate, so they are already set if the base class runs initView or doBusiness from it.
 * OutWebViewClient is handed the loading and error views, and activity results are passed to
 * CallbackContext together with the WebView.
 */
package mobi.oblerex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.callback.CallbackContext;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.widget.OutWebViewClient;

public class OutWebActivity extends BaseActivity {
    protected WebView webView;
    FrameLayout fl_loading;
    RelativeLayout ll_weberror;


    String url = "";
    String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        url = b.getString("url");
        title = b.getString("title");

        setActionbarTitle(TextUtils.isEmpty(title) ? "站外链接" : title);

        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_outweb;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void doBusiness(Context mContext) {
        webView.loadUrl(url);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The views must be looked up before OutWebViewClient is built, since it is given
        // fl_loading and ll_weberror.
        webView = (WebView) findViewById(R.id.wv_webView);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
        ll_weberror = (RelativeLayout) findViewById(R.id.ll_weberror);

        OutWebViewClient outWebViewClient = new OutWebViewClient(getContext(), fl_loading, ll_weberror);
        final WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(outWebViewClient);

        // An empty or missing url is skipped here; doBusiness also calls loadUrl with the same
        // field.
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to CallbackContext with the WebView rather than to
        // super.onActivityResult.
        CallbackContext.onActivityResult(requestCode, resultCode, data, webView);
    }
}
