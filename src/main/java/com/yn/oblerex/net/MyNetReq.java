/*
 * Rx-based HTTP helper on the shared BaseHttpReq client: each request overload wraps its arguments
 * in a RequestForm, and requestInterval returns an Observable that does nothing until subscribed.
 * On subscription the work moves to the io scheduler, where the request is built, executed
 * synchronously and its body read, and one Response carrying a NetStatusCode value and the body
 * text is emitted. Offline and IOException cases become codes in that Response rather than
 * onError. The last started Call is kept so cancel can stop it.
 */
package com.yn.oblerex.net;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.yn.oblerex.app.OblerexApplication;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.utils.DeviceUtils;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * okHttp http请求工具类
 */
public class MyNetReq extends BaseHttpReq implements NetStatusCode {

    /**
     * errCode holds a NetStatusCode value; result is the body text, or "" when no body was read.
     */
    public static class Response {
        public int errCode;
        public String result;

        public Response(int errCode, String result) {
            this.errCode = errCode;
            this.result = result;
        }

        public int getCode() {
            return errCode;
        }

        public String getResult() {
            return result;
        }
    }

    /**
     * Set only once a subscription reaches execution and overwritten by each later request, so
     * cancel reaches only the newest call.
     */
    private Call call;

    public void cancel() {
        call.cancel();
    }

    public Observable<Response> request(boolean get, String baseUrl) {
        return requestInterval(new RequestForm(get, baseUrl));
    }

    public Observable<Response> request(boolean get, String baseUrl, String params) {
        return requestInterval(new RequestForm(get, baseUrl, params));
    }

    public Observable<Response> request(boolean get, String baseUrl, List<String> params) {
        return requestInterval(new RequestForm(get, baseUrl, params));
    }

    public Observable<Response> request(boolean get, String baseUrl, String... params) {
        return requestInterval(new RequestForm(get, baseUrl, params));
    }

    private static class RequestForm {
        boolean get;
        String url;
        String[] params;

        RequestForm(boolean get, String url) {
            this.get = get;
            this.url = url;
        }

        /**
         * The string is split on "&": "a=1&b=2" gives ["a=1", "b=2"]; a null string throws
         * NullPointerException here, when request is called.
         */
        RequestForm(boolean get, String url, String params) {
            this.get = get;
            this.url = url;
            this.params = params.split("&");
        }

        /**
         * A null or empty list leaves params null, which means a fixed-key form for POST and no
         * query for GET.
         */
        RequestForm(boolean get, String url, List<String> params) {
            this.get = get;
            this.url = url;
            if (params != null && params.size() > 0) {
                this.params = new String[params.size()];
                params.toArray(this.params);
            }
        }

        RequestForm(boolean get, String baseUrl, String[] params) {
            this.get = get;
            this.url = baseUrl;
            // Keeps the caller's array itself, so changes to it before subscription reach the
            // request.
            this.params = params;
        }
    }

    private Observable<Response> requestInterval(RequestForm requestForm) {
        // One-element array so both anonymous map functions can write and read the same status; it
        // is new per call, so separate Observables keep separate codes.
        final int[] code = {NET_SUCCESS};
        // observeOn moves both maps to an io thread, keeping the blocking execute off the
        // subscriber's thread.
        return Observable.just(requestForm).observeOn(Schedulers.io()).map(new Func1<RequestForm, com.squareup.okhttp.Response>() {
            @Override
            public com.squareup.okhttp.Response call(RequestForm requestForm) {
                com.squareup.okhttp.Response response = null;
                Request request = generateRequest(requestForm);
                // A null request only happens when offline; the null response is passed on and the
                // next step turns it into an empty result.
                if (request == null) {
                    errorCode = code[0] = NET_NO_ACCESS;
                } else {
                    try {
                        call = mOkHttpClient.newCall(request);
                        response = call.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Every IOException, not only a timeout, is reported as NET_TIME_OUT.
                        errorCode = code[0] = NET_TIME_OUT;
                    }
                }
                return response;
            }
        }).map(new Func1<com.squareup.okhttp.Response, Response>() {
            @Override
            public Response call(com.squareup.okhttp.Response response) {
                Response result;
                if (response == null) {
                    result = new Response(code[0], "");
                } else {
                    try {
                        // The HTTP status is not consulted, so an error page still arrives with
                        // the code set above.
                        String temp = response.body().string();
                        result = new Response(code[0], temp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        errorCode = code[0] = NET_TIME_OUT;
                        result = new Response(code[0], "");
                    }
                }
                return result;
            }
        });
    }

    private Request generateRequest(RequestForm requestForm) {
        Request request;
        if (!DeviceUtils.isNetworkAvailable(OblerexApplication.getInstance())) {
            request = null;
        } else {
            if (!requestForm.get) {

                FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
                if (requestForm.params != null) {
                    String[] ss = requestForm.params;
                    for (String s : ss) {
                        // Split at the first "=", with a missing value padded to "". Unlike
                        // MyHttpReq, an empty key is sent rather than aborting.
                        String[] strSplit = s.split("=", 2);
                        if (strSplit.length < 2) {
                            strSplit = combineStr(strSplit, "");
                        }
                        formBodyBuilder.add(strSplit[0], strSplit[1]);
                    }
                } else {
                    // With no params a fixed key with an empty value keeps the form non-empty.
                    formBodyBuilder.add("uullnn", "");
                }

                RequestBody formBody = formBodyBuilder.build();
                request = new Request.Builder()
                        .addHeader("User-Agent", "Android")
                        .url(requestForm.url)
                        .post(formBody)
                        .build();
            } else {
                // GET appends the pairs as given: url "base" with ["a=1", "b=2"] becomes
                // "base?a=1&b=2", and no params leaves the url untouched.
                StringBuilder langBuilder = new StringBuilder();
                langBuilder.append(requestForm.url);
                if (requestForm.params != null) {
                    for (int i = 0; i < requestForm.params.length; i++) {
                        langBuilder.append(i == 0 ? "?" : "&");
                        langBuilder.append(requestForm.params[i]);
                    }
                }
                request = new Request.Builder()
                        .addHeader("User-Agent", "Android")
                        .url(langBuilder.toString())
                        .get()
                        .build();
            }
        }
        return request;
    }

    /**
     * Returns a copy of origin with str appended, e.g. ["k"] and "" give ["k", ""].
     */
    private static String[] combineStr(String[] origin, String str) {
        int size = origin.length;
        String[] newOne = new String[size + 1];
        System.arraycopy(origin, 0, newOne, 0, size);
        newOne[size] = str;
        return newOne;
    }
}
