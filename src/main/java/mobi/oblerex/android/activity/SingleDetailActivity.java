/*
 * Shows a single product page in the WebView that BaseWebViewActivity provides. onCreate reads the
 * launch extras and sets the URL and title before calling super.onCreate. doBusiness later loads
 * that URL. initView wires the back arrow and attaches a MyWebViewClient, which gets the loading
 * frame and the error layout.
 */
package mobi.oblerex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseWebViewActivity;
import mobi.oblerex.android.widget.MyWebViewClient;

/**
 * 单品详情(适用于推荐,单品精选)
 */
public class SingleDetailActivity extends BaseWebViewActivity {
    ImageButton btn_collect;
    ImageButton btn_share;
    Button btn_buy;
    String from = "recom";
    String url = "";
    String title = "";
    String coverUrl = "";
    FrameLayout fl_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        from = b.getString("from", "recom");
        // Only the "single" source supplies a URL and title. Any other from value leaves url
        // empty, and that empty string is what setUrl and doBusiness receive.
        if (TextUtils.equals(from, "single")) {
            url = b.getString("url");
            setActionbarTitle("精选单品");
        }
        setUrl(url);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_recom_detail;
    }


    @Override
    public void doBusiness(Context mContext) {
        Log.d("SingleDetailActivity", "url:" + url);
        webView.loadUrl(url);
    }

    @Override
    public void initView() {
        // Runs the base setup first; webView and ll_weberror, used below, are inherited from the
        // base class.
        super.initView();
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        fl_loading = (FrameLayout) findViewById(R.id.fl_loading);
        webView.setWebViewClient(new MyWebViewClient(getContext(),fl_loading,ll_weberror));
        btn_collect = (ImageButton) findViewById(R.id.btn_collect);
        btn_share = (ImageButton) findViewById(R.id.btn_share);
        btn_buy = (Button) findViewById(R.id.btn_buy);
    }
}
