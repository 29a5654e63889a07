/*
 * A WebViewClient that switches a progress view, an error view and the WebView itself between
 * visible and gone as a page loads. It also appends a contentOnly=1 query parameter to URLs. The
 * isError flag ties the callbacks together: page start clears it, the four-argument
 * onReceivedError sets it, and page finish reads it to decide whether to reveal the page. An
 * optional listener receives the "label" query parameter of each page that starts.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示加载进度和错误页的WebViewClient。
 */
public class LoadingWebViewClient extends WebViewClient {
    protected View progressView;
    protected View errorView;
    protected Context context;
    private OnLabelChangeListener onLabelChangeListener;
    /**
     * Set only by the four-argument onReceivedError. The request-based overload leaves it
     * unchanged.
     */
    private boolean isError;
    public LoadingWebViewClient(Context context, View progressView, View errorView) {
        this.progressView=progressView;
        this.errorView=errorView;
        this.context=context;
        onLabelChangeListener=null;
    }

    public LoadingWebViewClient(Context context, View progressView, View errorView, OnLabelChangeListener onLabelChangeListener) {
        this.progressView=progressView;
        this.errorView=errorView;
        this.context=context;
        this.onLabelChangeListener=onLabelChangeListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // After an error, the WebView stays gone and the error view stays shown. Only the progress
        // view is hidden.
        if(!isError){
            view.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The rewritten url is used only for the log line and the super call. The WebView is not
        // asked to load it here.
        Uri uri=Uri.parse(url);
        if(TextUtils.isEmpty(uri.getQuery())){
            url+="?contentOnly=1";
        }else if(!url.endsWith("contentOnly=1")){
            url+="&contentOnly=1";
        }
        // Read from the URL as it was before the suffix was added. It is null when the parameter
        // is absent, and the listener then receives null.
        String label=uri.getQueryParameter("label");
        if(onLabelChangeListener!=null){
            onLabelChangeListener.OnLabelChanged(label);
        }
        Log.v("MyWebViewClient", url);
        super.onPageStarted(view, url, favicon);
        progressView.setVisibility(View.VISIBLE);
        // Cleared on each start, so an earlier error does not keep a later page hidden.
        isError=false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        view.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        Log.w("testInfo", "web view error code:" + errorCode);
        isError=true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // getErrorCode exists only from API 23, so older devices log nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.w("testInfo", "err code:" + error.getErrorCode());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        progressView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(Uri.parse(url).getQuery())){
            url+="?contentOnly=1";
        }else if(!url.endsWith("contentOnly=1")){
            url+="&contentOnly=1";
        }

        // Loads the rewritten URL itself and returns true, so the WebView does not also load the
        // unmodified one.
        view.loadUrl(url);
        return true;
    }

    public interface OnLabelChangeListener{
        void OnLabelChanged(String label);
    }
}
