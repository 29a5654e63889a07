/*
 * Callback-style HTTP helper on the shared BaseHttpReq client: the constructor fixes GET or POST
 * and how form fields are read, and request turns a URL plus "key=value" strings into an OkHttp
 * request and enqueues it. A reply, a failure or the offline check calls handleResult on the
 * thread that produced it, then posts handleResultOnUiThread to the activity if it is still alive;
 * subclasses override either. errorCode is 0 when a body arrives, 1 when offline and 2 when the
 * call fails. initClient must have run before request.
 */
package com.yn.oblerex.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.yn.oblerex.app.OblerexApplication;
import com.yn.oblerex.utils.DeviceUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * okHttp http请求工具类
 */
@Deprecated
public abstract class MyHttpReq extends BaseHttpReq {

    private static final String TAG = "MyHttpRequest";
    /**
     * False unless the isGet constructor sets it; decides between form POST and query-string GET.
     */
    private boolean isGet;
    private boolean useCache = false;
    /**
     * Empty for plain POST pairs; "singleParam" reads all fields from params[1].
     */
    private String type = "";
    /**
     * Held weakly so a pending request does not keep a finished activity alive; UI callbacks are
     * dropped once it is gone.
     */
    private WeakReference<Activity> activity;

    public MyHttpReq(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        isGet = false;
    }

    /**
     * isGet stays false, so this is always a POST; a type other than "singleParam" sends a form
     * with no fields.
     */
    public MyHttpReq(Activity activity, String type) {
        this.activity = new WeakReference<Activity>(activity);
        this.type = type;
        mOkHttpClient.getCookieHandler();
    }

    /**
     * The only constructor that can select GET.
     */
    public MyHttpReq(Activity activity, boolean isGet) {
        this.activity = new WeakReference<Activity>(activity);
        this.isGet = isGet;
    }

    /**
     * enqueue runs the call on OkHttp's own threads, so both callbacks below start off the main
     * thread.
     */
    private void callAsynchronically(final boolean willHandleOnUiThread, Request request) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                errorCode = 2;//other
                handleResult("", errorCode);
                if (willHandleOnUiThread) {
                    if (activity.get() != null) {
                        activity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResultOnUiThread("", errorCode);
                            }
                        });
                    }
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The whole body is buffered into a string before logging and delivery.
                final String result = response.body().string();
                log(result);
                // No HTTP status is checked. A 4xx or 5xx body arrives with errorCode 0.
                errorCode = 0;
                handleResult(result, errorCode);
                if (willHandleOnUiThread) {
                    if (activity.get() != null) {
                        activity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResultOnUiThread(result, errorCode);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 在此处处理返回的结果
     */
    public void handleResult(String result, int errorCode) {
    }

    /**
     * 在此处处理返回的结果
     */
    public void handleResultOnUiThread(String result, int errorCode) {
    }

    /**
     * Pads a pair that has no "=", so "a" gives ["a"], which becomes ["a", ""].
     */
    private static String[] insert(String[] arr, String str) {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    public void request(boolean willHandleOnUiThread, String... params) {
        // Checked before any parameter parsing, so an offline device reports code 1 even for
        // malformed params.
        if (!DeviceUtils.isNetworkAvailable(OblerexApplication.getInstance())) {
            errorCode = 1;//no internet
            // Here handleResult runs synchronously on the caller's thread, not a network thread.
            handleResult("", errorCode);
            if (willHandleOnUiThread) {
                if (activity.get() != null) {
                    activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResultOnUiThread("", errorCode);
                        }
                    });
                }
            }
            return;
        }
        CacheControl cacheControl;
        if (useCache) {
            cacheControl = CacheControl.FORCE_CACHE;
        } else {
            cacheControl = CacheControl.FORCE_NETWORK;
        }
        Request request;
        if (!isGet) {

            int len = params.length;

            FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
            // Each pair after the URL is split at its first "=". An empty key ends the method
            // without sending and without calling either callback.
            if (TextUtils.isEmpty(type)) {
                if (len > 1) {
                    for (int index = 1; index < len; index++) {
                        // Limit 2 keeps later "=" in the value: "a=b=c" gives key a and value b=c.
                        String[] strSplit = params[index].split("=", 2);
                        if (TextUtils.isEmpty(strSplit[0])) {
                            return;
                        }
                        if (strSplit.length < 2) {
                            strSplit = insert(strSplit, "");
                        }
                        formBodyBuilder.add(strSplit[0], strSplit[1]);
                    }
                } else {
                    // Only a URL was passed, so one fixed key with an empty value is sent instead
                    // of an empty form.
                    formBodyBuilder.add("uullnn", "");
                }
            } else {
                if (TextUtils.equals(type, "singleParam")) {
                    // Needs params[1]; e.g. "x=1&y" becomes x=1 and y with an empty value.
                    String[] filePath = params[1].split("&");
                    int size = filePath.length;
                    for (int i = 0; i < size; i++) {
                        String[] strSplit = filePath[i].split("=", 2);
                        if (TextUtils.isEmpty(strSplit[0])) {
                            return;
                        }
                        if (strSplit.length < 2) {
                            strSplit = insert(strSplit, "");
                        }
                        formBodyBuilder.add(strSplit[0], strSplit[1]);
                    }
                }
            }

            RequestBody formBody = formBodyBuilder.build();
            // params[0] must be the full URL in both branches.
            request = new Request.Builder()
                    .addHeader("User-Agent", "Android")
                    .url(params[0])
                    .post(formBody)
                    .build();
        } else {
            // GET joins params[0], "?", then the rest with "&": ("base", "p=1", "q=2") gives
            // "base?p=1&q=2"; values are appended as given, with no encoding here.
            StringBuilder langBuilder = new StringBuilder();
            for (int i = 0; i < params.length; i++) {
                if (i == 0) {
                    //params[0]: baseUrl
                    langBuilder.append(params[i]);
                } else {
                    if (i == 1) {
                        langBuilder.append("?");
                    }
                    langBuilder.append(params[i]);
                    if (i < params.length - 1) {
                        langBuilder.append("&");
                    }
                }
            }
            request = new Request.Builder()
                    .addHeader("User-Agent", "Android")
                    .url(langBuilder.toString())
                    .get()
                    .build();
        }
        callAsynchronically(willHandleOnUiThread, request);
    }

    /**
     * Shorthand that always asks for the UI-thread callback.
     */
    public void request(String... params) {
        request(true, params);
    }

    /**
     * 打印log日志
     *
     * @param msg
     */
    private void log(String msg) {
        // Logs in 1000-character slices: 2500 chars give [0,1000), [1000,2000), [2000,2500); an
        // exact 2000 also logs a final empty slice.
        int p = 1000;
        for (int i = 0; i <= msg.length() / p; i++) {
            int start = i * p;
            int end = (i + 1) * p;
            end = end > msg.length() ? msg.length() : end;
            Log.d(TAG, msg.substring(start, end));
        }
    }

    /**
     * Null once the activity has been collected.
     */
    protected Activity getActivity() {
        return activity.get();
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }
}
