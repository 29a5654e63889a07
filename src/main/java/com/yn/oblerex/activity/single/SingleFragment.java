/*
 * Loads the category list, puts a local 最热 category with id 0 in front of it, and shows one pager
 * page and tab per category. A loading view covers the pager until the adapter reports that its
 * first page has loaded. Request failures and responses other than code 200 show an error page,
 * and tapping it retries. Once layout gives real sizes, the pager height is set to the content
 * area minus the bottom bar height. A search icon opens SearchSingleActivity.
 */
package com.yn.oblerex.activity.single;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.SingleCategoryPagerAdapter;
import com.yn.oblerex.activity.base.LoadingPage;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.SingleCategory;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;

import java.util.List;

import rx.Subscriber;
import rx.functions.Func1;

public class SingleFragment extends OldBaseFragment implements SingleCategoryPagerAdapter.OnFirstPageLoadedListener {

    private LoadingPage loadingPage = new LoadingPage();
    private ViewPager vpSingle;
    private TabLayout tabSingle;
    private AppBarLayout appbar;
    private CoordinatorLayout root;
    private ImageView ivSearch;
    private View vError;
    private View vLoading;
    private ViewGroup vgContent;

    enum ViewType {Main, Error};

    /**
     * Fetches category from the API base URL and parses it as CommonData<List<SingleCategory>>;
     * only response code 200 builds the pager.
     */
    private void getCategories() {
        new MyNetReq()
                .request(true, AppConfig.apiBaseUrl + "category")
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // The getContext check skips the view and toast work once the fragment is
                        // detached; the toast text is looked up in request_error using errCode as
                        // the index.
                        if (response.errCode != 0 && getContext() != null) {
                            hideLoading(ViewType.Error);
                            showToast(getResources().getStringArray(R.array.request_error)[response.errCode]);
                        }
                        return response.errCode == 0;
                    }
                })
                .compose(new ResponseParser<List<SingleCategory>>(new com.google.gson.reflect.TypeToken<CommonData<List<SingleCategory>>>(){}))
                .subscribe(new Subscriber<ApiResult<List<SingleCategory>>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading(ViewType.Error);
                        // The toast is shown only while the fragment is attached, but the error is
                        // reported either way.
                        if (getContext() != null)
                            showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), throwable);
                    }

                    @Override
                    public void onNext(ApiResult<List<SingleCategory>> apiResult) {
                        if (apiResult.getRespCodeOrDefault() == 200) {
                            List<SingleCategory> categories = apiResult.getPayload();
                            // Added locally in front, so tab 0 is always this entry and the server
                            // categories shift by one: [A, B] becomes [最热, A, B].
                            SingleCategory hotCategory = new SingleCategory();
                            hotCategory.setId(0);
                            hotCategory.setName("最热");
                            hotCategory.setChild(null);
                            categories.add(0, hotCategory);
                            initContent(categories);
                        } else
                            hideLoading(ViewType.Error);
                    }
                });
    }

    private void hideLoading(ViewType viewType) {
        switch (viewType) {
            case Main:
                loadingPage.hide(vLoading, vpSingle);
                break;
            case Error:
                loadingPage.hide(vLoading, vError);
                break;
        }
    }

    /**
     * Builds the pager adapter with the categories and with this fragment as the first-page
     * listener, keeps two pages alive on each side, logs page switches and ties the tabs to the
     * pager.
     */
    private void initContent(List<SingleCategory> categories) {
        SingleCategoryPagerAdapter adapter = new SingleCategoryPagerAdapter(getChildFragmentManager(), false, this);
        adapter.setCategories(categories);
        vpSingle.setAdapter(adapter);
        vpSingle.setOffscreenPageLimit(2);
        vpSingle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MobclickAgent.onEvent(getContext(), "SinglePage_SwitchPage");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabSingle.setupWithViewPager(vpSingle);

        // Waits for a layout pass in which both the app bar and the content area have a height,
        // then sizes the pager to the content height minus the bottom bar dimension, for example
        // 1700 − 150 = 1550 px.
        vpSingle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (appbar.getHeight() > 0 && vgContent.getHeight() > 0) {
                    int vpHeight = (int) (vgContent.getHeight() -
                            getResources().getDimension(R.dimen.height_bottom_radio));
                    ViewGroup.LayoutParams params = vpSingle.getLayoutParams();
                    params.height = vpHeight;
                    vpSingle.setLayoutParams(params);
                    // The listener removes itself so the height is set only once; API 16 renamed
                    // the removal method, so older systems use the old name.
                    if (Build.VERSION.SDK_INT >= 16)
                        vpSingle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        vpSingle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void showLoading(ViewType viewType) {
        switch (viewType) {
            case Main:
                loadingPage.show(getContext(), vLoading, vpSingle);
                break;
            case Error:
                loadingPage.show(getContext(), vLoading, vError);
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_single;
    }

    @Override
    public String bindTitle() {
        return null;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void doBusiness(Context mContext) {
        // Called after initView. Starts the first load with the loading view over the pager; a tap
        // on the error page retries with loading shown over the error view.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchSingleActivity.class);
                startActivity(intent);
                // Fades the search screen in, with no exit animation for this screen.
                getContext().overridePendingTransition(R.anim.fade_in, 0);
            }
        });
        showLoading(ViewType.Main);
        getCategories();
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(ViewType.Error);
                getCategories();
            }
        });
    }

    @Override
    public void initParams(Bundle bundle) {

    }

    @Override
    public void initView() {
        // Every view is looked up in mContextView, which must already be inflated, and doBusiness
        // depends on these fields.
        tabSingle = (TabLayout) mContextView.findViewById(R.id.tab_single);
        vpSingle = (ViewPager) mContextView.findViewById(R.id.vp_single);
        ivSearch = (ImageView) mContextView.findViewById(R.id.iv_search);
        appbar = (AppBarLayout) mContextView.findViewById(R.id.appbar);
        root = (CoordinatorLayout) mContextView.findViewById(R.id.root);
        vError = mContextView.findViewById(R.id.net_error_page);
        vLoading = mContextView.findViewById(R.id.loading_page);
        vgContent = (ViewGroup) mContextView.findViewById(R.id.content);
    }

    @Override
    public void onFirstPageLoadComplete() {
        // The pager adapter calls this when its first page finishes loading, and only then is the
        // loading view replaced by the pager.
        hideLoading(ViewType.Main);
    }

}
