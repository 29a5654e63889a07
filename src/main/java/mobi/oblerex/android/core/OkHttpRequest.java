/*
 * Runs one HTTP call on a background thread and hands the response text to a subclass's
 * handleResult on the main thread. doInBackground takes the target URL first and form parameters
 * after it, either as separate "name=value" strings or, with type "singleParam", as one '&'-joined
 * string; parameters make it POST a form, none make it a GET. Each request carries a Cookie header
 * built from APP_OAUTH and LOGGED_USER in the private "COOKIE" preferences, and saveCookies writes
 * every Set-Cookie pair of the response back into that store, so later requests send what earlier
 * responses set.
 */
package mobi.oblerex.android.core;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.oblerex.android.utils.PhoneUtils;

public abstract class OkHttpRequest extends AsyncTask<String, Void, String> {
    /**
     * One client serves every instance, so the 30-second connect timeout set in the static block
     * below applies to all requests of this class.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final String TAG = "OkHttpRequest";

    static {
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    PreHandler preHandler;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor ;

    /**
     * Empty selects separate "name=value" arguments, "singleParam" selects one joined argument in
     * url[1], and any other value sends no form body at all.
     */
    private String type = "";

    public void setOnPreHandler(PreHandler preHandler) {
        this.preHandler = preHandler;
    }

    /**
     * Stays 0 when parsing succeeds, becomes 2 when there is no network and 1 when a parameter
     * name is empty; written in doInBackground and read in onPostExecute.
     */
    private int errorCode = 0;

