/*
 * Binds a third-party account to a logged-in user on the account-safety screen. Each test sets the
 * id that a static field of the SDK class hands back, taps the row, and waits until the row reads
 * as bound. It then checks that the row is disabled and that the cached user carries the bind
 * flag. The static fields are saved on construction and restored after each test.
 */
package com.yn.oblerex.activity.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest extends AppTestCase {

    /**
     * Read when the test instance is built, before the test body changes it, so restoreWeiboUid
     * can put the earlier value back.
     */
    private final String weiboUid = SsoHandler.uid;
    private final String taobaoOpenId = AlibcLogin.openId;

    @After
    public void restoreWeiboUid() {
        SsoHandler.uid = weiboUid;
        AlibcLogin.openId = taobaoOpenId;
    }

    @Test
    public void weiboIsBoundToTheAccount() {
        final User<UserInfo> user = loginAs("13900000971", "pass0971");
        SsoHandler.uid = "5700000971";
        final AccountSafeActivity activity = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        final TextView weibo = activity.findViewById(R.id.tv_bind_weibo);
        assertEquals(activity.getString(R.string.to_bind), weibo.getText().toString());
        // The phone row masks the number, keeping only its first three and last four digits.
        assertEquals("139****0971", ((TextView) activity.findViewById(R.id.tv_bind_phone)).getText().toString());

        click(activity.findViewById(R.id.ll_bind_weibo));

        final String bound = activity.getString(R.string.already_bind);
        // The bind goes through the backend asynchronously, so the change of the row's text is the
        // signal to wait for.
        await("weibo bound", () -> bound.equals(weibo.getText().toString()));
        assertFalse(activity.findViewById(R.id.ll_bind_weibo).isEnabled());
        // Reads the user from LegacyLocalCache, keyed by the uid as a string, so the flag must
        // have reached local storage and not only the screen.
        assertEquals(1, (int) LegacyLocalCache.getInstance().getUser(user.getUid() + "").getIs_bind_weibo());
    }

    @Test
    public void taobaoIsBoundToTheAccount() {
        final User<UserInfo> user = loginAs("13900000972", "pass0972");
        AlibcLogin.openId = "tb_openid_0972";
        final AccountSafeActivity activity = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        final TextView taobao = activity.findViewById(R.id.tv_bind_taobao);
        assertEquals(activity.getString(R.string.to_bind), taobao.getText().toString());

        click(activity.findViewById(R.id.ll_bind_taobao));

        final String bound = activity.getString(R.string.already_bind);
        await("taobao bound", () -> bound.equals(taobao.getText().toString()));
        assertFalse(activity.findViewById(R.id.ll_bind_taobao).isEnabled());
        assertEquals(1, (int) LegacyLocalCache.getInstance().getUser(user.getUid() + "").getIs_bind_taobao());
    }
}
