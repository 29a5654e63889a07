/*
 * Drives a WebView that shows a progress view while a page loads and an error view when the main
 * page fails. Each page start cancels the previous timeout and drops its queued message, so only
 * the newest page can time out. After 10 seconds, a Timer posts message 1 to a Handler, which
 * hides the progress view; a finished page also hides it. A link stays in this WebView only when
 * it ends with "?contentOnly=1"; every other link opens NormalWebActivity.
 */
package com.yn.oblerex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yn.oblerex.activity.main.NormalWebActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RecomWebViewClient extends WebViewClient {

    View progressView;
    View errorView;
    Activity context;
    private Timer timer;
    /**
     * In milliseconds.
     */
    private static int TIMEOUT = 10 * 1000;

    public RecomWebViewClient(Activity context, View progressView, View errorView) {
        this.progressView = progressView;
        this.errorView = errorView;
        this.context = context;
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * this client. Message 1 only hides the progress view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                System.out.println("===》 收到消息: webView超时");
                progressView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("WebView", "onPageStarted url:" + url);
        super.onPageStarted(view, url, favicon);
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // A new Timer is made on every page start. A previous one still pending is cancelled.
        if (timer != null) {
            timer.cancel();
        }
        // Drops a timeout already queued for the previous page, so it cannot hide the progress
        // view of this one.
        mHandler.removeMessages(1);
        final Timer pageTimer = new Timer();
        timer = pageTimer;
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Log.d("testTimeout", "timeout...........");
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                // The task runs once, then stops its own Timer thread.
                pageTimer.cancel();
                pageTimer.purge();
            }
        };
        timer.schedule(tt, TIMEOUT);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Only URLs ending in "?contentOnly=1" stay in this WebView. All others open
        // NormalWebActivity, and returning true always blocks the WebView's own loading.
        if (url.endsWith("?contentOnly=1")) {
            webview.loadUrl(url);
        } else {
            urlJump(context, url);
        }
        return true;
    }

    public void urlJump(Context context, String url) {
        try {
            // The target Activity gets the link through the "url" extra.
            Intent intent = new Intent(context, NormalWebActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure, shows a one-button dialog built on the given Context, which here is the
            // Activity from the constructor.
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("无法跳转到该网址")
                    .setPositiveButton("我知道了", null).create().show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.setVisibility(View.VISIBLE);
        // The error view is not touched here; it is hidden only at the next page start.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is called only on API 23 and later, for subresource failures as well as
        // the main page. Only a main page failure hides the whole WebView.
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            view.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

}
