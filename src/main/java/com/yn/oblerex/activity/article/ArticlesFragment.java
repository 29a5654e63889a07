/*
 * Shows a paged, pull-to-refresh list of articles, optionally filtered by a label argument, and
 * opens a web page when an article is tapped. initView wires the views and requests the first
 * page. Every request goes through showArticleList, which fetches one page, delivers it on the
 * main scheduler, and then either fills the adapter or switches to an error state. Paging state is
 * shared: pageNow is the next page to ask for, pageTotal is the last known page count, and
 * isLoading blocks overlapping load-more requests. Refresh resets paging and scrolling near the
 * end calls showMore. vMain selects whether the list or the network-error view is the main view
 * handed to the loading page.
 */
package com.yn.oblerex.activity.article;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseFragment;
import com.yn.oblerex.activity.base.LoadingPage;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.adapter.ArticleAdapter;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.Article;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.data.bean.WebInfo;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.net.inter.ResponseCode;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.view.SmoothRecyclerView;

import rx.Subscriber;
import rx.functions.Func1;

/**
 * Acts as its own refresh, item-click and scroll listener; the constant interfaces supply the
 * NET_SUCCESS and RESP_SUCCESS codes used below.
 */
public class ArticlesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ArticleAdapter.OnItemClickListener, IntentConst, NetStatusCode, ResponseCode, SmoothRecyclerView.OnScrollListener {
    private SwipeRefreshLayout srlArticles;
    private SmoothRecyclerView rvArticles;
    private ArticleAdapter adapter;

    private View vLoading;
    private View vNetError;
    /**
     * Either srlArticles or vNetError, switched by setMainToList and setMainToFail; it must be set
     * before showLoading or hideLoading, which pass it to loadingPage.
     */
    private View vMain;

    private LoadingPage loadingPage = new LoadingPage();

    /**
     * Next page to request, starting at 1; a value of 1 or less means the next successful response
     * replaces the list instead of appending to it.
     */
    private int pageNow = 1;
    /**
     * Stays 0 until the first successful page, which keeps showMore from firing before then.
     */
    private int pageTotal = 0;
    /**
     * Set by showMore and cleared when a response reaches the filter, so scroll events during a
     * load-more request do not start another one.
     */
    private boolean isLoading;


    // 设置查询标签
    private String label = null;

    @NonNull
    private SchedulerProvider schedulerProvider = getSchedulerProvider();

    @Override
    protected int getLayout() {
        return R.layout.fragment_articles;
    }

    @Override
    public void showLoading() {
        loadingPage.show(getContext(), vLoading, vMain);
    }

    @Override
    public void hideLoading() {
        loadingPage.hide(vLoading, vMain);
    }

