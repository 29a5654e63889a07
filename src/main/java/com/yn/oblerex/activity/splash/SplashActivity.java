/*
 * Shows the splash layout, asks the cache store whether a user is logged in, and on the main
 * thread opens the main screen for a logged-in user or the login/registration screen otherwise,
 * then closes itself.
 */
package com.yn.oblerex.activity.splash;

import android.content.Intent;
import android.os.Bundle;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;

import rx.functions.Action1;

/**
 * 启动页. <br>
 *
 */

public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataProvider().getCacheStore()
                .isLoggedIn()
                .observeOn(getSchedulerProvider().getMainScheduler())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean logged) {
                        if (logged) {
                            startActivity(new Intent(getContext(), MainActivity.class));
                        } else {
                            startActivity(new Intent(getContext(), LoginRegActivity.class));
                        }
                        // Finishing after either branch takes the splash screen off the back
                        // stack, so Back from the next screen does not return here.
                        finish();
                    }
                });
    }
}
