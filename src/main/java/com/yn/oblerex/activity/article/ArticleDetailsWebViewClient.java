/*
 * Reports a WebView's page loads to an OnClientListener as started, completed or failed.
 * onPageStarted clears isFailed and signals the start, the error callbacks set it, and
 * onPageFinished picks the failure or completion call from it, so an error counts only for the
 * load that raised it.
 */
package com.yn.oblerex.activity.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 新闻网页显示客户端
 */
public class ArticleDetailsWebViewClient extends WebViewClient
{
    
    @NonNull
    private OnClientListener listener;
    @NonNull
    private Context          context;
    
    /**
     * Reset to false when a page starts and set to true on every error.
     */
    private boolean isFailed;
    
    public ArticleDetailsWebViewClient(@NonNull Context context, @NonNull OnClientListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) 
    {
        // Keeps the default behaviour, leaving link navigation to the WebView itself.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // The finish callback still arrives after an error, so the flag rather than the error
        // callback decides which listener method is called.
        if (isFailed)
            listener.onLoadFailed();
        else
            listener.onLoadCompleted();
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        isFailed = false;
        listener.onStartLoading();
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // This older callback carries no frame information, so any error it reports marks the load
        // as failed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        isFailed = true;
    }
    
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // On Android 6.0 and later this also fires for failed subresources; only the main page
        // counts.
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame())
            isFailed = true;
    }

    /**
     * webView的加载监听
     */
    public interface OnClientListener
    {
        void onLoadCompleted();

        void onStartLoading();

        void onLoadFailed();
    }
}
