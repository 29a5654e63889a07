/*
 * Drives a WebView's loading and error views. Each page start hides the error view and schedules a
 * ten-second task that, through mHandler, hides the loading view. A load error hides the WebView
 * and shows the error view, and a finished page shows the WebView again.
 */
package mobi.oblerex.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

import com.yn.oblerex.activity.main.NormalWebActivity;

/**
 * Opens every link tapped in the page in a new NormalWebActivity instead of moving this WebView.
 */
public class MineWebViewClient extends WebViewClient {

	Activity context;
	View fl_loading;
	View ll_weberror;
	private Timer timer;
	// webView加载页面超时时间，10秒
	private static int TIMEOUT = 10000;

	/**
	 * Handler() binds to the looper of the thread that constructs this client; that thread must be
	 * the UI thread, since handleMessage changes a view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				System.out.println("===》 收到消息: webView超时");
				fl_loading.setVisibility(View.GONE);// 去掉加载数据框
			}
		}

	};

	public MineWebViewClient(Activity context, View fl_loading,
			View ll_weberror2) {
		this.context = context;
		this.fl_loading = fl_loading;
		this.ll_weberror = ll_weberror2;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The suffix is added only to the local url, so it changes the log line and the value
		// passed to super, not the page the WebView is loading.
		if(!url.endsWith("?contentOnly=1")){
			url=url + "?contentOnly=1";
		}
		
		Log.d("OutWebViewClient", "onPageStarted:" + url);
		super.onPageStarted(view, url, favicon);
		ll_weberror.setVisibility(View.GONE);

		// Each page start makes its own Timer; the task cancels and purges that timer after it
		// fires, so its thread ends.
		final Timer t = new Timer();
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
		timer.schedule(tt, TIMEOUT);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// For example, "a/b" becomes "a/b?contentOnly=1" and "a?x=1" becomes
		// "a?x=1&contentOnly=1"; URLs that already end with either form are left as they are.
		if(!url.endsWith("?contentOnly=1") && !url.endsWith("&contentOnly=1")){
			url = url + (url.contains("?") ? "&" : "?") + "contentOnly=1";
		}
		

		Intent intent = new Intent(context, NormalWebActivity.class);

	        Bundle bundle = new Bundle();
		bundle.putString("url",url);

	        // 把bundle set给intent
	        intent.putExtras(bundle);
		context.startActivity(intent);

		// Returning true tells the WebView not to load the url itself.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.setVisibility(View.VISIBLE);
		Log.d("OutWebViewClient", "onPageFinished:" + url);
	};

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		view.setVisibility(View.GONE);
		ll_weberror.setVisibility(View.VISIBLE);
	}
}
