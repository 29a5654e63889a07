/*
 * Watches a WebView's page lifecycle to add page monitoring. onPageStarted enables JavaScript,
 * registers the "APM" and "APMENV" bridge objects once per client, and resets pageState to 0.
 * onPageFinished then injects the script, but only for an http(s) page where the asset
 * apmplus/monitor.data exists: it reads that base64 text, runs it in the page and moves pageState
 * to 1. onReceivedError sets pageState to -1, which also blocks injection until the next page
 * start. Text the page passes to APM.Log is logged and handed to NetworkReporter.addWebview.
 */
package com.alibaba.apmplus.agent.android.instrumentation.webview;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;
import com.alibaba.apmplus.agent.android.reporting.NetworkReporter;
import com.alibaba.apmplus.agent.android.util.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

/**
 * {@link android.webkit.WebViewClient} that injects the APM monitoring script and
 * JavaScript bridge into http(s) pages.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private static final Logger logger = LoggerManager.getLogger();
    /**
     * Used on older WebViews. It is a javascript: URL whose function appends a script tag to the
     * head; the base64 payload replaces %s and is decoded inside the page by window.atob.
     */
    private static final String scriptTemplate = "javascript:(" + "function() { " + "var parent = document.getElementsByTagName('head').item(0); " + "var script = document.createElement('script'); " + "script.type = 'text/javascript'; " + "script.innerHTML = window.atob('%s'); " + "parent.appendChild(script); " + "})()";
    boolean debugMode = false;
    // 0: page started, 1: page finished, -1: load error
    private int pageState = 0;
    /**
     * Set once the bridge is registered, so later page starts on this client skip registering it
     * again.
     */
    private boolean bridgeInjected;

    /**
     * Reads apmplus/<name> from the app assets as base64 text and executes it in the page. Any
     * failure, such as a missing asset or bad base64, is caught and logged instead of thrown.
     */
    private void injectScript(WebView webView, String sourceUrl, String name) {
        try {
            String filePath = "apmplus" + File.separator + name;
            InputStream it = webView.getContext().getAssets().open(filePath);
            String jsbase64 = StreamUtils.readStream(it);
            if (TextUtils.isEmpty(jsbase64)) {
                logger.warning(MessageFormat.format("loadScriptFile[{0}] assets jsbase64 failed", sourceUrl));
            } else {
                String js = null;
                // On API 19 and up the script is decoded in Java and run directly; the value
                // passed back to the callback is ignored.
                if (Build.VERSION.SDK_INT >= 19) {
                    js = new String(Base64.decode(jsbase64, 2), "UTF-8");
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    // older WebViews: decode via a script tag using window.atob
                    js = String.format(scriptTemplate, jsbase64);
                    webView.loadUrl(js);
                }
                logger.debug(MessageFormat.format("[{0}] insert js [{1}] successfully ", sourceUrl, js));
            }
        } catch (Throwable ex) {
            logger.error("loadScriptFile", ex);
        }
    }

    /**
     * Looks for an exact file name in the listing of the apmplus asset folder. An exception while
     * listing counts as absent.
     */
    private boolean hasAsset(WebView webView, String name) {
        try {
            AssetManager am = webView.getContext().getResources().getAssets();
            final List<String> names = Arrays.asList(am.list("apmplus"));
            if (names.contains(name)) {
                return true;
            }
        } catch (Throwable ex) {
        }
        return false;
    }

    private boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only the first finish after a start injects. A start sets 0 and the finish injects and
        // sets 1, so a second finish for the same load does nothing; a finish after an error (-1)
        // does nothing either.
        if (pageState == 0) {
            logger.debug(MessageFormat.format("onPageFinished({0})-->[{1}]", url, pageState));
            if (isHttpUrl(url) && hasAsset(view, "monitor.data")) {
                injectScript(view, url, "monitor.data");
            }
            pageState = 1;
        }
    }


    @SuppressLint({ "NewApi", "JavascriptInterface" })
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // JavaScript has to be on before the page runs, because both the injected monitor and the
        // bridge calls need it.
        if (isHttpUrl(url) && !bridgeInjected && view != null) {
            final WebSettings webSettings = view.getSettings();
            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= 7) {
                    webSettings.setDomStorageEnabled(true);
                }

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


            }
            // On versions below API 17 no bridge object is registered, but bridgeInjected is still
            // set.
            if (Build.VERSION.SDK_INT >= 17) {
                view.addJavascriptInterface(new Object() {
                    @JavascriptInterface
                    public void Log(final String msg) {
                        logger.info(MessageFormat.format("webview log-->[{0}]", msg));
                        // Each message from the page is logged and also handed to the network
                        // reporter.
                        NetworkReporter.addWebview(msg);
                    }
                }, "APM");
                view.addJavascriptInterface("android_webview", "APMENV");
            }
            logger.info(MessageFormat.format("registe js bridge--->[{0}]", "successfully"));
            bridgeInjected = true;
        }
        logger.debug(MessageFormat.format("onPageStarted({0})", url));
        // Each page start resets the state so the next finish can inject again, even after an
        // earlier error.
        pageState = 0;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Marks the load as failed so the following onPageFinished skips injecting the monitor
        // script.
        pageState = -1;
        super.onReceivedError(view, errorCode, description, failingUrl);
        logger.errorMessage(MessageFormat.format("onReceivedError[errorCode:{0}][description:{1}][failingUrl:{2}]", errorCode, description, failingUrl));
    }
}
