/*
 * Posts a caller-built RequestBody to the URL given to the constructor on a background thread,
 * then hands the body text and an error code to the subclass's handleResult on the UI thread. It
 * uses its own static client, separate from BaseHttpReq's, with 5-second connect and read and
 * 10-second write timeouts set once when the class loads.
 */
package com.yn.oblerex.net;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 上传图片类
 *
 */
public abstract class UpLoadImageOkHttpRequest extends AsyncTask<RequestBody, Void, String> {

    /**
     * okhttp
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * 访问接口的url
     */
    String url = "";

    static {
        mOkHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
    }

    public UpLoadImageOkHttpRequest(String baseUrl) {
        this.url = baseUrl;
    }

    /**
     * 在此处处理返回的结果
     */
    public abstract void handleResult(String result, int resultCode);

    /**
     * errorCode
     */
    private int errorCode = 0;

    @Override
    protected String doInBackground(RequestBody... params) {
        String result = null;
        Request request = null;
        // Only the first argument is used; a null body builds no request, so handleResult gets
        // null with errorCode still 0.
        if (params[0] != null) {
            request = new Request.Builder()
                    .url(url)
                    .post(params[0])
                    .build();
        }
        // An IOException leaves result null and sets errorCode to 2, a failed request.
        try {
            if (request != null) {
                // The HTTP status is not checked, so any reply body is returned as the result.
                result = mOkHttpClient.newCall(request).execute().body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = 2;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Both branches pass the same values, so handleResult must accept a null result.
        if (result != null) {
            log(result);
            handleResult(result, errorCode);
        } else {
            handleResult(result, errorCode);
        }
    }

    private void log(String msg) {
        int p = 1000;
        for (int i = 0; i <= msg.length() / p; i++) {
            int start = i * p;
            int end = (i + 1) * p;
            end = end > msg.length() ? msg.length() : end;
        }
    }
}
