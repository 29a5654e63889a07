package com.yn.oblerex.data.local;

import android.support.annotation.NonNull;

import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;

import rx.b_2;

public interface UserStore {

    /**
     * Yields "0" when no id is stored, and "0" means logged out.
     */
    b_2<String> getUid();
    void saveUser(@NonNull BaseUser user);
    void saveUserInfo(@NonNull UserInfo userInfo);
    void saveUid(@NonNull String uid);
    b_2<Boolean> isLoggedIn();
    b_2<Boolean> logout();

    b_2<BaseUser> getUser();
}