    @Override
    protected void initView(View v) {
        srlArticles = (SwipeRefreshLayout) v.findViewById(R.id.srl_articles);
        rvArticles = (SmoothRecyclerView) v.findViewById(R.id.rv_articles);
        vLoading = v.findViewById(R.id.loading_page);
        vNetError = v.findViewById(R.id.net_error_page);
        FrameLayout articlesFrameLayout = (FrameLayout) v.findViewById(R.id.fl);

        boolean isFitSystem = true;
        if (getArguments() != null) {
            label = getArguments().getString("label");
            // A missing fitSystem argument keeps the default true; ArticleListActivity passes
            // false.
            isFitSystem = getArguments().getBoolean("fitSystem", true);
        }
        if (!isFitSystem) {
            v.findViewById(R.id.v_fit_system).setVisibility(View.GONE);
            // The cast requires the frame layout's parent to be a LinearLayout.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) articlesFrameLayout.getLayoutParams();
            mLayoutParams.setMargins(0, 0, 0, 0);
            articlesFrameLayout.setLayoutParams(mLayoutParams);
            // Only in this hosted mode does the toolbar get a back arrow, which forwards to the
            // activity's back handling.
            getToolbar().setNavigationIcon(R.mipmap.md_nav_back);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        adapter = new ArticleAdapter(getContext());
        adapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvArticles.setLayoutManager(layoutManager);
        rvArticles.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int spaceDp = 8;
                int spacePx = MediaUtils.dpToPx(getContext(), spaceDp);
                // Adds an 8dp bottom gap to every item before the last content item; with 10
                // articles, positions 0 to 8 get the gap, while position 9 and any footer after it
                // get none.
                outRect.set(0, 0, 0, position < adapter.getContentCount() - 1 ? spacePx : 0);
            }
        });
        rvArticles.setAdapter(adapter);
        rvArticles.setCallback(this);

        vNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view becomes the main view first, so the loading page swaps with it
                // while the current pageNow is fetched again.
                setMainToFail();
                showArticleList(true);
            }
        });

        srlArticles.setOnRefreshListener(ArticlesFragment.this);
        srlArticles.setColorSchemeResources(R.color.mdBlue);

        // First load: the list is the main view, and the full loading page shows while page 1 is
        // fetched.
        setMainToList();
        showArticleList(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getTvTitle().setText(getResources().getString(R.string.tab_article));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showArticleList(final boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        getDataProvider().getApiService().getArticles(label, pageNow)
                .observeOn(schedulerProvider.getMainScheduler())
                .filter(new Func1<ApiResult<PageData<Article>>, Boolean>() {
                    @Override
                    public Boolean call(ApiResult<PageData<Article>> result) {
                        // Cleared before the code check so that a failed load-more can be retried
                        // through showMore.
                        isLoading = false;
                        if (result.getCode() != NET_SUCCESS) {
                            if (pageNow <= 1) {
                                setMainToFail();
                                hideLoading();
                            } else {
                                adapter.showFailView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMore();
                                    }
                                });
                            }
                        }
                        return result.getCode() == NET_SUCCESS;
                    }
                })
                .map(new Func1<ApiResult<PageData<Article>>, CommonData<PageData<Article>>>() {
                    @Override
                    public CommonData<PageData<Article>> call(ApiResult<PageData<Article>> result) {
                        return result.getData();
                    }
                })
                .subscribe(new Subscriber<CommonData<PageData<Article>>>() {
                    @Override
                    public void onCompleted() {
                        // Also reached when the filter drops the result, so the swipe indicator
                        // stops on transport failures as well.
                        if (srlArticles.isRefreshing()) {
                            srlArticles.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception, on any page, switches to the error view and reports it
                        // before showing a toast.
                        setMainToFail();
                        hideLoading();
                        if (srlArticles.isRefreshing()) {
                            srlArticles.setRefreshing(false);
                        }
                        AppUtils.reportException(getContext(), e);
                        showBugToast();
                    }

                    @Override
                    public void onNext(CommonData<PageData<Article>> result) {
                        // Any other respCode leaves the list and paging state untouched; on the
                        // first page it switches to the error view.
                        if (result.getRespCode() == RESP_SUCCESS) {
                            PageData<Article> data = result.getData();
                            if (pageNow <= 1) {
                                adapter.clear();
                            }
                            // Paging follows the server: after page 1 of 3, pageNow becomes 2 and
                            // pageTotal 3; after page 3, pageNow is 4, which exceeds 3, so the
                            // footer shows that no more pages remain.
                            pageNow = data.getPage() + 1;
                            pageTotal = data.getTotalPage();
                            adapter.addItems(data.getList());
                            adapter.notifyDataSetChanged();
                            if (pageNow > pageTotal) {
                                adapter.showNoMore();
                            } else {
                                adapter.hideFooter();
                            }

                            setMainToList();
                            hideLoading();
                        } else if (pageNow <= 1) {
                            setMainToFail();
                            hideLoading();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(@NonNull Article article) {
        WebInfo webInfo = new WebInfo();
        webInfo.setTitle(getResources().getString(R.string.tab_article));
        webInfo.setShareTitle(article.getTitle());
        webInfo.setFromUs(article.getFromUs());
        webInfo.setUrl(article.getArticleUrl());

        Intent intent = new Intent(getContext(), WithToolbarWebActivity.class);
        intent.putExtra("web_info", webInfo);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next response clear the adapter, and a pageTotal of 0
        // blocks showMore until it arrives; no loading page is shown because the swipe indicator
        // already shows progress.
        pageNow = 1;
        pageTotal = 0;
        showArticleList(false);
    }

    @Override
    public void onScroll(int scrollY) {
        int lastVisibleItemPosition = ((LinearLayoutManager) rvArticles.getLayoutManager()).findLastVisibleItemPosition();

        int threshold = 5;
        // With 20 adapter items, a last visible position of 15 or more triggers showMore, whose
        // own guards stop repeated or out-of-range loads.
        if (lastVisibleItemPosition + threshold >= adapter.getItemCount()) {
            showMore();
        }
    }

    private void showMore() {
        // Loads only while pages remain and no load-more request is pending, showing the adapter's
        // loading footer meanwhile.
        if (pageNow <= pageTotal && !isLoading) {
            isLoading = true;
            adapter.showLoading();
            showArticleList(false);
        }
    }

    void setMainToFail() {
        vMain = vNetError;
    }

    void setMainToList() {
        vMain = srlArticles;
    }
}
