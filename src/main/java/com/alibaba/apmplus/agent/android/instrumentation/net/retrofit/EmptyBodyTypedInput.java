/*
 * Retrofit body with no content, used by ContentBufferingTypedInput when a response has none. in()
 * returns a new empty stream on every call, length() is 0, and the MIME type is fixed HTML with
 * UTF-8.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.retrofit;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import retrofit.mime.TypedInput;

public class EmptyBodyTypedInput implements TypedInput {
    public EmptyBodyTypedInput() {
    }

    @Override
    public InputStream in() {

        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public long length() {

        return 0;
    }


    @Override
    public String mimeType() {
        // default of UTF-8
        return "text/html;charset=utf-8";
    }
}
