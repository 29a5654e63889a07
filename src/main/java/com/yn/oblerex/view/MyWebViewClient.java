/*
 * Drives a WebView's progress and error views and tags page URLs with contentOnly=1.
 * shouldOverrideUrlLoading loads each link itself with the tag added. onPageStarted shows progress
 * and reports the label query parameter. onPageFinished shows the page unless onReceivedError set
 * isError after the page started.
 */
package com.yn.oblerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
  protected View progressView;
  protected View errorView;
  private boolean isError;
  protected Context context;
  private OnLabelChangeListener onLabelChangeListener;
  
  public MyWebViewClient(Context context, View progressView, View errorView) {
    this.progressView = progressView;
    this.errorView = errorView;
    this.context = context;
    onLabelChangeListener = null;
  }
  
  public MyWebViewClient(Context context, View progressView, View errorView, OnLabelChangeListener onLabelChangeListener) {
	    this.progressView = progressView;
	    this.errorView = errorView;
	    this.context = context;
	    this.onLabelChangeListener = onLabelChangeListener;
  }
 
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // The tag is added with ? when the URL has no query and with & otherwise, unless the URL
    // already ends with contentOnly=1; for example, page?a=1 becomes page?a=1&contentOnly=1. Here
    // the changed url only goes to the log and to super.
    Uri uri = Uri.parse(url);
    if (TextUtils.isEmpty(uri.getQuery())) {
    	url += "?contentOnly=1";
    } else if (!url.endsWith("contentOnly=1")) {
    	url += "&contentOnly=1";
    }
    
    // label is read from the URL as the page started, and the listener receives it as it is, null
    // when absent.
    String title = uri.getQueryParameter("label");
    if (onLabelChangeListener != null) {
        onLabelChangeListener.OnLabelChanged(title); // callback to settle label change
    }
    
    Log.v("MyWebViewClient", url);
    
    super.onPageStarted(view, url, favicon);
    progressView.setVisibility(View.VISIBLE);
    // isError is reset for each page so an earlier failure does not hide the next page.
    isError = false;
  }
  
  @Override  
  public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	progressView.setVisibility(View.VISIBLE);
    Uri uri = Uri.parse(url);
    if (TextUtils.isEmpty(uri.getQuery())) {
    	url += "?contentOnly=1";
    } else if (!url.endsWith("contentOnly=1")) {
    	url += "&contentOnly=1";
    }
    // Returning true after loadUrl makes the WebView use the tagged URL instead of the original
    // one.
    view.loadUrl(url);
    return true;
  }  
  
  
  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    // After an error, the WebView stays hidden and errorView stays shown; the progress view is
    // hidden in both cases.
    if (!isError) {
      view.setVisibility(View.VISIBLE);
      errorView.setVisibility(View.GONE);
    }
    
    progressView.setVisibility(View.GONE);
  }
  
  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    super.onReceivedError(view, errorCode, description, failingUrl);   
    view.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
    isError = true;
  }
  
  public interface OnLabelChangeListener {
      void OnLabelChanged(String l);
  }
}
