/*
 * Pairs the View and Presenter interfaces for the login and registration screen: LoginRegActivity
 * implements View and forwards user input, activity results and new intents to a Presenter, which
 * replies through View calls that show toasts or open another screen. Both interfaces are
 * package-private, so only classes in this package can use them.
 */
package com.yn.oblerex.activity.login.loginReg;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.yn.oblerex.BasePresenter;
import com.yn.oblerex.BaseView;

public class LoginRegContract {
    interface View extends BaseView {
        Activity getActivity();

        void alreadyExistPhone(@NonNull String phone);

        void closeWithNoComplete();

        void showToast_authCodeError();

        void showToast_authorizeDismiss();

        void showToast_authorizeFail();

        void showToast_authorizeSucceed();

        void showToast_loginSucceed(float score);

        void showToast_passwordError();

        void showToast_userNotExist();

        void showToast_wechatVersionOld();

        void toFirstOpenPage();

        void toMainPage();

        /**
         * The phone passed here becomes the "phone_code" extra of the password-setting screen.
         */
        void toRegSetPwdPage(@NonNull String phone);

        void toSetBaseInfoPage();

    }

    interface Presenter extends BasePresenter {
        void attemptLogin(@NonNull String phone, @NonNull String pwd);

        void attemptReg(@NonNull String phone);

        void newIntent(Intent intent);

        void result(int requestCode, int resultCode, Intent data);

        void taobaoOauth();

        void wechatOauth();

        void weiboOauth();
    }
}
