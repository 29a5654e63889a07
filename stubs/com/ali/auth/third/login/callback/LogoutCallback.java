// Stand-in for the Alibaba sign-in SDK's LogoutCallback: the answer to AlibcLogin.logout.
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
