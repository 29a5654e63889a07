// Stand-in for the Alibaba Baichuan trade SDK's AlibcLogin (Taobao sign-in): no network.
// showLogin plays the user signing in: it fills the Session from the settable openId, nick and
// avatarUrl (openSid made from openId) and calls onSuccess at once; logout clears the Session and
// calls onSuccess.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {

    public static String openId = "tb_openid_0001";
    public static String nick = "tb_user_0001";
    public static String avatarUrl = "";

    private static final AlibcLogin instance = new AlibcLogin();

    private Session session = new Session();

    public static AlibcLogin getInstance() {
        return instance;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        Session s = new Session();
        s.openId = openId;
        s.nick = nick;
        s.avatarUrl = avatarUrl;
        s.openSid = "sid_" + openId;
        session = s;
        callback.onSuccess();
    }

    public Session getSession() {
        return session;
    }

    public void logout(Activity activity, LogoutCallback callback) {
        session = new Session();
        callback.onSuccess();
    }
}
