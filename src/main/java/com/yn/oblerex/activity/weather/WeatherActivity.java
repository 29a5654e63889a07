/*
 * Fetches a list of daily forecasts and shows one ViewPager page per entry, with matching tabs.
 * doBusiness and a tap on the error page both run loadWeather. It builds an Rx chain that parses
 * the response with ResponseParser and delivers it on the main thread. The subscription is kept so
 * destroy can cancel a response that arrives after the screen closes.
 */
package com.yn.oblerex.activity.weather;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.adapter.WeatherPagerAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.WeatherDetail;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.ResponseParser;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The forecast, one page per day (WeatherPageFragment). Opened from the weather card of the
 * recommend list and from a "weather" push. Result 10 asks the recommend list to reload.
 */
public class WeatherActivity extends OldBaseActivity {
    private ViewPager vpWeather;
    private TabLayout tabWeather;
    private LoadingManager loadingMgr;
    private Subscription weatherSub;

    @Override
    public int bindLayout() {
        return R.layout.activity_weather;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {
        setActionbarTitle(getResources().getString(R.string.title_weather));
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        vpWeather = (ViewPager) findViewById(R.id.vp_weather);
        tabWeather = (TabLayout) findViewById(R.id.tab_weather);
        View vError = findViewById(R.id.net_error_page);
        // The LoadingManager switches between the loading page, the pager as content, and the
        // error page.
        loadingMgr = new LoadingManager(getContext(), findViewById(R.id.loading_page), vpWeather, vError, null);
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry calls loadWeather again, which replaces weatherSub with the new
                // subscription.
                loadingMgr.showLoading(LoadingManager.Type.Error);
                loadWeather();
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        loadingMgr.showLoading(LoadingManager.Type.Main);
        loadWeather();
    }

    private void loadWeather() {
        // observeOn moves onNext and onError to the main thread, which both need because they
        // touch views.
        weatherSub = new MyNetReq().request(true, AppConfig.apiLegacyUrl + "weather/detail")
                .compose(new ResponseParser<List<WeatherDetail>>(new TypeToken<CommonData<List<WeatherDetail>>>() {
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResult<List<WeatherDetail>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure in the request or in parsing ends here: the error page is
                        // shown so a tap can retry, and the exception is reported.
                        loadingMgr.hideLoading(LoadingManager.Type.Error);
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<List<WeatherDetail>> response) {
                        List<WeatherDetail> weathers = response.getPayload();
                        // A non-200 code, a missing list or an empty list all count as failure, so
                        // the pager is never given zero pages.
                        if (response.getRespCodeOrDefault() != 200 || weathers == null || weathers.isEmpty()) {
                            loadingMgr.hideLoading(LoadingManager.Type.Error);
                            return;
                        }
                        vpWeather.setAdapter(new WeatherPagerAdapter(getSupportFragmentManager(), weathers));
                        // Tabs are set up after the adapter is in place, since setupWithViewPager
                        // builds them from the adapter's pages.
                        tabWeather.setupWithViewPager(vpWeather);
                        loadingMgr.hideLoading(LoadingManager.Type.Main);
                        // The forecast is newer than the card the list showed, so the list reloads.
                        setResult(10);
                    }
                });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Unsubscribing stops delivery, so a late response cannot touch views or set a result for
        // a finished activity. weatherSub is null if destroy runs before loadWeather.
        if (weatherSub != null) {
            weatherSub.unsubscribe();
        }
    }
}