    public OkHttpRequest() {
        // Opens the same "COOKIE" preferences that saveCookies writes, so stored cookies outlive
        // this task and are shared by every later instance.
        sharedPreferences = OblerexApplication.gainContext().getSharedPreferences("COOKIE", OblerexApplication.gainContext().MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public OkHttpRequest(String type) {
        this.type = type;
        sharedPreferences = OblerexApplication.gainContext().getSharedPreferences("COOKIE", OblerexApplication.gainContext().MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    protected String doInBackground(String... url) {
        FormEncodingBuilder formEncodingBuilder = null;
        String result;
        RequestBody formBody = null;
        // url[0] is always the request URL; only the entries after it are parameters.
        int paramSize = url.length;
        Log.d(TAG, "paramSize:" + paramSize);

        formEncodingBuilder = new FormEncodingBuilder();

        // Checked before any parsing, so an offline call returns null with code 2 and builds no
        // request.
        if (!PhoneUtils.isNetworkAvailable(OblerexApplication.gainContext())) {
            errorCode = 2;
            return null;
        }
        if (TextUtils.isEmpty(type)) {
            // With the URL alone, formBody stays null and the request below becomes a GET.
            if (paramSize > 1) {
                for (int i = 1; i < paramSize; i++) {
                    Log.d(TAG, "url[i]:" + url[i]);
                    // split drops trailing empty strings, so "q=" gives ["q"] and is padded below
                    // to value "". "a=b=c" keeps "b=c", and "=x" fails with errorCode 1.
                    String[] p = url[i].split("=", 2);
                    if (TextUtils.isEmpty(p[0])) {
                        errorCode = 1;
                        return null;
                    }
                    if (p.length < 2) {
                        // Pads a one-element split so p[1] exists, e.g. ["q"] becomes ["q", ""].
                        p = insert(p, "");
                    }
                    Log.d(TAG, "params:" + p[0] + " " + p[1]);
                    formEncodingBuilder.add(p[0], p[1]);

                }
                formBody = formEncodingBuilder.build();
            }
        } else if (TextUtils.equals(type, "singleParam")) {
            // url[1] holds all parameters joined with '&'
            String[] params = url[1].split("&");
            // split("&") drops trailing empty pieces, so "a=1&b=2&" gives two pairs, while
            // "a=1&&b=2" gives an empty middle piece whose empty name sets code 1.
            int size = params.length;
            for (int i = 0; i < size; i ++) {
                Log.d(TAG, "p" + i + ":" + params[i]);
                String[] p = params[i].split("=", 2);
                if (TextUtils.isEmpty(p[0])) {
                    errorCode = 1;
                    return null;
                }
                if (p.length < 2) {
                    p = insert(p, "");
                }
                formEncodingBuilder.add(p[0], p[1]);
            }
            formBody = formEncodingBuilder.build();

        }

        String APP_OAUTH = sharedPreferences.getString("APP_OAUTH", "");
        String LOGGED_USER = sharedPreferences.getString("LOGGED_USER", "");

        String cookies = "";
        // With APP_OAUTH "t" and LOGGED_USER "u" the header is "APP_OAUTH=t;LOGGED_USER=u;";
        // without a user only APP_OAUTH is sent, even when it is empty.
        if (!TextUtils.isEmpty(LOGGED_USER)) {
            cookies = "APP_OAUTH=" + APP_OAUTH + ";" + "LOGGED_USER=" + LOGGED_USER + ";";
        } else {
            cookies = "APP_OAUTH=" + APP_OAUTH + ";";
        }
        Request request = null;
        if (formBody!= null) {
            request = new Request.Builder().addHeader("Cookie", cookies).addHeader("User-Agent", "Android").url(url[0]).post(formBody).build();

        }else {
            request = new Request.Builder().addHeader("Cookie", cookies).addHeader("User-Agent", "Android").url(url[0]).build();

        }
        Log.d("url", url[0]);
        try {
            Log.d("OkHttpClient Headers", request.headers().names().toString());
            // execute() blocks, which is why this runs in doInBackground; cookies are saved before
            // the body is read.
            Response response = mOkHttpClient.newCall(request).execute();
            saveCookies(response);
            result = response.body().string();

        } catch (IOException e) {
            Log.e(TAG, "request error:" + e.toString());
            e.printStackTrace();
            // On an I/O failure the result is null but errorCode keeps its value, normally 0.
            result = null;
        }
        return result;
    }

    private static String[] insert(String[] arr, String str) {
        int size = arr.length; //获取原数组长度

        String[] tmp = new String[size + 1]; //新建临时字符串数组,大小为原数组长度+1

        System.arraycopy(arr, 0, tmp, 0, size); //先把原数组的东西复制到临时字符串数组

        tmp[size] = str; //把要添加的字符串添加到临时数组的末尾

        return tmp;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            log(result);
            handleResult(result, errorCode);
        } else {
            handleResult(result, errorCode);
        }

    }

    private void log(String msg) {
        int maxSize = 1000;
        // Logs in 1000-character pieces: 2500 characters give 0–1000, 1000–2000 and 2000–2500, and
        // a length of exactly 2000 ends with one empty piece.
        for(int i=0; i<=msg.length()/maxSize; i++) {
            int start = i*maxSize;
            int end = (i+1)*maxSize;
            end = end > msg.length() ? msg.length() : end;
            Log.d(TAG,msg.substring(start, end));
        }
    }

    private void saveCookies(Response response) {
        List<String> headers = response.headers("Set-Cookie");
        if (headers != null) {
            for (int i = 0 ; i < headers.size(); i++) {
                // Every ';'-separated piece is stored as its own key, so attributes such as
                // "Path=/" land under "Path" too, and a piece without '=' is stored with value "".
                String[] cookievalues = headers.get(i).split(";");
                for (int j = 0; j < cookievalues.length; j++) {
                    String[] keyPair = (cookievalues[j].split("=", 2));
                    String key = keyPair[0].trim();
                    String value = keyPair.length > 1 ? keyPair[1].trim() : "";
                    editor.putString(key, value);
                }
                // Commits once per Set-Cookie header, synchronously, on the background thread.
                editor.commit();
                Log.d("OkHttpClient", "headers: Set-Cookie #" + i);
            }
        }
    }

    /**
     * Called on the main thread; result is null whenever errorCode is 1 or 2 or the request
     * failed.
     */
    public abstract void handleResult(String result, int errorCode);

    public interface PreHandler {
        void preHandler(String result);
    }
}
