/*
 * Posts one caller-built request body to the URL given at construction on a background thread and
 * passes the response text to handleResult on the main thread. It sends no cookies and does no
 * connectivity check; an I/O failure gives a null result.
 */
package mobi.oblerex.android.core;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public abstract class UpLoadImageOkHttpRequest extends AsyncTask<RequestBody, Void, String> {
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final String TAG = "UpLoadImageOkHttpRequest";

    static {
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    String url = "";
    private int errorCode = 0;

    public UpLoadImageOkHttpRequest(String url) {
        this.url = url;
    }

    @Override
    protected String doInBackground(RequestBody... requestBody) {
        String result;
        Request request = null;

        // Only the first body is used; any further arguments are ignored.
        if (requestBody[0] != null) {
            request = new Request.Builder().url(url).post(requestBody[0]).build();
        }

        try {
            Response response = mOkHttpClient.newCall(request).execute();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Both branches call handleResult; only a non-null result is logged first.
        if (result != null) {
            log(result);
            handleResult(result, errorCode);
        } else {
            handleResult(result, errorCode);
        }

    }

    private void log(String msg) {
        int maxSize = 1000;
        for (int i = 0; i <= msg.length() / maxSize; i++) {
            int start = i * maxSize;
            int end = (i + 1) * maxSize;
            end = end > msg.length() ? msg.length() : end;
            Log.d(TAG,msg.substring(start, end));
        }
    }

    public abstract void handleResult(String result, int errorCode);

}
