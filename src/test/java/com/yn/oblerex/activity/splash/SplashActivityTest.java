package com.yn.oblerex.activity.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.yn.oblerex.AppTestCase;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestCase {


    private static String routeFromSplash() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("splash routes and closes", splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        // The Application set up the SDK stand-ins: push registration stored its device token.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("device_token", null));

        assertEquals(LoginRegActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void loggedInUserIsSentToMain() {
        loginAs("13900000601", "pass0601");

        assertEquals(MainActivity.class.getName(), routeFromSplash());
    }
}
