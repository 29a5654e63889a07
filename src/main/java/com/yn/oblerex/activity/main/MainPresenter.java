/*
 * Drives the main screen: on subscribe it starts three background tasks (refresh the user profile,
 * refresh the city list at most once per month, and look up the device's city from its last known
 * location) plus a once-a-day version check. Each of the three tasks marks its own flag in a
 * shared CompletionTracker, and this presenter is that tracker's listener. The tracker's
 * onCompleted callback compares the located city with the cached user's city and, when they
 * differ, submits the matching city id before asking the view to load the first recommend list.
 * Opening the Mine tab needs a login, a bound phone and completed base info. Every tracked stream
 * goes into one CompositeSubscription that unsubscribe clears.
 */
package com.yn.oblerex.activity.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.yn.oblerex.R;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.db.City;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.CheckVersionTask;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.net.inter.ResponseCode;
import com.yn.oblerex.subscriber.ResultTransformer;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.utils.CompletionTracker;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class MainPresenter implements MainContract.Presenter, NetStatusCode, ResponseCode, CompletionTracker.OnCompletedListener {
    /**
     * Flag ids registered with the tracker; each update task below marks its own one when it ends,
     * whether it succeeded or failed.
     */
    private static final int FLAG_CITY_LIST = 0;
    private static final int FLAG_USER_INFO = 1;
    private static final int FLAG_LOCATION = 2;

    /**
     * May be null; every use below checks it first, and the location lookup is skipped entirely
     * without it.
     */
    @Nullable
    private Context context;

    @NonNull
    private DataManager dataProvider;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final MainContract.View view;

    @NonNull
    private final CompositeSubscription subscriptions;

    /**
     * Shared by the three update tasks and built with this presenter as listener, so its
     * onCompleted(int) callback starts the city sync.
     */
    private CompletionTracker synchronizer;
    /**
     * City name from the location lookup; written by updateLocation's subscriber and read in
     * onCompleted, where null means no city update is sent.
     */
    private String myCity;

    MainPresenter(@NonNull MainContract.View view, @NonNull SchedulerProvider schedulerProvider, @NonNull DataManager provider, @Nullable Context context) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.dataProvider = provider;
        this.context = context;

        subscriptions = new CompositeSubscription();

        synchronizer = new CompletionTracker(new int[]{FLAG_CITY_LIST, FLAG_USER_INFO, FLAG_LOCATION}, this, 0);
    }

    private void checkVersion() {
        // Lets the stored day key through only when it differs from today's key, so the check runs
        // at most once per calendar day.
        Subscription s = dataProvider.getLocalPreferenceStore().getLastCheckVersionDay().filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                return integer != getUpdateDayNow();
            }
        }).observeOn(schedulerProvider.getMainScheduler()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Today's key is stored before the check is sent, so a failed or unanswered check
                // is not retried until the next day.
                dataProvider.getLocalPreferenceStore().setLastCheckVersionDay(getUpdateDayNow());
                new CheckVersionTask() {
                    @Override
                    protected void onCheckVersionResult(CheckVersionResult result) {
                        try {
                            // An update is offered only when the installed versionCode is strictly
                            // lower than the server's; a missing context or result skips it.
                            if (context != null && result != null && context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < result.getVersionCode()) {
                                view.showUpdateVersionDlg(result);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();
            }
        });
        subscriptions.add(s);
    }

    /**
     * Builds a per-day key as year*10000 + month*100 + day, with Calendar.MONTH counting from 0:
     * for the 15th of March the month is 2, so the key ends in 0215. Day stays below 100 and month
     * below 12, so distinct days give distinct keys.
     */
    private int getUpdateDayNow() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return year * 10000 + month * 100 + day;
    }

    /**
     * Per-month key as year*100 + zero-based month; March gives a key ending in 02, which
     * updateCityList compares with the stored month.
     */
    private int getUpdateMonthNow() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        return year * 100 + month;
    }

    /**
     * Opens the login page only when logout reports true; this subscription is not added to
     * subscriptions, so unsubscribe does not cancel it.
     */
    private void toLoginPage() {
        dataProvider.getCacheStore().logout()
                .observeOn(schedulerProvider.getMainScheduler())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            view.toLoginPage();
                        }
                    }
                });
    }

    @Override
    public void checkTab(final MainContract.Tab tab) {
        // Only the Mine tab needs a checked user; every other tab switches at once.
        if (tab != MainContract.Tab.Mine) {
            view.switchTo(tab);
        } else {
            Subscription s = dataProvider.getCacheStore().isLoggedIn()
                    .observeOn(schedulerProvider.getMainScheduler())
                    .filter(new Func1<Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean aBoolean) {
                            // A logged-out user is sent to the login page here, and returning
                            // false ends the chain so no user lookup follows.
                            if (!aBoolean) {
                                toLoginPage();
                            }
                            return aBoolean;
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<BaseUser>>() {
                        @Override
                        public Observable<BaseUser> call(Boolean aBoolean) {
                            return dataProvider.getCacheStore().getUser();
                        }
                    })
                    .observeOn(schedulerProvider.getMainScheduler())
                    .filter(new Func1<BaseUser, Boolean>() {
                        @Override
                        public Boolean call(BaseUser user) {
                            // With no cached user yet, the view shows a still-loading notice and
                            // re-checks its current tab instead of switching.
                            if (user == null) {
                                view.showToast_infoStillNotLoadCompleted();
                                view.checkCurrentTab();
                            }

                            return user != null;
                        }
                    })
                    .subscribe(new Subscriber<BaseUser>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onNext(BaseUser user) {
                            Log.i("test", "mainAct-uid:" + user.getUid());
                            // Checks run in order: an unbound phone (value 0 or less) goes to the
                            // bind page, then incomplete base info goes to the info page, and only
                            // a user who passes both gets the Mine tab; in the first two cases the
                            // view re-checks its current tab.
                            if (user.getIs_bind_cellphone() <= 0) {
                                view.toBindPage();
                                view.checkCurrentTab();
                            } else if (user.getIsComplete() <= 0) {
                                view.toSetBaseInfoPage();
                                view.checkCurrentTab();
                            } else {
                                view.switchTo(tab);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (context != null) {
                                AppUtils.reportException(context, e);
                            }
                        }
                    });
            subscriptions.add(s);
        }
    }

    /**
     * Ignores which flag arrived and runs the whole city sync from the cached user and myCity.
     */
    @Override
    public void onCompleted(int flag) {
        /********************************
         * 定位城市与用户城市不一致时，从本地城市列表中查找其id并提交
         *******************************/
        Subscription s = dataProvider.getCacheStore().getUser().filter(new Func1<BaseUser, Boolean>() {
            @Override
            public Boolean call(BaseUser user) {
                // Passes when a city was located and the cached user's city is non-null and not a
                // prefix of myCity. Every string starts with an empty string, so the equals("")
                // clause is what lets an empty user city through. Example: myCity "AB" with user
                // city "A" is dropped and nothing is sent.
                return myCity != null && user != null && user.getCity() != null && (!myCity.startsWith(user.getCity()) || user.getCity().equals(""));
            }
        }).flatMap(new Func1<BaseUser, Observable<List<City>>>() {
            @Override
            public Observable<List<City>> call(BaseUser baseUser) {
                return dataProvider.getUserLocalStore().getCities();
            }
        }).map(new Func1<List<City>, City>() {
            @Override
            public City call(List<City> cities) {
                // Returns the first city whose name is a prefix of myCity, so list order decides
                // between overlapping names; no match gives null, which the next filter drops.
                for (City c : cities) {
                    if (myCity.startsWith(c.getCity())) {

                        return c;
                    }
                }

                return null;
            }
        }).filter(new Func1<City, Boolean>() {
            @Override
            public Boolean call(City city) {
                return city != null;
            }
        }).flatMap(new Func1<City, Observable<ApiResult<Object>>>() {
            @Override
            public Observable<ApiResult<Object>> call(City city) {
                return dataProvider.getApiService().updateCity(city.getId());
            }
        }).observeOn(schedulerProvider.getMainScheduler())
                .compose(new ResultTransformer(view, true, false))
                .subscribe(new Subscriber<CommonData<Object>>() {
                    // When the filters drop the user or find no city and the stream then
                    // completes, this still runs, so the recommend list loads whether or not an
                    // update was sent.
                    @Override
                    public void onCompleted() {
                        view.loadFirstRecommendList();
                    }

                    @Override
                    public void onNext(CommonData<Object> res) {
                        // A non-success response only shows a failure toast; the list still loads
                        // in onCompleted.
                        if (res.getRespCode() != RESP_SUCCESS && context != null) {
                            view.showToast(context.getResources().getString(R.string.set_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list is loaded on failure too, so the screen is filled even when the
                        // update fails.
                        view.loadFirstRecommendList();

                        if (context != null) {
                            view.showToast(context.getResources().getString(R.string.app_bug));
                            AppUtils.reportException(context, e);
                        }
                    }
                });
        subscriptions.add(s);
    }

    /**
     * Starts the three flagged tasks and the version check. Once unsubscribe has run, the
     * CompositeSubscription unsubscribes anything added to it at once, so later streams from this
     * presenter are cancelled.
     */
    @Override
    public void subscribe() {
        updateUserInfo();
        updateCityList();
        updateLocation();

        checkVersion();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }

    /********************************
     * 更新基本城市信息
     *******************************/
    void updateCityList() {
        // Fetches the list only when the stored month key differs from the current month, so after
        // a success the download runs at most once a month.
        Subscription s = dataProvider.getLocalPreferenceStore().getLastMonthUpdateCityListAli()
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer) {
                        return getUpdateMonthNow() != integer;
                    }
                })
                .flatMap(new Func1<Integer, Observable<ApiResult<List<City>>>>() {
                    @Override
                    public Observable<ApiResult<List<City>>> call(Integer integer) {
                        return dataProvider.getApiService().getCityList();
                    }
                })
                .compose(new ResultTransformer(view, false, false))
                .subscribe(new Subscriber<CommonData<List<City>>>() {
                    @Override
                    public void onCompleted() {
                        // Also runs when the month filter drops the value and the stream
                        // completes, so the flag is set without any network call.
                        synchronizer.markCompleted(FLAG_CITY_LIST);
                    }

                    @Override
                    public void onNext(CommonData<List<City>> listCommonData) {
                        // Cities and the month key are saved only on success; a failed response
                        // keeps the old month, so the next start tries again.
                        if (listCommonData.getRespCode() == RESP_SUCCESS) {
                            dataProvider.getUserLocalStore().saveCities(listCommonData.getData());
                            dataProvider.getLocalPreferenceStore().setLastMonthUpdateCityListAli(getUpdateMonthNow());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marked on error too, so the tracker is not left waiting for this task.
                        synchronizer.markCompleted(FLAG_CITY_LIST);

                        if (context != null) {
                            AppUtils.reportException(context, e);
                        }
                    }
                });
        subscriptions.add(s);
    }

    /********************************
     * 请求后台接口更新个人信息
     *******************************/
    void updateUserInfo() {
        Subscription s = dataProvider.getCacheStore()
                .getUser().flatMap(new Func1<BaseUser, Observable<ApiResult<User<UserInfo>>>>() {
                    @Override
                    public Observable<ApiResult<User<UserInfo>>> call(BaseUser param) {
                        // 本地用户已有城市信息时，直接标记用户信息已完成
                        if (param != null && param.getCity() != null && !synchronizer.isCompleted(FLAG_USER_INFO)) {
                            synchronizer.markCompleted(FLAG_USER_INFO);
                        }

                        // The profile request is made whether or not the flag was marked early;
                        // the early mark only stops the tracker from waiting on the network.
                        return dataProvider.getApiService().getUserInfo();
                    }
                })
                .compose(new ResultTransformer(view, false, false))
                .observeOn(schedulerProvider.getMainScheduler())
                .subscribe(new Subscriber<CommonData<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {
                        // Guarded because the flag may already have been marked early from the
                        // cached user's city.
                        if (!synchronizer.isCompleted(FLAG_USER_INFO))
                            synchronizer.markCompleted(FLAG_USER_INFO);
                    }

                    @Override
                    public void onNext(CommonData<User<UserInfo>> data) {
                        // Any response code other than success logs the user out and opens the
                        // login page.
                        switch (data.getRespCode()) {
                            case RESP_SUCCESS:
                                User<UserInfo> info = data.getData();
                                // Saves the uid as a string and the user; the first entry of info
                                // is stored only when isInfoCompleted is true.
                                dataProvider.getCacheStore().saveUid(String.valueOf(info.getUid()));
                                dataProvider.getCacheStore().saveUser(info);
                                if (info.isInfoCompleted()) {
                                    dataProvider.getCacheStore().saveUserInfo(info.info.get(0));
                                }
                                // A positive changed count is shown as a login bonus toast with
                                // that amount.
                                if (info.changed > 0) {
                                    view.showToast_getLoginBonus(info.changed);
                                }
                                break;
                            default:
                                toLoginPage();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!synchronizer.isCompleted(FLAG_USER_INFO))
                            synchronizer.markCompleted(FLAG_USER_INFO);

                        if (context != null) {
                            AppUtils.reportException(context, e);
                        }
                    }
                });
        subscriptions.add(s);
    }

    /********************************
     * 更新定位信息
     *******************************/
    void updateLocation() {
        // Asks the view for location permission, then does the provider lookup on the io
        // scheduler; without a grant or a context the filter drops the item.
        Subscription s = view.requestLocationPermission()
                .observeOn(schedulerProvider.getIoScheduler())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean && context != null;
                    }
                })
                .flatMap(new Func1<Boolean, Observable<ApiResult<String>>>() {
                    @Override
                    public Observable<ApiResult<String>> call(Boolean aBoolean) {
                        try {
                            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            Location location = null;
                            // Uses the GPS provider's last known fix and falls back to the network
                            // provider only when GPS is disabled; either lookup may give null.
                            if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            } else if (lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }

                            if (location != null) {
                                return dataProvider.getApiService().locateCity(location.getLatitude(), location.getLongitude());
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }

                        // A null result is emitted when there is no fix, no enabled provider or a
                        // SecurityException, so the stream still reaches onCompleted and marks the
                        // flag.
                        return Observable.just((ApiResult<String>) null);
                    }
                })
                .subscribe(new Subscriber<ApiResult<String>>() {
                    @Override
                    public void onCompleted() {
                        synchronizer.markCompleted(FLAG_LOCATION);
                    }

                    @Override
                    public void onNext(ApiResult<String> res) {
                        // myCity is set only from a response with code NET_SUCCESS; unlike the
                        // other tasks, this subscriber is not moved to the main scheduler.
                        if (res != null && res.getCode() == NET_SUCCESS) {
                            myCity = res.getPayload();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronizer.markCompleted(FLAG_LOCATION);

                        if (context != null) {
                            AppUtils.reportException(context, e);
                        }
                    }
                });
        subscriptions.add(s);
    }
}
