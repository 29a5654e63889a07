/*
 * Defines the contract between the main screen and its presenter. Tab names the four bottom tabs,
 * and the presenter takes tab selections through checkTab. The View exposes navigation, fragment
 * switching, toasts, the update dialog and a location permission request for the presenter to
 * call.
 */
package com.yn.oblerex.activity.main;

import android.support.annotation.NonNull;

import com.yn.oblerex.BasePresenter;
import com.yn.oblerex.BaseView;
import com.yn.oblerex.net.CheckVersionTask;

public class MainContract {
    enum Tab {
        Recommend, Single, Article, Mine
    }

    interface Presenter extends BasePresenter {
        void checkTab(Tab tab);
    }

    interface View extends BaseView {
        void loadFirstRecommendList();

        void checkCurrentTab();

        void switchTo(Tab tab);

        void toLoginPage();

        void toBindPage();

        void toSetBaseInfoPage();

        void showUpdateVersionDlg(@NonNull CheckVersionTask.CheckVersionResult result);

        void showToast_getLoginBonus(float bonus);

        void showToast_infoStillNotLoadCompleted();

        rx.Observable<Boolean> requestLocationPermission();
    }
}
