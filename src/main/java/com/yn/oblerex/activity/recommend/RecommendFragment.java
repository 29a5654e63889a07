/*
 * Shows a two-column feed of recommended collocations, mixed with a weather card, promotional
 * components and optional body-shape question cards, and handles paging, refresh and item actions.
 * A first-page load fires three requests (weather, components, recommendation list), and each
 * marks its own flag on a CompletionTracker when it finishes. The tracker calls back through
 * onCompleted with its label, and displayRecommendColloList then rebuilds the adapter from the
 * shared fields weatherInfo, componentList and collocations. Later pages request only the list and
 * use a fresh single-flag tracker. Paging state lives in currentPage and totalPage, and
 * isAlreadyHasList and isReload hold the arguments of the latest loadPage call so the display pass
 * can read them.
 */
package com.yn.oblerex.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.article.WithToolbarWebActivity;
import com.yn.oblerex.activity.base.LoadingPage;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.activity.components.FullScreenWebActivity;
import com.yn.oblerex.activity.login.loginReg.LoginRegActivity;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.activity.weather.WeatherActivity;
import com.yn.oblerex.adapter.RecommendAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.BodyCharacteristic;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CollocationListData;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Component;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.bean.WeatherInfo;
import com.yn.oblerex.data.bean.WebInfo;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.RequestErrorHandler;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.utils.CompletionTracker;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.utils.QuickScrollGridLayoutManager;
import com.yn.oblerex.view.MyRadioGroup;
import com.yn.oblerex.view.SmoothRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecommendFragment extends OldBaseFragment implements BodyCharacteristic,
        CompletionTracker.OnCompletedListener {
    /**
     * Bundle key checked in doBusiness: the first load starts on its own only when this argument
     * is true; otherwise it waits for loadFirstPageOutsize or another trigger that calls
     * loadFirstPage.
     */
    public static final String ARG_START_REQUEST = "startRequest";
    /**
     * isLoading blocks repeated next-page requests until displayRecommendColloList or the failure
     * footer clears it; the other two flags copy the latest loadPage arguments for use in the
     * display pass.
     */
    private boolean isLoading = false, isAlreadyHasList, isReload;
    /**
     * currentPage is the page the next list request asks for, set from the server's page and
     * advanced after a network display; totalPage comes from the server; posTemp is the adapter
     * position of the collocation last opened in the detail screen.
     */
    private int currentPage, totalPage, posTemp;
    private SmoothRecyclerView rvRecommend;
    private View vNetError;
    private View vLoading;
    private SwipeRefreshLayout srlRecommend;
    private LoadingPage loadingPage = new LoadingPage();
    private RecommendAdapter adapter;
    private WeatherInfo weatherInfo;
    /**
     * Flags that name the three requests on a CompletionTracker; each request marks its own flag
     * when it ends.
     */
    private final int FLAG_WEATHER = 1;
    private final int FLAG_COMPONENT = 2;
    private final int FLAG_RECOMMEND = 3;
    private List<Component> componentList;
    private List<Collocation> collocations;
    //Rx & OnCompletedListener：所有请求结束后执行后续的操作
    private final int SYNC_LABEL_NETWORK = 1;
    private final int SYNC_LABEL_CACHE = 2;
    /**
     * Shared tracker for first-page loads, built in initParams and reset before each first-page
     * load, so it must exist before loadPage runs.
     */
    private CompletionTracker synchronizer;

    /**
     * Rebuilt on every cache load so its flags start unmarked.
     */
    private CompletionTracker synchronizerCache;
    /**
     * Marks, per question card index 0 to 2, whether that card was already inserted since the last
     * first-page load, so one list never gets the same card twice.
     */
    private boolean[] bAlreadyCardShow = new boolean[3];

    /**
     * Time of the last toolbar tap, used to detect a double tap.
     */
    private long dclickTime = 0;

    @Override
    public String bindTitle() {
        return getResources().getString(R.string.tab_recommend);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_recommend;
    }

    @Override
    public View bindView() {
        return null;
    }


    @Override
    public void initParams(Bundle bundle) {

        // All three request flags are registered with this fragment as listener and the network
        // label.
        synchronizer = new CompletionTracker(new int[]{
                FLAG_WEATHER,
                FLAG_COMPONENT,
                FLAG_RECOMMEND}
                , this, SYNC_LABEL_NETWORK);
    }

    @Override
    public void initView() {
        rvRecommend = (SmoothRecyclerView) mContextView.findViewById(R.id.rv_recommend);
        vNetError = mContextView.findViewById(R.id.net_error_page);
        vLoading = mContextView.findViewById(R.id.loading_page);
        srlRecommend = (SwipeRefreshLayout) mContextView.findViewById(R.id.srl_recommend);

        QuickScrollGridLayoutManager layoutManager =
                new QuickScrollGridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        rvRecommend.setLayoutManager(layoutManager);
        // Span sizes come from the adapter, which is created in doBusiness; the lookup is only
        // called during layout, after the RecyclerView has that adapter.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.spanOf(position);
            }
        });
        // Gives every item 4dp on both sides and 8dp below; the first item also gets 8dp above,
        // and the last item gets the bottom bar's height below so it is not hidden behind the
        // bottom radio bar.
        rvRecommend.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if (pos >= 0) {
                    adapter.getItemViewType(pos);
                    int left = MediaUtils.dpToPx(getContext(), 4);
                    int right = MediaUtils.dpToPx(getContext(), 4);
                    int bottom = MediaUtils.dpToPx(getContext(), 8);
                    int top = 0;
                    if (pos == 0)
                        top = MediaUtils.dpToPx(getContext(), 8);
                    // When items 0 and 1 both report view type 0, item 1 also gets the 8dp top
                    // gap, so those two items share the top row's spacing.
                    if (pos == 1 && adapter.getItemViewType(0) == 0 && adapter.getItemViewType(1) == 0)
                        top = MediaUtils.dpToPx(getContext(), 8);
                    // Matches only the last position, for example position 39 when there are 40
                    // items.
                    if (pos >= adapter.getItemCount() - 1)
                        bottom = (int) getResources().getDimension(R.dimen.height_bottom_radio);
                    outRect.set(left, top, right, bottom);
                }
            }
        });
    }

    /**
     * 设置首个请求
     */
    @Override
    public void doBusiness(Context mContext) {
        // Paging starts again from the first page whenever the fragment sets up its views.
        totalPage = 0;
        currentPage = 1;
        adapter = new RecommendAdapter(getContext());
        rvRecommend.setAdapter(adapter);
        adapter.setRecommendListener(onItemActionListener);
        // Tapping the network error page retries a full first-page load.
        vNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(ViewType.Error);
                loadFirstPage();
            }
        });
        rvRecommend.setCallback(new SmoothRecyclerView.OnScrollListener() {

            @Override
            public void onScroll(int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) rvRecommend.getLayoutManager();
                int itemPos = layoutManager.findLastVisibleItemPosition();
                // Prefetches once the last visible item is within five of the end; with 40 items,
                // position 35 gives 35 + 5 = 40 and triggers it. The page test stops paging at the
                // end: after page 3 of 3 is shown, currentPage becomes 4, which is greater than
                // totalPage.
                if (itemPos + 5 >= adapter.getItemCount() && currentPage <= totalPage) {
                    loadNextPage();
                }
            }
        });

        srlRecommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadFirstPage();
            }
        });

        srlRecommend.setColorSchemeResources(R.color.mdBlue);

        // The loading view is shown over the list area even when no request is started below.
        showLoading(ViewType.List);

        if (getArguments() != null && getArguments().getBoolean(ARG_START_REQUEST, false)) {
            loadFirstPage();
        }

        // A second tap within 2000 ms of the previous one scrolls to the top; each tap restarts
        // the window, and taps are ignored while the list is hidden.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rvRecommend.getVisibility() == View.VISIBLE) {
                    if ((System.currentTimeMillis() - dclickTime) <= 2000)
                        scroll2Top();
                    dclickTime = System.currentTimeMillis();
                }
            }
        });
    }

    private void scroll2Top() {
        GridLayoutManager layoutManager = ((GridLayoutManager) rvRecommend.getLayoutManager());
        // When the user is far down, for example with item 80 visible, the list first jumps to
        // position 12, so the smooth scroll to the top covers at most about a dozen items.
        int scroll = 12;
        if (layoutManager.findLastVisibleItemPosition() > scroll)
            rvRecommend.scrollToPosition(scroll);
        rvRecommend.smoothScrollToPosition(0);
    }

    /**
     * Clears paging and the shown-card marks, then loads with isAlreadyHasList false, so weather,
     * components and the list are all requested again and the adapter is rebuilt from page 1.
     */
    private synchronized void loadFirstPage() {
        currentPage = 1;
        totalPage = 0;
        bAlreadyCardShow[0] = false;
        bAlreadyCardShow[1] = false;
        bAlreadyCardShow[2] = false;
        loadPage(false, false);
    }

    private void loadNextPage() {
        if (!isLoading && !srlRecommend.isRefreshing()) {  //防止多次加载
            // Set before the request starts, so scroll events that arrive while it is pending do
            // not start another request.
            isLoading = true;
            adapter.showLoading();
            loadPage(true, false);
        }
    }

    /**
     * @param isAlreadyHasList 是否已经显示过数据
     * @param isReload         是否是重新加载
     */
    private void loadPage(boolean isAlreadyHasList, boolean isReload) {
        // A reload moves currentPage back one, so the page that was just advanced past is
        // requested again.
        if (isReload) {
            currentPage--;
        }

        this.isAlreadyHasList = isAlreadyHasList;
        this.isReload = isReload;
        // A first-page load reuses the shared three-flag tracker; a next-page load gets a new
        // tracker with only the list flag, so its display pass runs once the list alone has
        // arrived.
        if (!isAlreadyHasList) {
            if (synchronizer != null)
                synchronizer.reset();
            getWeatherInfo();
            getComponents();
            getRecommendColloList(isAlreadyHasList, synchronizer);
        } else {
            getRecommendColloList(isAlreadyHasList, new CompletionTracker(new int[]{FLAG_RECOMMEND}, this, SYNC_LABEL_NETWORK));
        }
    }

    /**
     * Reads the three cached responses on an IO thread and goes on only when all three exist and
     * the fragment still has an activity. It then feeds them through the same parsers as the
     * network path, using a new cache-label tracker, and 500 ms later turns the refresh spinner
     * on. The method returns false in every case.
     */
    private boolean loadPageFromCache() {
        Observable.just(Integer.valueOf(1)).observeOn(Schedulers.io())
                .map(new Func1<Integer, List<String>>() {
                    @Override
                    public List<String> call(Integer integer) {
                        List<String> list = new ArrayList<>();
                        list.add(localDbProvider.getCachedResponse(getWeatherInfoUrl()));
                        list.add(localDbProvider.getCachedResponse(getComponentsUrl()));
                        list.add(localDbProvider.getCachedResponse(getRecommendListUrl()));
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<List<String>, Boolean>() {
                    @Override
                    public Boolean call(List<String> list) {
                        return list.get(0) != null && list.get(1) != null && list.get(2) != null
                                && getActivity() != null;
                    }
                })
                .doOnNext(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> list) {
                        synchronizerCache = new CompletionTracker(new int[]{
                                FLAG_WEATHER,
                                FLAG_COMPONENT,
                                FLAG_RECOMMEND}
                                , RecommendFragment.this, SYNC_LABEL_CACHE);
                        getWeatherInfo(true, list.get(0));
                        getComponents(true, list.get(1));
                        getRecommendColloList(true, list.get(2), false, synchronizerCache);
                    }
                })
                .observeOn(Schedulers.trampoline())
                .delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<String> list) {
                        srlRecommend.setRefreshing(true);
                    }
                });
        return false;
    }


    /**
     * The path is added to the API base for the request and is also the key under which the
     * response is cached.
     */
    private String getWeatherInfoUrl() {
        return "weather";
    }

    private void getWeatherInfo() {
        getWeatherInfo(false, "");
    }


    /**
     * With isCache false, fetches the weather from the legacy API; with isCache true, wraps the
     * given JSON as a successful response. Both paths then go through the same parser and
     * subscriber.
     */
    private void getWeatherInfo(final boolean isCache, String json) {
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> originObservable;
        if (!isCache) {
            originObservable = netReq.request(true, AppConfig.apiLegacyUrl + getWeatherInfoUrl())
                    .observeOn(Schedulers.io())
                    .filter(new Func1<MyNetReq.Response, Boolean>() {
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            // On the IO thread, a response with errCode 0 is written to the cache
                            // before parsing, and any other response is dropped here instead of
                            // reaching the parser.
                            if (response.errCode == 0)
                                localDbProvider.cacheResponse(getWeatherInfoUrl(), response.result);
                            return response.errCode == 0;
                        }
                    });
        } else {
            originObservable = Observable.just(new MyNetReq.Response(0, json));
        }

        // The parser turns the raw JSON into an ApiResult of WeatherInfo; weatherInfo is replaced
        // only on response code 200, so otherwise the previous value stays and is shown again.
        originObservable.observeOn(AndroidSchedulers.mainThread())
                .compose(new ResponseParser<WeatherInfo>(new TypeToken<CommonData<WeatherInfo>>() {
                }))
                .subscribe(new Subscriber<ApiResult<WeatherInfo>>() {
                    @Override
                    public void onCompleted() {
                        // Completion marks the weather flag on whichever tracker belongs to the
                        // path that started this request.
                        if (isCache)
                            synchronizerCache.markCompleted(FLAG_WEATHER);
                        else
                            synchronizer.markCompleted(FLAG_WEATHER);
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronizer.markCompleted(FLAG_WEATHER);
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<WeatherInfo> response) {
                        if (response.getRespCodeOrDefault() == 200) {
                            weatherInfo = response.getPayload();
                        }

                    }
                });
    }

    private void getComponents() {
        getComponents(false, "");
    }

    /**
     * Loads the promotional components from the base API or from cached JSON, then parses them by
     * hand into componentList.
     */
    private void getComponents(final boolean isCache, String json) {
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> originObservable;
        if (!isCache) {
            originObservable = netReq.request(true, AppConfig.apiBaseUrl + getComponentsUrl())
                    .observeOn(Schedulers.io())
                    .filter(new Func1<MyNetReq.Response, Boolean>() {
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            // Only responses with errCode 0 are cached and passed on.
                            if (response.errCode == 0)
                                localDbProvider.cacheResponse(getComponentsUrl(), response.result);
                            return response.errCode == 0;
                        }
                    });
        } else {
            originObservable = Observable.just(new MyNetReq.Response(0, json));
        }
        originObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {
                        if (isCache)
                            synchronizerCache.markCompleted(FLAG_COMPONENT);
                        else
                            synchronizer.markCompleted(FLAG_COMPONENT);
                    }

                    @Override
                    public void onError(Throwable e) {
                        synchronizer.markCompleted(FLAG_COMPONENT);
                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        // Parses code and data by hand; on code 200 the list is emptied and
                        // refilled with entries of type "11promote" or "fullScreen" only, and
                        // every other type is skipped. A missing field throws, which the catch
                        // swallows, leaving whatever entries were added before it.
                        try {
                            JSONObject obj = new JSONObject(response.result);
                            int code = obj.getInt("code");
                            if (code == 200) {
                                JSONArray data = obj.getJSONArray("data");
                                // The same list object is reused between loads, so it is cleared
                                // instead of replaced.
                                if (componentList == null)
                                    componentList = new ArrayList<>();
                                else
                                    componentList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject cobj = data.getJSONObject(i);

                                    String type = cobj.getString("type");
                                    if (type != null && type.equals("11promote")) {
                                        Component c = new Component();
                                        c.setComponentType(Component.ComponentType.Promote11);
                                        c.setType(type);
                                        c.setPic(cobj.getString("pic"));
                                        c.setUrl(cobj.getString("url"));
                                        c.setToken(cobj.getString("token"));
                                        c.setIndex(cobj.getInt("index"));
                                        componentList.add(c);
                                    } else if (type != null && type.equals("fullScreen")) {
                                        Component c = new Component();
                                        c.setComponentType(Component.ComponentType.FullScreen);
                                        c.setType(type);
                                        c.setPic(cobj.getString("pic"));
                                        c.setUrl(cobj.getString("url"));
                                        c.setToken(cobj.getString("token"));
                                        c.setIndex(cobj.getInt("index"));
                                        componentList.add(c);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private String getComponentsUrl() {
        return "components";
    }

    private String getRecommendListUrl() {
        return "collocation/recommend";
    }

    /**
     * Network form of the list request.
     */
    private void getRecommendColloList(boolean isAlreadyHasList, CompletionTracker completionTracker) {
        getRecommendColloList(false, "", isAlreadyHasList, completionTracker);
    }

    //请求搭配列表
    private void getRecommendColloList(boolean isCache, String json
            , final boolean isAlreadyHasList, final CompletionTracker completionTracker) {
        // Requests one page of recommended collocations, or parses cached JSON when isCache is
        // true. Results go to the shared fields, and the given tracker is marked only on success.
        // isAlreadyHasList picks the failure UI: the full error page for a first load, or a
        // failure footer under the list that is already shown.
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> originObservable;
        if (!isCache) {
            // The page number is read from currentPage when the request is built.
            originObservable = netReq.request(true, AppConfig.apiLegacyUrl + getRecommendListUrl()
                    , new String[]{"page=" + currentPage})

                    .observeOn(Schedulers.io()).filter(new Func1<MyNetReq.Response, Boolean>() {
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            // Only page 1 is cached, so a later cache load always shows the first
                            // page; this filter lets every response through.
                            if (response.errCode == 0 && currentPage == 1)
                                localDbProvider.cacheResponse(getRecommendListUrl(), response.result);
                            return true;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<MyNetReq.Response, Boolean>() {
                        // On the main thread, a transport failure stops the refresh spinner, shows
                        // the error page or the failure footer, and is then dropped before
                        // parsing.
                        @Override
                        public Boolean call(MyNetReq.Response response) {
                            boolean isSuccess = true;
                            if (response.errCode != 0) {
                                isSuccess = false;
                                if (srlRecommend.isRefreshing()) {
                                    srlRecommend.setRefreshing(false);
                                }
                                if (!isAlreadyHasList) {
                                    hideLoading(ViewType.Error);
                                } else {
                                    hideLoading(ViewType.List);
                                    showFailFoot();
                                }
                            }
                            return isSuccess;
                        }
                    });
        } else {
            originObservable = Observable.just(new MyNetReq.Response(0, json));
        }
        originObservable.compose(new ResponseParser<CollocationListData>(new TypeToken<CommonData<CollocationListData>>() {
        })).subscribe(new Subscriber<ApiResult<CollocationListData>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                AppUtils.reportException(getContext(), e);
                if (srlRecommend.isRefreshing()) {
                    srlRecommend.setRefreshing(false);
                }
                if (!isAlreadyHasList) {
                    hideLoading(ViewType.Error);
                } else {
                    hideLoading(ViewType.List);
                    showFailFoot();
                }
            }

            @Override
            public void onNext(ApiResult<CollocationListData> response) {
                // On code 200 the list, totalPage and the server's page number replace the shared
                // fields before the flag is marked, so the display pass reads the new values. A
                // null payload keeps the previous fields but still marks the flag.
                if (response.getRespCodeOrDefault() == 200) {
                    CollocationListData listData = response.getPayload();
                    if (listData != null) {
                        collocations = listData.list;
                        totalPage = listData.totalPage;
                        currentPage = listData.page;
                    }
                    completionTracker.markCompleted(FLAG_RECOMMEND);

                } else {
                    // On any other code the tracker is not told, so no display pass follows, and
                    // the same failure UI as a transport error is shown.
                    if (srlRecommend.isRefreshing()) {
                        srlRecommend.setRefreshing(false);
                    }
                    if (!isAlreadyHasList) {
                        hideLoading(ViewType.Error);
                    } else {
                        hideLoading(ViewType.List);
                        showFailFoot();
                    }
                }
            }
        });
    }


    /**
     * Handles actions coming from the adapter's items.
     */
    private RecommendAdapter.RecommendListener onItemActionListener
            = new RecommendAdapter.RecommendListener() {
        @Override
        public void onLogin() {
            // A logged-in user whose profile isComplete value is 0 or less is sent to fill in base
            // info; every other case, a logged-in user with a complete profile included, opens the
            // login/register screen with request code 11.
            if (AppUtils.isLoggedIn(pref)) {
                BaseUser userInfo = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                int isComplete = userInfo.getIsComplete();
                if (isComplete <= 0) {
                    startActivityForResult(new Intent(getContext(), SetBaseInfoActivity.class), REQUEST_COMPLETE_INFO);
                    getContext().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    return;
                }
            }
            startActivityForResult(new Intent(getContext(), LoginRegActivity.class), 11);
            getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
        }

        @Override
        public void onCollocationClick(Collocation collocation, Bitmap bitmap, View imageView, int position) {
            // Records an analytics event for the tap.
            MobclickAgent.onEvent(getContext(), "RecomPage_Click_Collocation_Surface");
            MainActivity activity = ((MainActivity) getActivity());
            if (activity != null) {
                // Remembered so jumpBackFromCollocationDetails can update this item when the
                // detail screen returns.
                posTemp = position;
                MyRadioGroup bottomRadioGroup = activity.getBottomRadioGroup();
                // Collects shared-element pairs for the transition: the tapped image under its
                // transition name, then the bottom bar, toolbar, system-bar background and, from
                // API 21 on, the navigation-bar background if it is visible. Views that are
                // missing are left out.
                List<Pair<View, String>> list = new ArrayList<>();
                if (imageView != null)
                    list.add(new Pair<>(imageView, getResources().getString(R.string.transition_collo_surface)));
                if (bottomRadioGroup != null) {
                    View bottomNav = bottomRadioGroup;
                    list.add(new Pair<>(bottomNav, "bottomRadio"));
                }
                if (toolbar != null) {
                    View toolbarN = toolbar;
                    list.add(new Pair<>(toolbarN, "toolbar"));
                }
                View systemBar = getView().findViewById(R.id.v_fit_system);
                if (systemBar != null) {
                    View systemBarN = systemBar;
                    list.add(new Pair<>(systemBarN, "systemBarBg"));
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    View navigationBar = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
                    if (navigationBar != null && navigationBar.getVisibility() == View.VISIBLE) {
                        list.add(new Pair<>(navigationBar, "navBar"));
                    }
                }

                // The detail starter takes an array, so the list is copied into a Pair array of
                // the same size.
                Pair[] pairs = new Pair[list.size()];
                list.toArray(pairs);
                // Request code 27 routes the result to jumpBackFromCollocationDetails in
                // onActivityResult.
                AppUtils.startCollocationDetailWithFragment(
                        getContext(), RecommendFragment.this, collocation, pairs, bitmap,
                        27);
            }
        }

        @Override
        public void onComponentClick(Component component) {
            // Promote11 components open in a web screen with a toolbar, under the article tab
            // title; FullScreen components open a full-screen web screen with their url and token;
            // any other type does nothing.
            if (component.getComponentType() == Component.ComponentType.Promote11) {
                Intent intent = new Intent(getContext(), WithToolbarWebActivity.class);
                WebInfo webInfo = new WebInfo();
                webInfo.setTitle(getResources().getString(R.string.tab_article));
                webInfo.setShareTitle("");
                webInfo.setFromUs(1);
                webInfo.setUrl(component.getUrl());
                intent.putExtra("web_info", webInfo);
                startActivity(intent);
            } else if (component.getComponentType() == Component.ComponentType.FullScreen) {
                Intent intent = new Intent(getContext(), FullScreenWebActivity.class);
                Bundle bd = new Bundle();
                bd.putString("url", component.getUrl());
                bd.putString("token", component.getToken());
                intent.putExtras(bd);
                startActivity(intent);
            }
        }

        public void onCollocationPrise(Collocation collocation, final ImageView imageView) {
            //点赞
            if (AppUtils.isLoggedIn(pref)) {
                BaseUser userInfo = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                int isComplete = userInfo.getIsComplete();
                if (isComplete <= 0) {
                    //未填写信息
                    startActivityForResult(new Intent(getContext(), SetBaseInfoActivity.class), REQUEST_COMPLETE_INFO);
                    getContext().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                    return;
                }
            }
            likeCollocation(collocation, imageView);
        }

        @Override
        public void onQuestionCardAnswer(QuestionCard qc, boolean hasComplete) {
            // Stores a preference keyed by the card index, for example
            // "is_recommand_used_question_card1", so addRecommendQuestionCard never offers that
            // card again; only a completed card also sends its answers.
            pref.edit().putBoolean("is_recommand_used_question_card" + qc.cardIndex, true).apply();
            if (hasComplete)
                reviseUserInfoByQuestionCard(qc);
            rvRecommend.setItemAnimator(new DefaultItemAnimator());

        }


        @Override
        public void onAfterDelete() {
            adapter.arrange(true);
        }

        @Override
        public void onWeatherClick() {
            Intent intent = new Intent(getContext(), WeatherActivity.class);
            // Request code 25 triggers a full reload in onActivityResult when the weather screen
            // returns result code 10.
            startActivityForResult(intent, 25);
        }

        @Override
        public void onDelete(Collocation collocation, View position) {
            deleteCollocation(collocation, position);
        }
    };

    /**
     * Posts state=0 for the collocation to the praise endpoint. A reply with code 200 and message
     * "Success" shows a toast, disables the like button and sets isCollected to 1. If data.changed
     * is above zero the toast adds the score; for example 2.5 shows the prefix, then 2, then the
     * suffix. Code 5001 sends the user to login, and any parse failure shows a generic error toast
     * and is reported.
     */
    private void likeCollocation(final Collocation collocation, final ImageView imageView) {
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> originObservable =
                netReq.request(false, AppConfig.apiBaseUrl + "User/praiseCollocation"
                        , "collocation_id=" + collocation.collocationId, "state=0");
        originObservable.doOnNext(new RequestErrorHandler(RecommendFragment.this, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        try {
                            JSONObject obj = new JSONObject(response.result);
                            int code = obj.getInt("code");
                            String message = obj.getString("message");
                            if (code == 200 && TextUtils.equals(message, "Success")) {
                                JSONObject data = obj.getJSONObject("data");
                                double score = data.getDouble("changed");
                                if (score > 0)
                                    showToast(getResources().getString(R.string.praise_plus_1)
                                            , getResources().getString(R.string.toast_score_prefix)
                                                    + (int) score + getResources().getString(R.string.toast_score_suffix));
                                else {
                                    showToast(getResources().getString(R.string.praise_plus_1));
                                }
                                imageView.setEnabled(false);
                                MobclickAgent.onEvent(getContext(), "PraisePage_Praise");
                                collocation.isCollected = 1;
                                imageView.setEnabled(false);
                            } else if (code == 5001) {
                                AppUtils.goToLogin(getContext());
                            }
                        } catch (Exception e) {
                            showToast(getContext().getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
    }

    /**
     * Posts state=1 to the same endpoint; on code 200 and "Success" the item is removed with the
     * default item animator, and code 5001 sends the user to login.
     */
    private void deleteCollocation(final Collocation collocation, final View v) {
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> originObservable =
                netReq.request(false, AppConfig.apiBaseUrl + "User/praiseCollocation"
                        , "collocation_id=" + collocation.collocationId, "state=1");
        originObservable.doOnNext(new RequestErrorHandler(RecommendFragment.this, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {
                        try {
                            JSONObject obj = new JSONObject(response.result);
                            int code = obj.getInt("code");
                            String message = obj.getString("message");
                            if (code == 200 && TextUtils.equals(message, "Success")) {
                                rvRecommend.setItemAnimator(new DefaultItemAnimator());
                                // The position is looked up from the item view when the reply
                                // arrives, not when the delete was tapped.
                                adapter.removeItem(rvRecommend.getChildAdapterPosition(v));
                                MobclickAgent.onEvent(getContext(), "PraisePage_Hehe");

                            } else if (code == 5001) {
                                AppUtils.goToLogin(getContext());
                            }
                        } catch (Exception e) {
                            showToast(getContext().getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 27 is the collocation detail screen, handled on every result code; code 25 reloads
        // only when the weather screen returns 10.
        if (requestCode == 27) {
            jumpBackFromCollocationDetails(data, resultCode);
        } else if (requestCode == 25 && resultCode == 10) {
            showLoading(ViewType.List);
            loadFirstPage();
        }
    }

    /**
     * Applies changes made in the detail screen to the item at posTemp, but only if the fragment
     * has a context, data is present and the result is RESULT_CHANGED.
     */
    private void jumpBackFromCollocationDetails(Intent data, int resultCode) {
        MainActivity activity = (MainActivity) getContext();
        if (activity == null || data == null)
            return;
        if (resultCode != RESULT_CHANGED)
            return;

        String collocationId = data.getStringExtra("collocationId");
        // A missing isCollected extra counts as 1.
        int isCollected = data.getIntExtra("isCollected", 1);
        Collocation collocation = adapter.getCollocationAt(posTemp);
        if (collocationId != null && collocation != null) {
            // The like state and count change only when the ids match and the state differs; for
            // example, going from 0 to 1 with collected at 10 gives collected 11.
            if (collocation.collocationId.equals(collocationId) && collocation.isCollected != isCollected) {
                collocation.isCollected = isCollected;
                if (isCollected > 0) {
                    collocation.collected++;
                } else {
                    collocation.collected--;
                }
            }
            // When the item exists, its view count goes up by one whether or not the ids matched.
            collocation.view++;
            adapter.setCollocation(posTemp, collocation);
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public synchronized void onCompleted(int label) {
        displayRecommendColloList(label);
    }

    /**
     * Builds the visible list on the main thread from the shared fields. On page 1 the adapter is
     * cleared, then the list is appended, a question card may be added, and weather and components
     * are added only for first-page loads. For example, a network reply with page 1 of 3 clears
     * the adapter, hides the footer and moves currentPage to 2; a reply with page 3 of 3 shows the
     * no-more footer.
     */
    private void displayRecommendColloList(int completedLabel) {
        Observable.just(completedLabel).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer completedLabel) {
                        if (currentPage <= 1)
                            adapter.initViews();
                        if (collocations != null) {
                            adapter.addCollocations(collocations);
                        }
                        if (!isReload)
                            addRecommendQuestionCard();
                        if (!isAlreadyHasList && weatherInfo != null) {
                            adapter.addWeather(weatherInfo);
                        }
                        if (!isAlreadyHasList && componentList != null) {
                            for (Component c : componentList)
                                adapter.insertComponent(c);
                        }
                        if (currentPage >= totalPage)
                            adapter.showNoMore();
                        else adapter.hideFooter();
                        adapter.notifyDataSetChanged();
                        // A cache display leaves currentPage on the cached page, so the network
                        // reply that follows starts from the same page.
                        if (completedLabel != SYNC_LABEL_CACHE)
                            currentPage++;
                        isLoading = false;
                        hideLoading(ViewType.List);
                        if (completedLabel == SYNC_LABEL_NETWORK && srlRecommend.isRefreshing())
                            srlRecommend.setRefreshing(false);
                    }
                }).subscribe();
    }

    /**
     * A card can be offered only if it has neither been answered (stored preference) nor shown
     * since the last first-page load; when none can be, nothing is added.
     */
    private void addRecommendQuestionCard() {
        boolean[] bAlreadyCard
                = new boolean[]{pref.getBoolean("is_recommand_used_question_card0", false)
                || bAlreadyCardShow[0],
                pref.getBoolean("is_recommand_used_question_card1", false)
                        || bAlreadyCardShow[1],
                pref.getBoolean("is_recommand_used_question_card2", false)
                        || bAlreadyCardShow[2]
        };
        if (bAlreadyCard[0] && bAlreadyCard[1] && bAlreadyCard[2])
            return;
        Random random = new Random();
        // nextInt(10) below 3 gives a 3-in-10 chance per display pass. For example, if card 0 has
        // been answered and card 2 already shown, the list is [1] and card 1 is picked.
        if (random.nextInt(10) < 3) {
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < bAlreadyCard.length; i++) {
                if (!bAlreadyCard[i]) {
                    list.add(i);
                }
            }
            int uncomplete = random.nextInt(list.size());
            QuestionCard qc = new QuestionCard();
            qc.card = cards[list.get(uncomplete)];
            // One check box per option, so the check array has as many entries as the card has
            // options.
            qc.check = new boolean[qc.card.length];
            qc.cardIndex = list.get(uncomplete);
            adapter.addQuestion(qc);
            bAlreadyCardShow[list.get(uncomplete)] = true;
        }
    }

    /**
     * Option labels for the three question cards; the outer index is the cardIndex used by
     * reviseUserInfoByQuestionCard.
     */
    private String[][] cards; //信息卡片

    {
        // The labels are read from the application's resources at construction, before the
        // fragment is attached to any activity.
        Resources thisApp = BaseApplication.getInstance().getResources();
        cards = new String[][]{
                {
                        thisApp.getString(R.string.wide_thigh)
                        , thisApp.getString(R.string.wide_shank)
                        , thisApp.getString(R.string.short_leg)
                        , thisApp.getString(R.string.cylinder_waist)},
                {
                        thisApp.getString(R.string.big_belly)
                        , thisApp.getString(R.string.soft_chest)
                        , thisApp.getString(R.string.big_butt)},
                {
                        thisApp.getString(R.string.short_neck)
                        , thisApp.getString(R.string.wide_neck)
                        , thisApp.getString(R.string.narrow_shoulder)
                        , thisApp.getString(R.string.humpback)}
        };
    }


    /**
     * Turns a completed card into a form body for saveUserInfo and, on code 200, saves the
     * returned user info and reloads from page 1.
     */
    private void reviseUserInfoByQuestionCard(QuestionCard qc) {
        StringBuilder answer = new StringBuilder();
        // "for_who=1&" always comes first, so the trailing '&' removed below is always present.
        // For example, card 1 with options 0 and 2 checked gives "for_who=1&belly=1&butt_size=1".
        answer.append("for_who=").append("1").append("&");
        // Each case reads only as many check entries as its card has options: four for cards 0 and
        // 2, three for card 1.
        switch (qc.cardIndex) {
            case 0:
                if (qc.check[0])
                    answer.append("thigh=").append("1").append("&");
                if (qc.check[1])
                    answer.append("shank=").append("1").append("&");
                if (qc.check[2])
                    answer.append("leg_length=").append("1").append("&");
                if (qc.check[3])
                    answer.append("waist=").append("3").append("&");
                break;
            case 1:
                if (qc.check[0])
                    answer.append("belly=").append("1").append("&");
                if (qc.check[1])
                    answer.append("chest_solidity=").append("2").append("&");
                if (qc.check[2])
                    answer.append("butt_size=").append("1").append("&");
                break;
            case 2:
                if (qc.check[0])
                    answer.append("neck_length=").append("2").append("&");
                if (qc.check[1])
                    answer.append("neck_size=").append("1").append("&");
                if (qc.check[2])
                    answer.append("shoulder=").append("2").append("&");
                if (qc.check[3])
                    answer.append("humpback=").append("1").append("&");
                break;
        }
        answer.deleteCharAt(answer.length() - 1);
        MyNetReq netReq = new MyNetReq();
        Observable<MyNetReq.Response> observable
                = netReq.request(false, AppConfig.apiBaseUrl + "User/saveUserInfo", answer.toString());
        observable.doOnNext(new RequestErrorHandler(RecommendFragment.this, null))
                .compose(new ResponseParser<UserInfo>(new TypeToken<CommonData<UserInfo>>() {
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResult<UserInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<UserInfo> response) {
                        if (response.getRespCodeOrDefault() == 200) {
                            currentPage = 1;
                            localDbProvider.saveUserInfo(response.getPayload());
                            showLoading(ViewType.List);
                            loadFirstPage();
                        }
                    }
                });
    }

    /**
     * Shows the adapter's failure footer; tapping it clears isLoading so loadNextPage passes its
     * guard and requests the same currentPage again.
     */
    private void showFailFoot() {
        View footView = adapter.showFailView();
        if (footView != null) {
            footView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLoading = false;
                    loadNextPage();
                }
            });
        }
    }

    /**
     * List hides the loading view in favour of the refresh layout; Error hides it in favour of the
     * network error page.
     */
    private void hideLoading(ViewType viewType) {
        switch (viewType) {
            case List:
                loadingPage.hide(vLoading, srlRecommend);
                break;
            case Error:
                loadingPage.hide(vLoading, vNetError);
                break;
        }
    }

    /**
     * Shows the loading view over either the list or the error page, matching hideLoading.
     */
    private void showLoading(ViewType viewType) {
        switch (viewType) {
            case List:
                loadingPage.show(getContext(), vLoading, srlRecommend);
                break;
            case Error:
                loadingPage.show(getContext(), vLoading, vNetError);
                break;
        }
    }

    /**
     * Which content view the loading helpers swap with the loading view.
     */
    enum ViewType {
        List, Error

    }


    @Override
    public void onInfoCompleted() {
        super.onInfoCompleted();
        adapter.initViews();
        adapter.notifyDataSetChanged();
        showLoading(ViewType.List);
        loadFirstPage();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onLoginStateChanged() {
        super.onLoginStateChanged();
        adapter.initViews();
        adapter.notifyDataSetChanged();
        showLoading(ViewType.List);
        loadFirstPage();
    }

    /**
     * Lets other classes start a first-page load, for example when the ARG_START_REQUEST argument
     * was not set.
     */
    public void loadFirstPageOutsize() {
        loadFirstPage();
    }


    @Override
    public void onResume() {
        super.onResume();
        // If a next-page request is still pending, the adapter's loading footer is shown again on
        // resume.
        if (isLoading)
            adapter.showLoading();
    }

}
