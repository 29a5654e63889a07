/*
 * Tests WXEntryActivity, the screen that WeChat calls back. A login callback exchanges the code,
 * stores a uid and sends the app back to the login screen with CLEAR_TOP, which then moves on to
 * main. A bind callback marks the logged-in account as bound. A share callback either toasts a
 * failure or credits the shared link. WXAPIFactory.user is a static field shared across tests, so
 * it is saved when the test is created and restored after each test.
 */
package com.yn.oblerex.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.bind.AccountSafeActivity;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTestCase {

    /**
     * Captured when the test instance is created, before any test writes to it, so
     * restoreWechatUser can put the original value back.
     */
    private final String wechatUser = WXAPIFactory.user;


    @After
    public void restoreWechatUser() {
        WXAPIFactory.user = wechatUser;
    }

    @Test
    public void wechatLoginReturnsToTheLoginScreenAndGoesOnToMain() {
        LoginRegActivity login = startApp();
        click(login.findViewById(R.id.iv_login_wechat));

        // WeChat (its stand-in) answers by starting the app's WXEntryActivity.
        awaitStarted(WXEntryActivity.class);
        // The callback intent is taken from the application's list of started activities and used
        // to build the entry screen, as the system would start it.
        Intent fromWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        await("wechat code exchanged", entry::isFinishing);

        awaitStarted(LoginRegActivity.class);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // CLEAR_TOP on the return intent brings back the existing login screen instead of stacking
        // a new one on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A uid other than "0" means a user is now logged in.
        assertNotEquals("0", new DataManagerImpl().getCacheStore().getUid().toBlocking().first());

        // LoginRegActivity is singleTask: the running screen gets the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(login, back);
        awaitStarted(MainActivity.class);
    }

    @Test
    public void wechatIsBoundToTheLoggedInAccount() {
        final User<UserInfo> user = loginAs("13900000973", "pass0973");
        // This WeChat user is set for this test only; the @After method restores the earlier
        // value.
        WXAPIFactory.user = "wx0973";
        ActivityController<AccountSafeActivity> safe = Robolectric.buildActivity(AccountSafeActivity.class).setup();
        click(safe.get().findViewById(R.id.ll_bind_wechat));

        awaitStarted(WXEntryActivity.class);
        Intent fromWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup().get();
        await("wechat bound", entry::isFinishing);
        // The cast to int makes the comparison numeric rather than a comparison between boxed
        // objects.
        assertEquals(1, (int) LegacyLocalCache.getInstance().getUser(user.getUid() + "").getIs_bind_wechat());

        // Back on the screen, which reads the cached user again.
        safe.pause().resume();
        assertEquals(safe.get().getString(R.string.already_bind),
                ((TextView) safe.get().findViewById(R.id.tv_bind_wechat)).getText().toString());
        assertFalse(safe.get().findViewById(R.id.ll_bind_wechat).isEnabled());
    }

    @Test
    public void shareAnswersReportMomentsByTheLongerPrefixAndFailuresNot() throws Exception {
        loginAs("13900000974", "pass0974");
        // The transaction is a prefix followed by the link. errCode -1 is a failed share, which
        // shows share_fail and credits nothing.
        Intent failed = shareAnswer("shareWechat" + "http://x/invite", -1);
        Robolectric.buildActivity(WXEntryActivity.class, failed).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_fail), toastText());

        Robolectric.buildActivity(WXEntryActivity.class, shareAnswer("shareWechatMoment" + "http://x/app", 0)).setup();
        await("moments credit", () -> sharedLink("moments") != null);
        assertEquals("http://x/app", sharedLink("moments"));
        assertNull(sharedLink("wechat"));
    }

    /** WeChat's answer to a share request, as its stand-in sends it. */
    private static Intent shareAnswer(String transaction, int errCode) {
        // Carries the three extras a share answer holds: command type SendMessageToWX.TYPE, the
        // transaction string and the error code.
        return new Intent().putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, SendMessageToWX.TYPE)
                .putExtra(WXAPIFactory.EXTRA_TRANSACTION, transaction)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
    }
}
