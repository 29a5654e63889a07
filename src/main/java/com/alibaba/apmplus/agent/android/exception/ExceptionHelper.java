/*
 * Turns network and I/O throwables into negative error codes, formats the root-cause stack trace
 * as bounded text, and logs the top frame of selected exceptions. isFailureCode combines an error
 * code with an HTTP-style status to decide failure.
 */
package com.alibaba.apmplus.agent.android.exception;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import com.alibaba.apmplus.agent.android.logging.Logger;
import com.alibaba.apmplus.agent.android.logging.LoggerManager;

public class ExceptionHelper {
    private final static Logger logger = LoggerManager.getLogger();
    /**
     * The first matching type wins, and an unmatched throwable yields -1; timeouts map to -1001,
     * the same as the starting value. For example, an UnknownHostException returns -1006 and,
     * being an IOException, is also logged under "IOException".
     */
    public static int toErrorCode(Throwable throwable) {
        int errorCode = -1001;
        if (throwable instanceof ClientProtocolException) {
            errorCode = -1011;
        } else if (throwable instanceof UnknownHostException) {
            errorCode = -1006;
        } else if (throwable instanceof SocketTimeoutException
                || throwable instanceof ConnectTimeoutException) {
            errorCode = -1001;
        } else if (throwable instanceof ConnectException) {
            errorCode = -1004;
        } else if (throwable instanceof MalformedURLException) {
            errorCode = -1000;
        } else if (throwable instanceof SSLException) {
            errorCode = -1200;
        } else if (throwable instanceof FileNotFoundException) {
            errorCode = -1100;
        } else {
            errorCode = -1;
        }

        // EOFException is checked before its superclass IOException so it gets its own label.
        // IOException and RuntimeException are unrelated classes, so each throwable is logged at
        // most once.
        if (throwable instanceof EOFException) {
            logException(throwable, "EOFException");
        } else if (throwable instanceof IOException) {
            logException(throwable, "IOException");
        }

        if (throwable instanceof RuntimeException) {
            logException(throwable, "RuntimeException");
        }

        return errorCode;
    }

    public static String getErrorInfo(Throwable throwable) {
        String errorInfo = "bad getErrorInfoFromException";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Prints the deepest cause found by getRootCause, not the throwable itself; the length
            // limit below counts chars of the trace string.
            ExceptionHelper.getRootCause(throwable).printStackTrace(pw);
            String trace = sw.toString();
            // truncate to at most 16 KB
            errorInfo = "\r\n" + trace.substring(0, Math.min(trace.length(), 16 * 1024)) + "\r\n";
        } catch (Exception e) {
        }

        // Remains the fixed fallback text if formatting throws.
        return errorInfo;
    }

    /**
     * Follows getCause() at most 10 times and stops at a self-referencing cause. So a chain A, B,
     * C returns C, and a longer chain returns the eleventh throwable.
     */
    private static Throwable getRootCause(Throwable throwable) {
        int i = 1;
        while (true) {
            if ((throwable.getCause() == null)
                    || (throwable == throwable.getCause()) ) {
                break;
            }
            if (i > 10) {
                break;
            }

            throwable = throwable.getCause();

            i++;
        }

        return throwable;
    }

    public static void recordInfo(ThrowableInfo throwableInfo, String service) {
    }

    public static void logException(Throwable thr, String type){
        ThrowableInfo info = new ThrowableInfo(thr);
        // Reads frame 0, so the throwable must carry at least one stack frame. The message
        // combines the top class and method, that frame's file and line, the label, the exception
        // class and its message.
        StackTraceElement element = info.getStackTrace()[0];
        logger.errorMessage(String.format("ExceptionHelper: %s:%s(%s:%s) %s[%s] %s",info.getTopClassName(), info.getTopMethodName(), element.getFileName(), element.getLineNumber(), type, info.getClassName(), info.getMessage()));
        ExceptionHelper.recordInfo(info, type);
    }

    public static boolean isFailureCode(int statusCode, int errorCode) {
        // Failure when a specific error code is present (anything but -1) or the status lies
        // outside 100 to 399. So (200, -1) is success, while (404, -1) and (200, -1004) are
        // failures.
        if ((errorCode != -1) || statusCode < 100 || statusCode >= 400) {
            return true;
        } else {
            return false;
        }
    }

}
