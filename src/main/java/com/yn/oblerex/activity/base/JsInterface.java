/*
 * Exposes methods to page JavaScript and forwards each call to one optional listener. showDetail
 * passes the script's string through. The three edit methods ignore their argument and pass a
 * fixed event name on the same channel. javaFunction triggers the no-argument callback. Calls made
 * while no listener is set are dropped, and listener callbacks run on the WebView's JavaScript
 * thread.
 */
package com.yn.oblerex.activity.base;

import android.webkit.JavascriptInterface;

public class JsInterface {

    /**
     * Holds one listener: setting a new one replaces the old, and setting null turns forwarding
     * off.
     */
    private wvClientClickListener wvEnventPro = null;

    /**
     * Js调用本地code
     * @param JsonStr
     */
    @JavascriptInterface
    public void showDetail(String JsonStr){
        if(wvEnventPro != null){
            wvEnventPro.wvHasClickEvent(JsonStr);
        }
    }

    /**
     * 通知监听器 editUserInfo 事件
     * @param param
     */
    @JavascriptInterface
    public void editUserInfo(Object param) {
        if (wvEnventPro != null) {
            // The listener gets "editUserInfo" through the same method that showDetail uses for
            // its JSON, so it must tell these fixed names apart from JSON payloads.
            wvEnventPro.wvHasClickEvent("editUserInfo");
        }
    }

    /**
     * 通知监听器 editPass 事件
     * @param param
     */
    @JavascriptInterface
    public void editPass(Object param) {
        if (wvEnventPro != null) {
            wvEnventPro.wvHasClickEvent("editPass");
        }
    }

    /**
     * 通知监听器 addNickname 事件
     * @param param
     */
    @JavascriptInterface
    public void addNickname(Object param) {
        if (wvEnventPro != null) {
            wvEnventPro.wvHasClickEvent("addNickname");
        }
    }

    /**
     * 把java方法暴露给JS调用
     */
    @JavascriptInterface
    public void javaFunction(){
        if(wvEnventPro != null){
            wvEnventPro.wvHasClickEnvent();
        }
    }

    public interface wvClientClickListener{
        /**
         * wvEnvent 被JS调用的接口（JS传参）
         * @param str
         */
        void wvHasClickEvent(String str);

        /**
         * wvEnvent 被JS调用的函数
         */
        void wvHasClickEnvent();
    }

    /**
     * 本地被js调用的回调
     * @param listener
     */
    public void setWvClientClickListener(wvClientClickListener listener){
        this.wvEnventPro = listener;
    }
}
