package com.yn.oblerex.net;

import static org.junit.Assert.assertEquals;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.remote.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login state is the server's session cookie, kept in the "COOKIE" preferences: a new client
 * (as after a restart) is still logged in, and a logout ends it there too.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest extends AppTestCase {

    private static ApiResult<User<UserInfo>> userInfo() {
        return new DataManagerImpl().getApiService().getUserInfo().toBlocking().first();
    }

    @Test
    public void sessionOutlivesTheClient() {
        loginAs("13900000401", "secret401");
        BaseHttpReq.initClient(RuntimeEnvironment.getApplication());
        ApiResult<User<UserInfo>> info = userInfo();
        assertEquals(200, info.getRespCodeOrDefault());
        assertEquals("13900000401", info.getPayload().getCellphone());
    }

    @Test
    public void logoutEndsTheKeptSession() {
        loginAs("13900000402", "secret402");
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "Oauth/logout/", "device_token=").toBlocking().first();
        BaseHttpReq.initClient(RuntimeEnvironment.getApplication());
        assertEquals(5001, userInfo().getRespCodeOrDefault());
    }
}
