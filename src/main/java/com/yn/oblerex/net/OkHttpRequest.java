/*
 * Runs one HTTP call off the UI thread with a shared OkHttp client and hands the response text to
 * the subclass's handleResult on the UI thread. initClient must run before any request: it builds
 * the static client with a cookie store kept through the Context and a 10 second connect timeout.
 * The first execute argument is the URL and the rest are parameters, sent either as a form-encoded
 * POST or as a GET query string, chosen by the constructor. When the network is down, errorCode
 * becomes 1 and handleResult receives null.
 */
package com.yn.oblerex.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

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

public abstract class OkHttpRequest extends AsyncTask<String, Void, String> {

    /**
     * Shared by every request and set only by initClient, so each request sends and stores the
     * same cookies.
     */
    private static OkHttpClient mOkHttpClient = null;
    private static final String TAG = "OkHttpRequest";

    /**
     * Empty means each extra argument is one "key=value" pair. "singleParam" means the second
     * argument holds all pairs joined by '&'. Any other value sends a form with no fields.
     */
    private String type = "";
    private boolean isGet;
    private int errorCode = 0;

    public OkHttpRequest(boolean isGet) {
        this.isGet = isGet;
    }

    public OkHttpRequest() {
        isGet = false;
    }

    public OkHttpRequest(String type) {
        this.type = type;
        // Dereferences the static client, so initClient must have run before this constructor is
        // used. isGet stays false, so requests are POSTs.
        mOkHttpClient.getCookieHandler();
    }

    public static void initClient(Context context) {
        mOkHttpClient = new OkHttpClient();
        // cookie enabled
        mOkHttpClient.setCookieHandler(new CookieManager(
                new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
    }

    @Override
    protected String doInBackground(String... url) {
        //如果没网
        if (!PhoneUtils.isNetworkAvailable(OblerexApplication.getContext())) {
            // 1 is the only code set here. An empty key or an I/O failure also returns null but
            // leaves errorCode at 0.
            errorCode = 1;
            return null;
        }

        Request request;
        if (!isGet) {
            int params = url.length;
            FormEncodingBuilder builder = new FormEncodingBuilder();
            if (TextUtils.isEmpty(type)) {
                if (params > 1) {
                    for (int i = 1; i < params; i++) {
                        Log.d(TAG, "url[i]:" + url[i]);
                        // "a=b=c" gives key "a" and value "b=c". "a=" splits to ["a"] because
                        // trailing empties are dropped, so "" is appended as the value. "=x" has
                        // an empty key and aborts the whole call with null and errorCode 0.
                        String[] p = url[i].split("=", 2);
                        if (TextUtils.isEmpty(p[0])) return null;
                        if (p.length < 2) p = insert(p, "");
                        Log.d(TAG, "params:" + p[0] + " " + p[1]);
                        builder.add(p[0], p[1]);
                    }
                } else {
                    // With only a URL argument, the form still gets one field with an empty value.
                    builder.add("uullnn", "");
                }
            } else if (TextUtils.equals(type, "singleParam")) {

                // For example, "a=1&b=&c" becomes the fields a=1, b="" and c="".
                String[] splits = url[1].split("&");
                for (int i = 0, len = splits.length; i < len; i++) {
                    Log.d(TAG, "p" + i + ":" + splits[i]);
                    String[] p = splits[i].split("=", 2);
                    if (TextUtils.isEmpty(p[0])) return null;
                    if (p.length < 2) p = insert(p, "");
                    builder.add(p[0], p[1]);
                }
            }

            RequestBody body = builder.build();
            Log.v(TAG, body.toString());

            if (body != null) {
                request = new Request.Builder().addHeader("User-Agent", "Android")
                        .url(url[0])
                        .post(body)
                        .build();
            } else {
                request = new Request.Builder().addHeader("User-Agent", "Android")
                        .url(url[0])
                        .build();
            }
            Log.d("url", url[0]);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(url[0]);
            for (int i = 1; i < url.length; i++) {
                if (i == 1) {
                    sb.append("?");
                }
                sb.append(url[i]);
                if ((i + 1) < url.length) {
                    sb.append("&");
                }
            }
            request = new Request.Builder().addHeader("User-Agent", "Android")
                    .url(sb.toString())
                    .get()
                    .build();
            Log.d("url", sb.toString());
        }

        Response response;
        try {
            Log.d("OkHttpClient Headers", request.headers().toString());
            response = mOkHttpClient.newCall(request).execute();
            // Reads the whole body as text whatever the HTTP status, so an error page also arrives
            // as a result.
            String data = response.body().string();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a new array one longer than arr, with str as its last element.
     */
    private static String[] insert(String[] arr, String str) {
        int size = arr.length;
        String[] tmp = new String[size + 1];
        System.arraycopy(arr, 0, tmp, 0, size);
        tmp[size] = str;
        return tmp;
    }

    @Override
    protected void onPostExecute(String result) {
        // Both branches call handleResult. A non-null result is only logged first.
        if (result != null) {
            log(result);
            handleResult(result, errorCode);
        } else {
            handleResult(result, errorCode);
        }
    }

    private void log(String result) {
        int power = 1000;
        // Splits the text into 1000-character chunks for the log. A 2500-character result logs
        // [0,1000), [1000,2000) and [2000,2500); a length of exactly 2000 adds a final empty
        // chunk.
        for (int i = 0; i <= result.length() / power; i++) {
            int start = i * power;
            int end = (i + 1) * power;
            end = end > result.length() ? result.length() : end;
            Log.d("OkHttpRequest", result.substring(start, end));
        }
    }

    public abstract void handleResult(String result, int errorCode);
}
