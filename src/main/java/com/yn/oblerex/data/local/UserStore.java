/*
 * Contract for storing the current user's uid and profile. Saves are fire-and-forget, while reads,
 * the login check and logout return Observables that callers must subscribe to.
 */
package com.yn.oblerex.data.local;

import android.support.annotation.NonNull;

import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.UserInfo;

import rx.Observable;

public interface UserStore {

    Observable<String> getUid();
    void saveUser(@NonNull BaseUser user);
    void saveUserInfo(@NonNull UserInfo userInfo);
    void saveUid(@NonNull String uid);
    Observable<Boolean> isLoggedIn();
    Observable<Boolean> logout();

    Observable<BaseUser> getUser();
}
