/*
 * Loads pages in a WebView and shows a loading view until the page loads or a timeout passes. Each
 * page start hides the error view and starts a 10 second Timer. When that Timer fires, it posts
 * message 1 to a Handler, which hides the loading view on the Handler's thread. Links with two
 * specific prefixes are handed to an outside ACTION_VIEW intent, and the Activity then closes.
 * Every other link loads in the same WebView.
 */
package com.yn.oblerex.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class OutWebViewClient extends WebViewClient {


    private Activity context;
    private View flLoading;
    private View llWebError;

    /**
     * In milliseconds.
     */
    private static int TIMEOUT = 10 * 1000;

    private Timer timer;

    public OutWebViewClient(Activity context, View flLoading, View llWebError) {
        this.context = context;
        this.flLoading = flLoading;
        this.llWebError = llWebError;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("OutWebViewClient", "onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
        llWebError.setVisibility(View.GONE);
        final Timer t = new Timer();
        // Each page start makes a new Timer and stores it here, replacing any earlier one.
        timer = t;
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Log.d("testTimeout", "timeout...........");
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                t.cancel();
                t.purge();
            }
        };
        // The task runs once, after TIMEOUT, and then cancels its own timer.
        timer.schedule(tt, TIMEOUT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("OutWebViewClient", "shouldOverrideUrlLoading:" + url);

        boolean ifRet = false;
        if (url.startsWith("tmall://")) {
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                // Starts the app that claims this URL and closes the Activity that holds this
                // WebView. On success the method returns false.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            } catch (Exception e) {
                flLoading.setVisibility(View.GONE);
                // When no app can take the URL, returning true stops the WebView from loading it
                // itself.
                ifRet = true;
            }
        } else if (url.startsWith("http://h5.m.taobao.com")) {
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            } catch (Exception e) {
                flLoading.setVisibility(View.GONE);
                ifRet = true;
            }
        } else {
            // The link is loaded here, so true is returned to keep the WebView from loading it a
            // second time.
            view.loadUrl(url);
            ifRet = true;
        }
        return ifRet;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Handler() binds to the Looper of the thread that builds the client, so the Timer thread can
     * reach the views through it. In this class, flLoading is hidden only here and in the two
     * intent branches.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                System.out.println("===》 收到消息: webView超时");
                flLoading.setVisibility(View.GONE);
            }
        }
    };
}
