/*
 * Tests the answer pipeline. ResponseParser turns a MyNetReq.Response, which holds a client code
 * and a body, into an ApiResult. ResultTransformer then drops results whose client code marks a
 * failure and reports them to a BaseView. With no server code, getRespCodeOrDefault gives -1.
 * RecordingView captures the toast and the loading state so the transformer's side effects can be
 * checked.
 */
package com.yn.oblerex.subscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.BaseView;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.local.db.City;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

/**
 * The answer envelope and the client codes: 0 body read and parsed, 1 no network, 2 I/O failure;
 * a body that is no envelope ends in onError.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest extends AppTestCase {

    private static ApiResult<List<City>> cityList() {
        return new DataManagerImpl().getApiService().getCityList().toBlocking().first();
    }

    @Test
    public void withoutNetworkNothingIsSentAndCodeIs1() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the request stop before anything is sent, giving
        // client code 1, no payload and no server code.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiResult<List<City>> result = cityList();
        assertEquals(1, result.getCode());
        assertNull(result.getPayload());
        assertEquals(-1, result.getRespCodeOrDefault());
    }

    @Test
    public void failedConnectionGivesCode2() throws Exception {
        // Binding port 0 takes a free port from the system. Closing the socket at once leaves a
        // port nothing listens on, so the connection attempt fails.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // The legacy base URL is a shared setting that later requests also read, so the finally
        // block runs AppConfig.setOnline(true) even when an assertion fails.
        AppConfig.apiLegacyUrl = "http://127.0.0.1:" + closedPort + "/api/";
        try {
            ApiResult<List<City>> result = cityList();
            assertEquals(2, result.getCode());
            assertNull(result.getData());
        } finally {
            AppConfig.setOnline(true);
        }
    }

    @Test
    public void bodyThatIsNoEnvelopeEndsInOnError() {
        TestSubscriber<ApiResult<Object>> subscriber = new TestSubscriber<>();
        // A plain-text body such as "Too Many Attempts." is not JSON, so Gson throws and the
        // parser passes the JsonSyntaxException to onError instead of emitting a result.
        Observable.just(new MyNetReq.Response(0, "Too Many Attempts."))
                .compose(new ResponseParser<Object>(new TypeToken<CommonData<Object>>() {
                }))
                .subscribe(subscriber);
        subscriber.assertError(JsonSyntaxException.class);
    }

    @Test
    public void resultTransformerDropsClientErrorsAndPassesEnvelopes() {
        // An envelope carrying server code 4002 still parses with client code 0, so it counts as a
        // body that was read even though the server reports an error.
        ApiResult<String> ok = Observable.just(new MyNetReq.Response(0, "{\"code\":4002,\"message\":\"wrong\",\"data\":null}"))
                .compose(new ResponseParser<String>(new TypeToken<CommonData<String>>() {
                })).toBlocking().first();
        RecordingView view = new RecordingView();
        // With both boolean flags true, the code-2 result is toasted with its message, hides the
        // loading and is dropped. The envelope passes through, leaving one item with code 4002.
        List<CommonData<String>> passed = Observable.just(new ApiResult<String>(2, null), ok)
                .compose(new ResultTransformer<String>(view, true, true))
                .toList().toBlocking().single();
        assertEquals(1, passed.size());
        assertEquals(4002, passed.get(0).getRespCode());
        assertEquals(AppUtils.getErrorMessage(2), view.toast);
        assertTrue(view.loadingHidden);

        RecordingView quiet = new RecordingView();
        // With both flags false, a failed result is dropped silently: no toast is shown and the
        // loading state is left untouched.
        Observable.just(new ApiResult<String>(1, null))
                .compose(new ResultTransformer<String>(quiet, false, false))
                .subscribe();
        assertNull(quiet.toast);
        assertFalse(quiet.loadingHidden);
    }

    /**
     * Keeps only the last toast text and whether hideLoading was called; showLoading and
     * showBugToast do nothing.
     */
    private static class RecordingView implements BaseView {
        String toast;
        boolean loadingHidden;

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
            loadingHidden = true;
        }

        @Override
        public void showToast(String msg) {
            toast = msg;
        }

        @Override
        public void showBugToast() {
        }
    }
}
