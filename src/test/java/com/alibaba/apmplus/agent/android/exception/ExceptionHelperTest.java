/*
 * Checks two static ExceptionHelper helpers that the network reports depend on. isFailureCode
 * takes an HTTP status and an error code; the asserts show that a status outside 100..399, or an
 * error code of -1004, marks a failure. toErrorCode maps exception types to fixed negative codes,
 * with -1 for a plain IOException.
 */
package com.alibaba.apmplus.agent.android.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionHelperTest {

    /** isFailureCode is true for what NetworkReporter reports as an HTTP error. */
    @Test
    public void failureIsAnErrorCodeOrAStatusOutside100To399() {
        // 200 with error code -1 is the plain success case; -1 is the error code passed with every
        // passing status here.
        assertFalse(ExceptionHelper.isFailureCode(200, -1));
        // Both ends of the range pass: 100 and 399 are not failures.
        assertFalse(ExceptionHelper.isFailureCode(100, -1));
        assertFalse(ExceptionHelper.isFailureCode(399, -1));
        // 400 is the first status past the upper bound, so it fails, as does 500.
        assertTrue(ExceptionHelper.isFailureCode(400, -1));
        assertTrue(ExceptionHelper.isFailureCode(500, -1));
        // Status 0 lies below 100, so it counts as a failure even with error code -1.
        assertTrue(ExceptionHelper.isFailureCode(0, -1));
        // A non-default error code wins over the status: 200 still fails when it comes with -1004.
        assertTrue(ExceptionHelper.isFailureCode(200, -1004));
    }

    @Test
    public void throwablesMapToTheirErrorCodes() {
        assertEquals(-1011, ExceptionHelper.toErrorCode(new ClientProtocolException("protocol")));
        assertEquals(-1006, ExceptionHelper.toErrorCode(new UnknownHostException("host")));
        assertEquals(-1001, ExceptionHelper.toErrorCode(new SocketTimeoutException("timeout")));
        assertEquals(-1004, ExceptionHelper.toErrorCode(new ConnectException("refused")));
        assertEquals(-1000, ExceptionHelper.toErrorCode(new MalformedURLException("url")));
        assertEquals(-1200, ExceptionHelper.toErrorCode(new SSLException("tls")));
        // FileNotFoundException is itself an IOException, so the mapping has to match it before
        // the general IOException fallback to get -1100 rather than -1.
        assertEquals(-1100, ExceptionHelper.toErrorCode(new FileNotFoundException("gone")));
        // Any IOException without a specific code falls back to -1, the same code the first test
        // passes with successful statuses.
        assertEquals(-1, ExceptionHelper.toErrorCode(new IOException("other")));
    }
}
