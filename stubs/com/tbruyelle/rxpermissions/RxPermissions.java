// Stand-in for the RxPermissions library (RxJava 1): asks nobody; request() emits granted
// (settable, true by default).
package com.tbruyelle.rxpermissions;

import android.app.Activity;

import rx.Observable;

public class RxPermissions {

    public static boolean granted = true;

    public RxPermissions(Activity activity) {
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.just(granted);
    }
}
