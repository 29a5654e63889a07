/*
 * Fragment base for pages shown in a WebView. initView looks up wv_webView and net_error_page in
 * the kept view, configures the WebView, and makes a tap on the error layout reload the page.
 * onCreate resets the cookie store for url before any view exists. The layout hooks return 0 and
 * null here, so a subclass must override bindLayout or bindView.
 */
package com.yn.oblerex.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.yn.oblerex.R;
import com.yn.oblerex.utils.DeviceUtils;

@Deprecated
public class OldBaseWebViewFragment extends OldBaseFragment {
	protected WebView wv;
	protected String url = "";
	protected RelativeLayout llWebError;

	private void initWebViewSettings() {
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setJavaScriptEnabled(true);
		// Cache mode is chosen once, from the network state at view setup: online uses normal
		// caching, offline prefers cached copies even when stale.
		if (DeviceUtils.isNetworkConnected(getContext())) {
			wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		// Mixed content mode only exists from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * Removes session and all stored cookies, then sets an empty cookie for url and syncs; only
	 * the cookie lengths are logged. Any exception is logged and swallowed so fragment creation
	 * continues.
	 */
	private void syncCookie(Context context, String url) {
		try {
			Log.d("BaseWebViewFragment", "Nat: wv.syncCookie.url:" + url);
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String oldCookie = cookieManager.getCookie(url);
			if (oldCookie != null) {
				// only the length is logged, cookie values may hold session tokens
				Log.d("BaseWebViewFragment", "Nat: wv.syncCookieOutter.oldCookie length:" + oldCookie.length());
			}
			String newCookie = "";
			cookieManager.setCookie(url, newCookie);
			CookieSyncManager.getInstance().sync();
			String storedCookie = cookieManager.getCookie(url);
			if (storedCookie != null) {
				Log.d("BaseWebViewFragment", "Nat: wv.syncCookie.newCookie length:" + storedCookie.length());
			}
		} catch (Exception e) {
			Log.e("BaseWebViewFragment", "Nat: wv.syncCookie failed:" + e.toString());
		}
	}

	@Override
	public int bindLayout() {
		return 0;
	}

	@Override
	public View bindView() {
		return null;
	}

	@Override
	public String bindTitle() {
		return null;
	}

	@Override
	public void initParams(Bundle params) {
	}

	@Override
	public void initView() {
		wv = (WebView) mContextView.findViewById(R.id.wv_webView);
		llWebError = (RelativeLayout) mContextView.findViewById(R.id.net_error_page);
		if (wv != null) {
			initWebViewSettings();
		}
		if (llWebError != null) {
			// The error layout is a retry button that reloads whatever page wv last tried to load.
			llWebError.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					wv.reload();
				}
			});
		}
	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// url is "" here unless setUrl ran before super.onCreate.
		syncCookie(getContext(), url);
	}

	protected void setUrl(String url) {
		this.url = url;
	}
}
