/*
 * An OkHttp 3 response body over an already loaded source, with content type and length fixed when
 * it is built. Closing goes to the original body, and equals and hashCode compare all four fields.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import okio.BufferedSource;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class PrebufferedResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final BufferedSource source;
    private final MediaType mediaType;
    private final long length;

    public PrebufferedResponseBody(ResponseBody delegate, BufferedSource source) {
        this.delegate = delegate;
        this.source = source;
        mediaType = delegate.contentType();
        // Keeps the declared length when it is known. Otherwise it takes the buffered size at this
        // moment: a declared -1 with 2,048 bytes loaded gives 2,048, and that stays even after the
        // caller reads some.
        length = delegate.contentLength() >= 0 ? delegate.contentLength() : source.buffer().size();
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrebufferedResponseBody that = (PrebufferedResponseBody) o;

        if (length != that.length) return false;
        if (delegate != null ? !delegate.equals(that.delegate) : that.delegate != null)
            return false;
        if (source != null ? !source.equals(that.source) : that.source != null)
            return false;
        return mediaType != null ? mediaType.equals(that.mediaType) : that.mediaType == null;

    }

    @Override
    public int hashCode() {
        int result = delegate != null ? delegate.hashCode() : 0;
        result = 31 * result + (source != null ? source.hashCode() : 0);
        // Folds the long into an int by XORing its two halves: 4,294,967,301 (2^32 + 5) gives 5 ^
        // 1 = 4.
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + (mediaType != null ? mediaType.hashCode() : 0);
        return result;
    }

    public BufferedSource source() {
        return source;
    }
}
