/*
 * Builds form POST or query-string GET requests, sends them through one static OkHttp client, and
 * passes the outcome back on the activity's UI thread. initClient must run first, because every
 * request, and the type-taking constructor, dereference that client. A request(...) call takes the
 * URL first and "key=value" strings after it. Subclasses implement handleResult, which receives an
 * empty string with 1 when there is no network, an empty string with 2 on transport failure, and
 * otherwise the response body with the current errorCode.
 */
package com.yn.oblerex.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.utils.PhoneUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public abstract class MyHttpRequest {

    private static final String TAG = "MyHttpRequest";
    private Activity activity;
    /**
     * Empty selects plain POST, and "singleParam" means url[1] holds a whole "a=1&b=2" string. Any
     * other value sends an empty form.
     */
    private String type = "";
    private int errorCode = 0;/**0成功，1无网络，2请求失败**/
    /**
     * Only the boolean constructor can set this to true; the other constructors leave it false.
     */
    private boolean isGet;

    /**
     * Shared by every instance; null until initClient runs.
     */
    private static OkHttpClient mOkHttpClient = null;

    public MyHttpRequest(Activity activity) {
        this.activity = activity;
        isGet = false;
    }

    public MyHttpRequest(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        // Dereferences the static client, so this throws a NullPointerException if initClient has
        // not run.
        mOkHttpClient.getCookieHandler();
    }

    public MyHttpRequest(Activity activity, boolean isGet) {
        this.activity = activity;
        this.isGet = isGet;
    }

    public static void initClient(Context context) {
        mOkHttpClient = new OkHttpClient();
        // The persistent cookie store keeps cookies across requests, and ACCEPT_ALL stores cookies
        // from any host.
        mOkHttpClient.setCookieHandler(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
    }

    public void request(String... url) {
        if (!PhoneUtils.isNetworkAvailable(OblerexApplication.getContext())) {
            // Offline, handleResult runs at once on the calling thread, and nothing is sent.
            errorCode = 1;
            handleResult("", errorCode);
        } else {
            Request request;
            if (!isGet) {
                int paramSize = url.length;
                FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
                if (TextUtils.isEmpty(type)) {//post通常请求
                    if (paramSize > 1) {
                        for (int i = 1; i < paramSize; i++) {
                            // Only the first "=" separates key and value: "k=a=b" sends k with
                            // value "a=b".
                            String[] p = url[i].split("=", 2);
                            // An empty key ends request() without sending anything and without
                            // calling handleResult.
                            if (TextUtils.isEmpty(p[0])) return;
                            // "k" with no "=" splits to just ["k"], so an empty value is padded
                            // in.
                            if (p.length < 2) {
                                p = insert(p, "");
                            }
                            formEncodingBuilder.add(p[0], p[1]);
                        }
                    } else {
                        // With only a URL, the form gets a single pair: key "uullnn" with an empty
                        // value.
                        formEncodingBuilder.add("uullnn", "");
                    }
                } else {
                    if (TextUtils.equals(type, "singleParam")) {//post,param为单字符串这种特殊情况
                        // Requires url[1]. For example, "a=1&b=2" adds a:1 and b:2, while "a=1&&b"
                        // adds a:1 and then returns on the empty middle entry.
                        String[] p = url[1].split("&");
                        for (int i = 0, j = p.length; i < j; i++) {
                            Log.d(TAG, "p" + i + ":" + p[i]);
                            String[] pa = p[i].split("=", 2);
                            if (TextUtils.isEmpty(pa[0])) return;
                            if (pa.length < 2) {
                                pa = insert(pa, "");
                            }
                            formEncodingBuilder.add(pa[0], pa[1]);
                        }
                    }
                }
                // The "other type" case reaches this point with no pairs added.
                RequestBody formBody = formEncodingBuilder.build();
                if (formBody != null) {
                    request = new Request.Builder()
                            .addHeader("User-Agent", "Android")
                            .url(url[0])
                            .post(formBody)
                            .build();
                } else {
                    request = new Request.Builder()
                            .addHeader("User-Agent", "Android")
                            .url(url[0])
                            .build();
                }
            } else {
                // For example, url[0] followed by "a=1" and "b=2" becomes url[0] + "?a=1&b=2",
                // with the entries joined unencoded.
                StringBuilder sb = new StringBuilder();
                sb.append(url[0]);
                for (int i = 1; i < url.length; i++) {
                    if (i == 1) {
                        sb.append("?");
                    }
                    sb.append(url[i]);
                    if (i < url.length - 1) {
                        sb.append("&");
                    }
                }
                request = new Request.Builder()
                        .addHeader("User-Agent", "Android")
                        .url(sb.toString())
                        .get()
                        .build();
            }
            mOkHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // Runs on an OkHttp worker thread, so handleResult is posted to the activity's
                    // UI thread.
                    errorCode = 2;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult("", errorCode);
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Reads the whole body on the worker thread. Any HTTP status lands here, so
                    // errorCode keeps its current value.
                    final String result = response.body().string();
                    if (result != null) {
                        log(result);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(result, errorCode);
                        }
                    });
                }
            });
        }

    }

    /**
     * 拼接数组，字符串
     *
     * @param arr
     * @param str
     * @return
     */
    private static String[] insert(String[] arr, String str) {
        // Returns a copy one slot longer with str appended; for example, ["k"] becomes ["k", ""].
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    private void log(String rs) {
        // Writes chunks of 1000 characters. A 2500-character body logs 0–1000, 1000–2000 and
        // 2000–2500; an exact multiple such as 2000 also logs an empty final chunk.
        int maxLogSize = 1000;
        for (int i = 0; i <= rs.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            end = end > rs.length() ? rs.length() : end;
            Log.d(TAG, rs.substring(start, end));
        }
    }

    /**
     * Called on the UI thread after the network call, but on the calling thread when the network
     * is unavailable.
     */
    public abstract void handleResult(String result, int errorCode);
}
