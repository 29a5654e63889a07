/*
 * Binds a phone number to an account signed in through a third party. loginWithWeibo yields a user
 * without a phone; the test then types a number and requests an SMS code, reading its value from
 * the backend. A wrong code is refused, and the right one leads to BindPhoneSetPwdActivity, where
 * a password is set and that activity's result is fed back to the bind screen. The cached user
 * must then carry the number and the bind flag.
 */
package com.yn.oblerex.activity.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.data.local.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends AppTestCase {

    /** Signs in with Weibo as the login screen does: an account without a phone number. */
    public static User<UserInfo> loginWithWeibo(String weiboUid) throws Exception {
        // The 2 passed here is the same value stored as thirdPartType below, and the token is
        // built from the uid so that each uid gets its own.
        User<UserInfo> user = new DataManagerImpl().getApiService()
                .oauthLogin(new ThirdUser(weiboUid, 2, "微博用户", "", "token_" + weiboUid, "test-device"))
                .toBlocking().first().getPayload();
        UserStore store = new DataManagerImpl().getCacheStore();
        store.saveUid(String.valueOf(user.getUid()));
        store.saveUser(user);
        // commit writes at once, so the flags are in place before any activity built afterwards
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("thirdPartUser", true).putInt("thirdPartType", 2).commit();
        return user;
    }

    @Test
    public void aNewNumberIsBoundWithAPassword() throws Exception {
        User<UserInfo> user = loginWithWeibo("5700000981");
        // A new third-party account starts with the phone flag at 0; the test ends by checking it
        // is 1.
        assertEquals(0, (int) user.getIs_bind_cellphone());
        final BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("您现在使用的是微博账号", ((TextView) activity.findViewById(R.id.tv_bind_type)).getText().toString());

        type(activity.findViewById(R.id.et_phone), "13900000981");
        click(activity.findViewById(R.id.tv_send_auth));
        // The code is sent asynchronously; the backend records it per number, so null means not
        // sent yet.
        await("sms sent", () -> backend.smsCode("13900000981") != null);

        // a wrong code is refused
        String code = backend.smsCode("13900000981");
        // Picks a code that cannot match: 111111 if the real code is 000000, otherwise 000000.
        type(activity.findViewById(R.id.et_auth), code.equals("000000") ? "111111" : "000000");
        click(activity.findViewById(R.id.btn_next));
        final String wrong = activity.getString(R.string.auth_code_error);
        // The refusal shows as a toast, and toastText reads it from the app's own toast layout.
        await("wrong code", () -> wrong.equals(toastText()));

        type(activity.findViewById(R.id.et_auth), code);
        click(activity.findViewById(R.id.btn_next));
        final ShadowActivity shadow = shadowOf(activity);
        // The password page is started for a result, so it appears in the for-result queue and not
        // in the plain started list.
        await("set password page", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult setPwd = shadow.getNextStartedActivityForResult();
        assertEquals("13900000981", setPwd.intent.getStringExtra("cellphone"));

        // Robolectric does not start the next activity itself, so the test builds it with the
        // captured intent.
        final BindPhoneSetPwdActivity pwdActivity =
                Robolectric.buildActivity(BindPhoneSetPwdActivity.class, setPwd.intent).setup().get();
        type(pwdActivity.findViewById(R.id.et_pwd), "pass0981");
        click(pwdActivity.findViewById(R.id.btn_confirm));
        await("bound", pwdActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pwdActivity).getResultCode());

        // Handing RESULT_OK back through receiveResult runs the bind screen's result handling,
        // after which it must be finishing.
        shadow.receiveResult(setPwd.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        BaseUser cached = LegacyLocalCache.getInstance().getUser(user.getUid() + "");
        assertEquals("13900000981", cached.getCellphone());
        assertEquals(1, (int) cached.getIs_bind_cellphone());
    }
}
