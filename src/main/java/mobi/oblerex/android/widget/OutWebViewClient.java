/*
 * Drives a WebView's loading and error views the same way as MineWebViewClient: a ten-second task
 * hides the loading view, errors swap the WebView for the error view, and finished pages show it.
 * Navigation differs. Two URL prefixes are handed to an external VIEW intent, after which the
 * hosting activity finishes. Every other URL is loaded in this same WebView.
 */
package mobi.oblerex.android.widget;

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

    Activity context;
    View fl_loading;
    View ll_weberror;
    private Timer timer;
    //webView加载页面超时时间，10秒
    private static int TIMEOUT=10000;
    
    /**
     * Handler() binds to the looper of the constructing thread, which must be the UI thread
     * because handleMessage hides a view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                System.out.println("===》 收到消息: webView超时");
                fl_loading.setVisibility(View.GONE);//去掉加载数据框
            }
        }

    };
    
    public OutWebViewClient(Activity context, View fl_loading, View ll_weberror2) {
		this.context = context;
		this.fl_loading = fl_loading;
		this.ll_weberror = ll_weberror2;
	}
    
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("OutWebViewClient", "onPageStarted:"+url);
		super.onPageStarted(view, url, favicon);
		ll_weberror.setVisibility(View.GONE);
		
		
	    // A new Timer is made per page start, and the task cancels and purges it after firing, so
	    // the timer thread ends.
	    final Timer taskTimer = new Timer();
	    timer = taskTimer;
	  TimerTask tt  =  new TimerTask() {  
	            @Override
	            public void run() {
	                Log.d("testTimeout", "timeout...........");
	                Message msg = new Message();
	                msg.what = 1;
                    mHandler.sendMessage(msg);
	                taskTimer.cancel();
	                taskTimer.purge();
	            }  
	        };

	    timer.schedule(tt, TIMEOUT);
	}
	
	
	@Override
	//判断打开Tmall
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("OutWebViewClient", "shouldOverrideUrlLoading:"+url);
        // flag is the method's return value; true tells the WebView not to load the URL itself.
        boolean flag = false;
		// For the custom-scheme prefix, the current load is stopped before the VIEW intent is
		// sent.
		if(url.startsWith("tmall://")){
			view.stopLoading();
			try {
				fl_loading.setVisibility(View.GONE);
				Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
				// NEW_TASK lets the target start in its own task; SINGLE_TOP reuses the target if
				// it is already on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);     
				context.startActivity(intent);
				// The hosting activity finishes once the handoff succeeds; flag stays false in
				// that case.
				context.finish();
			} catch (Exception e) {
				// If no activity can take the intent, the loading view is hidden and true is
				// returned, so the WebView does not open the URL either.
				fl_loading.setVisibility(View.GONE);
                flag = true;
			}		
		}else if(url.startsWith("http://h5.m.taobao.com")){
			fl_loading.setVisibility(View.GONE);
			try {
				fl_loading.setVisibility(View.GONE);
				Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);     
				context.startActivity(intent);
				context.finish();
			} catch (Exception e) {
				fl_loading.setVisibility(View.GONE);
                flag = true;
			}
		}else{
			// Any other URL is loaded explicitly here, and true is returned so the WebView does
			// not load it a second time.
			view.loadUrl(url);
            flag = true;
		}
        return flag;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.setVisibility(View.VISIBLE);
		Log.d("OutWebViewClient", "onPageFinished:"+url);
	};
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// On an error, the page view is hidden and the error view takes its place until the next
		// onPageStarted hides it again.
		view.setVisibility(View.GONE);
		ll_weberror.setVisibility(View.VISIBLE);
	}
}
