/*
 * Bridge object for a WebView. Page script calls the JavascriptInterface methods, and each
 * forwards to the registered listener, doing nothing while none is set.
 */
package com.yn.oblerex.core;

import android.webkit.JavascriptInterface;

public class JsInterface {

    private wvClientClickListener wvEnventPro = null;

    public void setWvClientClickListener(wvClientClickListener wvEnventPro) {
        this.wvEnventPro = wvEnventPro;
    }

    /**
     * The only bridge method routed to the no-argument callback.
     */
    @JavascriptInterface
    public void javaFunction() {
        if (wvEnventPro != null) {
            this.wvEnventPro.wvHasClickEnvent();
        }
    }

    @JavascriptInterface
    public void showDetail(String flag) {
        if (wvEnventPro != null) {
            this.wvEnventPro.wvHasClickEvent(flag);
        }
    }

    /**
     * The script argument is ignored. This method and the next two each report a fixed method name
     * to wvHasClickEvent.
     */
    @JavascriptInterface
    public void editPass(Object object) {
        if (wvEnventPro != null) {
            this.wvEnventPro.wvHasClickEvent("editPass");
        }
    }

    @JavascriptInterface
    public void editUserInfo(Object object) {
        if (wvEnventPro != null) {
            this.wvEnventPro.wvHasClickEvent("editUserInfo");
        }
    }

    @JavascriptInterface
    public void addNickname(Object object) {
        if (wvEnventPro != null) {
            this.wvEnventPro.wvHasClickEvent("addNickname");
        }
    }

    public interface wvClientClickListener {
        void wvHasClickEnvent();

        void wvHasClickEvent(String method);
    }
}
