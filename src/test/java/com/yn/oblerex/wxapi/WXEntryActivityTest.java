package com.yn.oblerex.wxapi;

import static com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest.awaitStarted;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.data.DataManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTestCase {

    @Before
    public void freshInstall() throws Exception {
        LoginRegActivityTest.freshInstall();
    }

    @Test
    public void wechatLoginReturnsToTheLoginScreenAndGoesOnToMain() {
        ActivityController<LoginRegActivity> login = Robolectric.buildActivity(LoginRegActivity.class).setup();
        click(login.get().findViewById(R.id.iv_login_wechat));

        // WeChat (its stand-in) answers by starting the app's WXEntryActivity.
        awaitStarted(WXEntryActivity.class);
        Intent fromWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        await("wechat code exchanged", entry::isFinishing);

        awaitStarted(LoginRegActivity.class);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNotEquals("0", new DataManagerImpl().getCacheStore().getUid().toBlocking().first());

        login.newIntent(back);
        awaitStarted(MainActivity.class);
    }
}
