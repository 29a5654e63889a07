/*
 * Shows one item's details. On creation it reads the item id from the launching intent, binds the
 * views, then fetches the item and fills a vertical list through SingleDetailsAdapter. That
 * adapter's callbacks hide the loading view, log banner switches and open related collocations.
 * Scrolling drives updateBackIcon, which fades in the toolbar and status-bar strip and tints the
 * back arrow. The collect button toggles favourite state through collectIt, which keeps
 * isCollected and isUpdate current so that finish can report the change to the caller. The buy
 * button opens the item in the Alibc trade detail page. Both network requests are added to one
 * CompositeSubscription, which onDestroy cancels.
 */
package com.yn.oblerex.activity.single;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.SingleDetailsAdapter;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.base.LoadingPage;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.subscriber.ResultTransformer;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.Changed;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.SingleDetails;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.utils.ScrollSlideBar;
import com.yn.oblerex.view.SmoothRecyclerView;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("all")
public class SingleDetailsActivity extends BaseActivity
        implements SingleDetailsAdapter.SingleDetailsCallback, IntentConst, NetStatusCode {

    private ViewGroup btnBuy;
    private View vSystemBar;
    private ImageView ivBgNav;
    private SmoothRecyclerView rvContent;
    private SingleDetailsAdapter adapter;
    private LoadingPage loadingPage = new LoadingPage();
    /**
     * Selects which view LoadingPage pairs with the loading view: Main for the content list, Error
     * for the network error page.
     */
    enum ViewType {Main, Error}
    private View vLoading, vError;
    private ImageButton ibCollect;
    /**
     * Set only when a collect request succeeds; finish passes it back as is_collected.
     */
    private boolean isCollected;
    private ImageView ivBack2Top;
    private ScrollSlideBar back2Top;
    /**
     * Back-arrow drawable created in initView; updateBackIcon retints it as the list scrolls.
     */
    private Drawable dwNavigation;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Read from a dimension resource in initParams and subtracted from the fade distance in
     * updateBackIcon.
     */
    private int systemBarHeight; // 系统导航条高度
    private String itemId;
    /**
     * Cached user captured in doBusiness; while it is null, showItemDetailPage reports uid 0.
     */
    private BaseUser user;
    /**
     * Becomes true after any successful collect toggle and stays true; finish turns it into
     * RESULT_CHANGED.
     */
    private boolean isUpdate;

    /**
     * Sends a collect (isDo true) or uncollect request for itemId and, on success, updates the
     * button, both flags and the cached user's collected count. The chain first reads the cached
     * user, then calls the API, and lets only response code 200 through to the final step.
     */
    private void collectIt(final boolean isDo) {
        showLoading();
        final Subscription subscription = getDataProvider().getCacheStore().getUser()
                .observeOn(getSchedulerProvider().getMainScheduler())
                .filter(new Func1<BaseUser, Boolean>() {
                    @Override
                    public Boolean call(BaseUser user) {
                        if (user != null) {
                            // An incomplete profile opens SetBaseInfoActivity and stops the chain
                            // here, while a null user still goes on to the request; a dropped item
                            // means onNext never runs, but onCompleted still hides the loading
                            // view.
                            if (user.getIsComplete().intValue() <= 0) {
                                startActivityForResult(new Intent(getContext(), SetBaseInfoActivity.class), REQUEST_COMPLETE_INFO);
                                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                                return false;
                            } else
                                return true;
                        } else
                            return true;
                    }
                })
                .flatMap(new Func1<BaseUser, Observable<ApiResult<Changed>>>() {
                    @Override
                    public Observable<ApiResult<Changed>> call(BaseUser user) {
                        return getDataProvider().getApiService().collect(itemId, isDo);
                    }
                })
                .observeOn(getSchedulerProvider().getMainScheduler())
                .compose(new ResultTransformer<Changed>(this, true, true))
                .filter(new Func1<CommonData<Changed>, Boolean>() {
                    @Override
                    public Boolean call(CommonData<Changed> data) {
                        // Code 4001 also opens the login screen; any code other than 200 ends the
                        // chain without onNext.
                        if (data.getRespCode() == 4001)
                            AppUtils.goToLogin(getContext());
                        return data.getRespCode() == 200;
                    }
                })
                .flatMap(new Func1<CommonData<Changed>, Observable<BaseUser>>() {
                    @Override
                    public Observable<BaseUser> call(CommonData<Changed> data) {
                        // Re-reads the cached user so that the count change below applies to the
                        // currently stored copy.
                        return getDataProvider().getCacheStore().getUser();
                    }
                })
                .observeOn(getSchedulerProvider().getMainScheduler())
                .subscribe(new Subscriber<BaseUser>() {
                    @Override
                    public void onCompleted() {
                        // Runs after a normal end whether or not a filter dropped the item, so the
                        // loading view is hidden either way.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        showToast(getContext().getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), throwable);
                    }

                    @Override
                    public void onNext(BaseUser user) {
                        isUpdate = true;
                        // The icon and isCollected follow the request that was just confirmed, not
                        // a fresh server read.
                        ibCollect.setImageResource(isDo ? R.mipmap.md_liked : R.mipmap.md_like);
                        isCollected = isDo;
                        // Adjusts the cached collected count by one, for example 5 becomes 6 after
                        // collecting and 4 after uncollecting, then saves the user back to the
                        // cache.
                        user.setCollected(isDo ? (user.getCollected().intValue() + 1) : (user.getCollected().intValue() - 1));
                        getDataProvider().getCacheStore().saveUser(user);
                        // Rebinds the button so the next tap sends the opposite request.
                        ibCollect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collectIt(!isDo);
                            }
                        });
                    }
                });
        // Added so onDestroy can act on it through subscriptions.unsubscribe().
        subscriptions.add(subscription);
    }

    /**
     * Loads item/<itemId> from the API base URL and parses the body as CommonData<SingleDetails>.
     * On response code 200 it sets up the collect button and the content list; transport errors,
     * parse errors and other codes show the error page. The loading view is not hidden here: the
     * adapter's onSurfaceShow callback does that.
     */
    private void getItemDetails() {
        final Subscription subscription = new MyNetReq()
                .request(true, AppConfig.apiBaseUrl + "item/" + itemId)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // A failed transport result switches to the error page and is filtered
                        // out, so the parser only receives successful responses.
                        if (response.errCode != NET_SUCCESS)
                            hideLoading(ViewType.Error);
                        return response.errCode == NET_SUCCESS;
                    }
                })
                .compose(new ResponseParser<SingleDetails>(new com.google.gson.reflect.TypeToken<CommonData<SingleDetails>>(){}))
                .subscribe(new Subscriber<ApiResult<SingleDetails>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading(ViewType.Error);
                    }

                    @Override
                    public void onNext(ApiResult<SingleDetails> apiResult) {
                        if (apiResult.getRespCodeOrDefault() == 200) {
                            SingleDetails details = apiResult.getPayload();
                            // A collected value above zero marks the item as already collected, so
                            // the first tap uncollects it.
                            if (details.getCollected() > 0) {
                                ibCollect.setImageResource(R.mipmap.md_liked);
                                ibCollect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        collectIt(false);
                                    }
                                });
                            } else {
                                ibCollect.setImageResource(R.mipmap.md_like);
                                ibCollect.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        collectIt(true);
                                    }
                                });
                            }
                            initContent(details);
                            rvContent.setVisibility(View.VISIBLE);
                        } else {
                            hideLoading(ViewType.Error);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Hands the loading view and the chosen target, either the content list or the error page, to
     * LoadingPage.hide.
     */
    private void hideLoading(ViewType view) {
        switch (view) {
            case Main:
                loadingPage.hide(vLoading, rvContent);
                break;
            case Error:
                loadingPage.hide(vLoading, vError);
                break;
        }
    }

    /**
     * A new adapter and vertical layout manager are built on each successful load, so a retry
     * replaces the previous list. The scroll callback sends the list's scroll offset to both the
     * toolbar fade and the back-to-top bar.
     */
    private void initContent(SingleDetails details) {
        adapter = new SingleDetailsAdapter(this, details, this);
        rvContent.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setCallback(new SmoothRecyclerView.OnScrollListener() {
            @Override
            public void onScroll(int topViewY) {
                updateBackIcon(topViewY);
                back2Top.onScrolled(topViewY);
            }
        });
    }

    /**
     * SRC_IN keeps the drawable's shape and replaces its colour with the given color.
     */
    private void setDwNavColorFilter(int color) {
        dwNavigation.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Main is used on the first load and Error when retrying from the error page.
     */
    private void showLoading(ViewType view) {
        switch (view) {
            case Main:
                loadingPage.show(getContext(), vLoading, rvContent);
                break;
            case Error:
                loadingPage.show(getContext(), vLoading, vError);
                break;
        }
    }

    /**
     * 根据滑动距离，更新导航栏按钮主题色和toolbar背景色
     * @param topViewY SmoothRecyclerView上下滑动的距离
     */
    private void updateBackIcon(int topViewY) {
        // Returns until the adapter reports a positive pager width, because the fade distance is
        // measured from it.
        if (adapter.getViewPagerWidth() <= 0) return;
        // The scroll distance over which the fade runs is the pager width minus the toolbar and
        // system bar heights, for example 1080 − 168 − 72 = 840.
        int criticalValue = adapter.getViewPagerWidth() - toolbar.getHeight() - systemBarHeight;
        // Fraction of that distance already scrolled, capped at 1: with 840 as above, topViewY 420
        // gives 0.5 and any value from 840 up gives 1.
        float alpha = (((float) topViewY / criticalValue) > 1) ? 1f : ((float) topViewY / criticalValue);
        // Alpha byte of the toolbar colour, at most 250 × 0.92 = 230; at alpha 0.5 it is (int)
        // 115.0 = 115.
        int colorToolbar = (int) (250.0f /* 最深的颜色 */ * 0.92f /* 透明度 */ * alpha);
        // Packs that alpha with RGB 250,250,250, so the toolbar and the system-bar strip go from
        // transparent to a light grey that stays slightly see-through.
        colorToolbar = (colorToolbar << 24) | (250 << 16) | (250 << 8) | 250;
        toolbar.setBackgroundColor(colorToolbar);
        vSystemBar.setBackgroundColor(colorToolbar);
        // The image behind the navigation button fades out as the toolbar fades in.
        ivBgNav.setAlpha(1 - alpha);
        // Each channel moves linearly from 255 toward its target: blue toward 107 here, red toward
        // 97 and green toward 99 below, all fully opaque. At alpha 0.5 this gives red 176, green
        // 177 and blue 181; at alpha 1 the arrow is 97,99,107 and at 0 it is white.
        int color = (int) (255.0f + (107.0f - 255.0f) * alpha);
        setDwNavColorFilter(((color) & 0xff) | ((int) (255.0f + (97.0f - 255.0f) * alpha) << 16 & 0xff0000 |
                0xff000000 | (int)(255.0f + (99.0f - 255.0f) * alpha) << 8 & 0xff00));
    }

    /**
     * Wires the click handlers, caches the current user and starts the first load, using the
     * itemId and views that initParams and initView set. With a null itemId no request is made and
     * the loading view is not shown.
     */
    public void doBusiness() {
        ivBack2Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvContent.smoothScrollToPosition(0);
            }
        });
        getDataProvider().getCacheStore().getUser().subscribe(new Action1<BaseUser>() {
            @Override
            public void call(BaseUser user) {
                if (user != null)
                    SingleDetailsActivity.this.user = user;
            }
        });
        if (itemId != null) {
            showLoading(ViewType.Main);
            getItemDetails();
        }
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same itemId that was used to load the details, as the trade item id.
                showItemDetailPage(itemId);
            }
        });
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the error page shows loading over the error view and repeats the
                // whole request.
                showLoading(ViewType.Error);
                getItemDetails();
            }
        });
    }

    @Override
    public void finish() {
        // Result code is RESULT_CHANGED after at least one successful toggle, otherwise 0
        // (Activity.RESULT_CANCELED); the extras carry the item id, the last confirmed collect
        // state and the update flag.
        int resultCode = isUpdate ? RESULT_CHANGED : 0;
        Intent intent = new Intent();
        intent.putExtra("itemTbid", itemId);
        intent.putExtra("is_collected", isCollected);
        intent.putExtra("update", isUpdate);
        setResult(resultCode, intent);
        super.finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_single_details;
    }

    public void initParams() {
        // The launching intent must carry a bundle extra named bundle that holds item_id.
        itemId = getIntent().getBundleExtra("bundle").getString("item_id");
        systemBarHeight = (int) getResources().getDimension(R.dimen.system_bar_height);
        MobclickAgent.onEvent(getContext(), "SingleDetailsPage_Enter");
    }

    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // The back arrow starts white and the filter is applied now; the scroll tint later
        // replaces that filter on this same drawable.
        dwNavigation = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.mipmap.md_nav_back_white);
        toolbar.setNavigationIcon(dwNavigation);
        setDwNavColorFilter(getResources().getColor(android.R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ibCollect = (ImageButton) findViewById(R.id.iv_like);
        btnBuy = (ViewGroup) findViewById(R.id.vg_buy);
        vSystemBar = findViewById(R.id.v_system_bar);
        ivBgNav = (ImageView) findViewById(R.id.iv_bg_nav);
        rvContent = (SmoothRecyclerView) findViewById(R.id.rv_illustration);
        vLoading = findViewById(R.id.loading_page);
        vError = findViewById(R.id.net_error_page);
        ivBack2Top = (ImageView) findViewById(R.id.iv_back2top);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The back-to-top bar is given the default display's height in pixels.
        back2Top = new ScrollSlideBar(getContext(), ivBack2Top, size.y);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initParams sets itemId, initView finds the views, and doBusiness uses
        // both.
        initParams();
        initView();
        doBusiness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every subscription added in collectIt and getItemDetails, so late results are no
        // longer delivered to this destroyed activity.
        subscriptions.unsubscribe();
    }

    @Override
    public void onRelativeCollocationClick(SingleDetails.Collo collocation, Bitmap collocationCover, View anim) {
        // Opens the related collocation, passing its numeric id as a string together with its
        // type, the tapped view and its cover bitmap, then logs an analytics event.
        AppUtils.startCollocationDetail(getContext(), "" + collocation.getId(), collocation.getCollocation_type(),
                anim, collocationCover, 0);
        MobclickAgent.onEvent(getContext(), "SingleDetailsPage_ClickRelativeCollo");
    }

    @Override
    public void onSurfaceShow() {
        // The adapter calls this once its surface is shown; it replaces the loading view with the
        // content list after getItemDetails succeeds.
        hideLoading(ViewType.Main);
    }

    @Override
    public void onSurfaceSwitch(int position) {
        MobclickAgent.onEvent(getContext(), "SingleDetailsPage_SwitchBanner");
    }

    public void showItemDetailPage(String itemTbid){
        // Opens the item in the trade library's detail page and lets OpenType.Auto choose how. The
        // isv_code reads, for example, android,uid:0,item_id:123 when no user is cached. Both
        // trade callbacks ignore their results, and afterwards only the buy analytics event is
        // logged.
        AlibcDetailPage detailPage = new AlibcDetailPage(itemTbid);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        Map<String, String> myParams = new HashMap<>();
        myParams.put("isv_code", "android" + ",uid:" + (user != null ? user.getUid() : "0") + ",item_id:" + itemTbid);
        AlibcTrade.show(this, detailPage, showParams, taokeParams, myParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        MobclickAgent.onEvent(getContext(), "SingleDetailsPage_Buy");
    }

}
