/*
 * Checks where app start leads: a logged-out user lands on the login screen and a logged-in user
 * on the main screen. startApp returns the activity the launch ended on.
 */
package com.yn.oblerex.activity.splash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestCase {

    @Test
    public void loggedOutUserIsSentToLogin() {
        assertTrue(startApp() instanceof LoginRegActivity);

        // The Application set up the SDK stand-ins: push registration stored its device token.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("device_token", null));
    }

    @Test
    public void loggedInUserIsSentToMain() {
        // Logging in first stores the session that the launch then finds.
        loginAs("13900000601", "pass0601");

        assertTrue(startApp() instanceof MainActivity);
    }
}
