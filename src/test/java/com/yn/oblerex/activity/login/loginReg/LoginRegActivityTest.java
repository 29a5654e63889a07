/*
 * Tests the login and register screen and offers two static helpers that other tests reuse: tabOf,
 * which finds the pager page containing a view, and registered, which creates a user with base
 * info and then logs out. The tests cover password login, SMS registration through
 * RegSetPwdActivity and SetBaseInfoActivity, a taken number moving to the login tab, Weibo and
 * Taobao login, the agreement page and AppCompat inflation. Each following screen is driven on its
 * own, and its result is passed back to the login screen with receiveResult.
 */
package com.yn.oblerex.activity.login.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.AgreementActivity;
import com.yn.oblerex.activity.login.RegSetPwdActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyNetReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LoginRegActivityTest extends AppTestCase {

    /** The pager page (login or register tab) that holds the view. */
    public static View tabOf(Activity activity, int viewId) {
        // Both tabs contain views with the same ids, such as et_phone. Scoping later lookups to
        // one tab keeps them from hitting the other tab's copy.
        View view = activity.findViewById(viewId);
        // Walks up until the parent is the ViewPager, so the returned view is the pager's direct
        // child, the page itself. The view must lie inside a ViewPager.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A registered user with base info, logged out again. */
    public static User<UserInfo> registered(String cellphone, String password) {
        // loginAs signs the user in so that the saveUserInfo request with height, weight, age and
        // complexion is made for that user.
        User<UserInfo> user = loginAs(cellphone, password);
        new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/saveUserInfo",
                "for_who=1", "height=180", "weight=72", "age=25", "complexion=2").toBlocking().first();
        // Logging out afterwards leaves the cache store without the user, so a test that starts
        // the app next begins logged out.
        new DataManagerImpl().getCacheStore().logout().toBlocking().first();
        return user;
    }

    private static String storedUid() {
        // Reads the uid from the cache store synchronously. Tests treat "0" as no user stored.
        return new DataManagerImpl().getCacheStore().getUid().toBlocking().first();
    }

    @Test
    public void cellphoneAndPasswordLogin() {
        User<UserInfo> user = registered("13900000603", "pass0603");
        final LoginRegActivity activity = startApp();
        View tab = tabOf(activity, R.id.btn_login);
        type((TextView) tab.findViewById(R.id.et_phone), "13900000603");
        type((TextView) tab.findViewById(R.id.et_pwd), "wrong0603");
        click(tab.findViewById(R.id.btn_login));
        final String refused = activity.getString(R.string.pwd_error);
        await("wrong password refused", () -> refused.equals(toastText()));
        // After the refused password the cache still holds "0", so a failed login stores nothing.
        assertEquals("0", storedUid());

        type((TextView) tab.findViewById(R.id.et_pwd), "pass0603");
        click(tab.findViewById(R.id.btn_login));

        awaitStarted(MainActivity.class);
        assertEquals(String.valueOf(user.getUid()), storedUid());
        // The after_login toast is read right after MainActivity starts, so the login flow must
        // show it before that launch.
        assertEquals(activity.getString(R.string.after_login), toastText());
    }

    @Test
    public void registerWithSmsCodePasswordAndBaseInfo() {
        final LoginRegActivity activity = startApp();
        View tab = tabOf(activity, R.id.btn_reg);
        type((TextView) tab.findViewById(R.id.et_phone), "13900000605");
        click(tab.findViewById(R.id.btn_reg));

        awaitStarted(RegSetPwdActivity.class);
        final RegSetPwdActivity setPwd = next(activity);
        final String sent = activity.getString(R.string.auth_code_already_send);
        await("sms code sent", () -> sent.equals(toastText()));
        // The code comes from the backend for this number, after the toast confirms it was sent.
        type((TextView) setPwd.findViewById(R.id.et_auth), backend.smsCode("13900000605"));
        type((TextView) setPwd.findViewById(R.id.et_pwd), "pass0605");
        click(setPwd.findViewById(R.id.btn_reg_confirm));
        await("password set", setPwd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setPwd).getResultCode());
        // RegSetPwdActivity's RESULT_OK is passed back by hand. For a new profile the login screen
        // then continues to SetBaseInfoActivity.
        shadowOf(activity).receiveResult(setPwd.getIntent(), Activity.RESULT_OK, null);

        // A new profile goes on to the base info.
        awaitStarted(SetBaseInfoActivity.class);
        final SetBaseInfoActivity baseInfo = next(activity);
        // Idling lets the base info screen finish its setup before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(baseInfo.findViewById(R.id.rl_goto_uullnn));
        await("base info saved", baseInfo::isFinishing);
        // SetBaseInfoActivity finishes with result code 2, and that code plus its result intent
        // are handed to the login screen, which then starts MainActivity.
        assertEquals(2, shadowOf(baseInfo).getResultCode());
        shadowOf(activity).receiveResult(baseInfo.getIntent(), 2, shadowOf(baseInfo).getResultIntent());

        awaitStarted(MainActivity.class);
        String uid = storedUid();
        assertNotEquals("0", uid);
        UserInfo info = LegacyLocalCache.getInstance().getUserInfo(uid);
        // Height is stored as a string. Parsing it as a float and truncating lets a value such as
        // "175.0" compare equal to 175.
        assertEquals(175, (int) Float.parseFloat(info.getHeight()));
    }

    @Test
    public void registeringATakenNumberTurnsToTheLoginTab() {
        registered("13900000607", "pass0607");
        // Built directly instead of through startApp, so only the login screen is involved.
        final LoginRegActivity activity = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
        View tab = tabOf(activity, R.id.btn_reg);
        type((TextView) tab.findViewById(R.id.et_phone), "13900000607");
        click(tab.findViewById(R.id.btn_reg));

        final ViewPager pager = activity.findViewById(R.id.vp_log);
        // In this pager, index 1 is the login tab. Registering a number that is already taken
        // switches to it.
        await("login tab shown", () -> pager.getCurrentItem() == 1);
        assertEquals(activity.getString(R.string.already_register_plz_login), toastText());
        // The number typed on the register tab must appear in the login tab's phone field.
        assertEquals("13900000607",
                ((TextView) tabOf(activity, R.id.btn_login).findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void weiboAndTaobaoLogin() {
        // The Weibo uid is placed in SsoHandler's static field before the click. The test then
        // expects a new profile and a stored uid for it.
        SsoHandler.uid = "5700000609";
        final LoginRegActivity activity = startApp();
        click(activity.findViewById(R.id.iv_login_weibo));
        // A new profile goes on to the base info.
        awaitStarted(SetBaseInfoActivity.class);
        String weiboUid = storedUid();
        assertNotEquals("0", weiboUid);

        new DataManagerImpl().getCacheStore().logout().toBlocking().first();
        // Removes the launch left over from the Weibo login, so the next wait sees only the screen
        // opened by the Taobao login.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlibcLogin.openId = "tb_openid_0609";
        click(activity.findViewById(R.id.iv_login_taobao));
        // The authorize_success toast is checked right after the click, without waiting.
        assertEquals(activity.getString(R.string.authorize_success), toastText());
        awaitStarted(SetBaseInfoActivity.class);
        String taobaoUid = storedUid();
        assertNotEquals("0", taobaoUid);
        // Different uids show that the Taobao login created its own user rather than reusing the
        // Weibo one.
        assertNotEquals(weiboUid, taobaoUid);
    }

    @Test
    public void agreementIsShown() {
        LoginRegActivity activity = startApp();
        click(activity.findViewById(R.id.tv_protocol));

        awaitStarted(AgreementActivity.class);
        AgreementActivity agreement = next(activity);
        WebView webView = agreement.findViewById(R.id.wv_webView);
        // The agreement loads the backend's base URL plus "provision", under the user_agreement
        // title.
        assertEquals(backend.baseUrl() + "provision", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.user_agreement),
                ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theScreenIsInflatedAsCompatWidgets() {
        LoginRegActivity activity = startApp();
        // An AppCompatImageView in place of a plain ImageView shows that the layout went through
        // AppCompat inflation.
        assertTrue(activity.findViewById(R.id.iv_login_wechat) instanceof AppCompatImageView);
    }
}
