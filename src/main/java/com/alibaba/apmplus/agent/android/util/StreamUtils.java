/*
 * Reads an entire InputStream into a UTF-8 String and closes it, copying through a byte buffer.
 */
package com.alibaba.apmplus.agent.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readAsString(InputStream in) throws IOException {
        // The finally block closes the stream on success and on any read failure alike.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream; an empty
            // stream yields "".
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Same as readAsString, including closing the stream.
     */
    public static String readStream(InputStream in) throws IOException {
        return readAsString(in);
    }
}
