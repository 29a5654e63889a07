/*
 * Controls a WebView's loading and error overlays and decides where each navigation goes. Each
 * page start hides the error view and starts a timer; after TIMEOUT ms it sends a message to
 * mHandler, which hides the loading view. URLs with either matched prefix are passed to an outside
 * app through an ACTION_VIEW intent, and the host activity is finished. Any other URL is loaded
 * again in the same WebView. When a page finishes, the WebView is made visible.
 */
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

public class OutWebViewClient extends WebViewClient{

    /**
     * Delay in milliseconds, used as both the first delay and the period of the timer.
     */
    private static int TIMEOUT = 10000;
    
    private Activity context;
    private Timer timer;
    private View flLoading;
    private View llWebError;
    
    public OutWebViewClient(Activity context, View flLoading, View llWebError) {
        this.context = context;
        this.flLoading = flLoading;
        this.llWebError = llWebError;
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("OutWebViewClient", "onPageStarted:"+url);
        super.onPageStarted(view, url, favicon);
        
        llWebError.setVisibility(View.GONE);
        
        final Timer taskTimer = new Timer();
        // Only the latest timer is kept here; each page start replaces it with a new one.
        timer = taskTimer;
        TimerTask tt =new TimerTask() {
            @Override
            public void run() {
                Log.d("testTimeout", "timeout...........");
                Message msg = new Message();
                msg.what = 1;
                // The task runs on the timer's own thread, so the view change is sent to mHandler
                // instead of being made here.
                mHandler.sendMessage(msg);
                // Cancelling from inside the task makes the repeating schedule fire only once per
                // page start.
                taskTimer.cancel();
                taskTimer.purge();//取消任务
            }
        };
        timer.schedule(tt, TIMEOUT, TIMEOUT);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean ret = false;
        Log.d("OutWebViewClient", "shouldOverrideUrlLoading:"+url);
        // Each external branch returns false when the intent starts and true when starting it
        // throws.
        if(url.startsWith("tmall://")){
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.finish();
            } catch (Exception e) {
                flLoading.setVisibility(View.GONE);
                ret = true;
            }
            return ret;
        }else if(url.startsWith("http://h5.m.taobao.com")){
            view.stopLoading();
            try {
                flLoading.setVisibility(View.GONE);
                //交给外部应用打开
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                context.finish();
            }catch (Exception e) {
                //异常时隐藏加载框
                flLoading.setVisibility(View.GONE);
                ret = true;
            }
            return ret;
        }else{
            // Loads the URL in this same WebView; returning true tells the WebView that the host
            // has taken over the load.
            view.loadUrl(url);
            ret =true;
        }
        return ret;
    }
    
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        webView.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Created with the constructing thread's looper, so handleMessage runs there; a what of 1 is
     * the timeout signal.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what==1)
            {
                System.out.println("===》 收到消息: webView超时");
                flLoading.setVisibility(View.GONE);
            }
            
        }
    };
}
