package com.yn.oblerex.view;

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

/**
 * 带超时处理的WebViewClient。
 */
public class TimeoutWebViewClient extends WebViewClient {
    private Activity context;
    private View flLoading;
    private View llWebError;
    /**
     * Overwritten on each page start, so it refers only to the latest Timer while earlier ones
     * keep running.
     */
    private Timer timer;
    /**
     * In milliseconds: 10 000, or ten seconds.
     */
    private static int TIMEOUT = 10 * 1000;

    public TimeoutWebViewClient(Activity context, View flLoading, View llWebError) {
        this.context = context;
        this.flLoading = flLoading;
        this.llWebError = llWebError;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("OutWebViewClient", "onPageStarted:" + url);
        super.onPageStarted(view, url, favicon);
        llWebError.setVisibility(View.GONE);
        // Each Timer has its own background thread, which cannot touch views directly.
        final Timer taskTimer = new Timer();
        timer = taskTimer;
        TimerTask timertask = new TimerTask() {

            @Override
            public void run() {
                Log.d("testTimeout", "timeout...........");
                // 通知主线程超时
                Message msg = new Message();
                msg.what = 1;
                // The Handler was created with no Looper argument, so it runs on the thread that
                // constructed this client.
                mHandler.sendMessage(msg);
                // Cancel and purge end this Timer's thread once its single run is done.
                taskTimer.cancel();
                taskTimer.purge();
            }
        };
        // The task runs once after TIMEOUT. It then cancels its own timer.
        timer.schedule(timertask, TIMEOUT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("OutWebViewClient", "shouldOverrideUrlLoading:" + url);
        // On success, this branch hides the overlay, opens the URL with ACTION_VIEW, finishes the
        // Activity and falls through to return false. If startActivity throws, it returns true.
        if (url.startsWith("tmall://")) {
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            } catch (Exception e) {
                // 手机无应用商城和无对应应用情况下异常处理
                flLoading.setVisibility(View.GONE);
                return true;
            }
        } else if (url.startsWith("http://h5.m.taobao.com")) {
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            } catch (Exception e) {
                // 手机无应用商城和无对应应用情况下异常处理
                flLoading.setVisibility(View.GONE);
                return true;
            }
        } else {
            // Loaded explicitly, with true returned so the WebView does not load the URL a second
            // time.
            view.loadUrl(url);
            return true;
        }
        // Reached only after a successful hand-off. False lets the WebView carry on with the URL
        // itself.
        return false;
    }

     // 接收信息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the timeout message, is acted on.
            if (msg.what == 1) {
                System.out.println("===》 收到消息: webView超时");
                flLoading.setVisibility(View.GONE);
            }
        }
    };
}
