/*
 * Tests AuthLoginActivity. The first test registers a user through LoginRegActivityTest.registered
 * and opens the code-login screen from the login screen's link. It then requests an SMS code,
 * checks that a wrong code is refused, enters the backend's code, and passes the screen's
 * RESULT_OK back to the login screen, which goes on to MainActivity with the user's uid cached.
 * The second test removes the network and checks that the error toast appears and the loading
 * dialog is closed.
 */
package com.yn.oblerex.activity.login;

import static com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivityTest;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.data.DataManagerImpl;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginActivityTest extends AppTestCase {


    @Test
    public void loginWithSmsCode() {
        User<UserInfo> user = registered("13900000611", "pass0611");
        LoginRegActivity login = startApp();
        click(login.findViewById(R.id.tv_forgot_pwd_then));
        awaitStarted(AuthLoginActivity.class);
        final AuthLoginActivity auth = next(login);

        type((TextView) auth.findViewById(R.id.et_phone), "13900000611");
        click(auth.findViewById(R.id.tv_send_auth));
        final String sent = auth.getString(R.string.auth_code_already_send);
        await("sms code sent", () -> sent.equals(toastText()));
        // The real code is read from the test backend rather than typed as a constant, so the
        // check does not depend on which code the backend issues.
        String code = backend.smsCode("13900000611");

        // The wrong code is picked to differ from the real one: if the backend sent "000000" the
        // test types "111111", otherwise it types "000000".
        type((TextView) auth.findViewById(R.id.et_auth), code.equals("000000") ? "111111" : "000000");
        click(auth.findViewById(R.id.btn_login));
        final String wrong = auth.getString(R.string.auth_code_error);
        await("wrong code refused", () -> wrong.equals(toastText()));

        type((TextView) auth.findViewById(R.id.et_auth), code);
        click(auth.findViewById(R.id.btn_login));
        await("code accepted", auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // Robolectric does not carry a result from one activity to another on its own.
        // receiveResult hands the auth screen's RESULT_OK to the login screen's onActivityResult
        // for the intent it started.
        shadowOf(login).receiveResult(auth.getIntent(), Activity.RESULT_OK, null);
        awaitStarted(MainActivity.class);
        // The cache store holds the uid as a string, so the registered user's numeric uid is
        // compared through String.valueOf.
        assertEquals(String.valueOf(user.getUid()),
                new DataManagerImpl().getCacheStore().getUid().toBlocking().first());
    }

    @Test
    public void withoutNetworkTheLoadingDialogCloses() {
        AuthLoginActivity auth = Robolectric.buildActivity(AuthLoginActivity.class).setup().get();
        // A null active network makes the ConnectivityManager report no connection, so the login
        // request fails before it reaches the backend.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type((TextView) auth.findViewById(R.id.et_phone), "13900000613");
        type((TextView) auth.findViewById(R.id.et_auth), "123456");
        click(auth.findViewById(R.id.btn_login));

        // Entry 1 of the request_error array is the message the test expects when there is no
        // network.
        final String noNetwork = auth.getResources().getStringArray(R.array.request_error)[1];
        await("no network shown", () -> noNetwork.equals(toastText()));
        // The latest dialog is the loading dialog opened by the login click, and it must be
        // dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
