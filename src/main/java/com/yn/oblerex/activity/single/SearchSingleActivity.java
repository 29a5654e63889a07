/*
 * Search screen for items: the text box shows matching past searches from localDbProvider, and a
 * submitted query runs a network search whose result fills a tabbed pager of categories or shows
 * an empty or error view. doBusiness wires all listeners; text edits and keyboard show/hide call
 * showRecord, while the keyboard search action or a tap on the error view calls startToSearch.
 * startToSearch shows the loading view, cancels any earlier request, and on a reply calls
 * initContent and hideLoading. The counter blockShowRecord and the flag bFirstHaveResult carry
 * state between these callbacks, and a circular reveal opens the search bar on attach and closes
 * it on back.
 */
package com.yn.oblerex.activity.single;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.SearchRecordAdapter;
import com.yn.oblerex.adapter.SingleCategoryPagerAdapter;
import com.yn.oblerex.activity.base.LoadingAnim;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.SingleCategory;
import com.yn.oblerex.data.bean.SingleSearchData;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.view.SoftListenCoordinatorLayout;
import com.yn.oblerex.view.keyboard.SoftKeyboardListener;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;

public class SearchSingleActivity extends OldBaseActivity implements SearchRecordAdapter.OnRecordClickListener, SingleCategoryPagerAdapter.OnFirstPageLoadedListener, NetStatusCode {
    private RecyclerView rvRecord;
    private ImageView ivBack;
    private ImageView ivDel;
    private AutoCompleteTextView etSearch;
    private AppBarLayout appbar;
    private ViewPager vpSingle;
    private TabLayout tabSingle;
    private TextView tvClean;

    private SoftListenCoordinatorLayout root;
    /**
     * Started by showLoading and stopped by hideLoading, so every loading phase must end in a
     * hideLoading call.
     */
    private LoadingAnim loadingAnim = new LoadingAnim();
    private View vEmpty;
    private View vError;
    private View vLoading;
    private LinearLayout llSearch;

    /**
     * Created once by the first successful search and reused after that.
     */
    private SingleCategoryPagerAdapter singlePagerAdapter;
    /**
     * The in-flight search, kept so a new search can unsubscribe it and an older reply cannot
     * overwrite newer results.
     */
    private Subscription searchSubscription;
    /**
     * True until the first non-empty result; decides whether initContent builds the pager or only
     * refreshes it.
     */
    private boolean bFirstHaveResult;
    /**
     * Number of upcoming keyboard show/hide events to ignore; set to 1 here, so the first keyboard
     * event after start does not touch the history list.
     */
    private int blockShowRecord;
    private SearchRecordAdapter searchRecordAdapter;

    @Override
    public int bindLayout() {
        return R.layout.activity_search_single;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle params) {
        bFirstHaveResult = true;
        blockShowRecord = 1;
    }

    @Override
    public void initView() {
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivDel = (ImageView) findViewById(R.id.iv_del);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        vpSingle = (ViewPager) findViewById(R.id.vp_single);
        tabSingle = (TabLayout) findViewById(R.id.tab_single);
        root = (SoftListenCoordinatorLayout) findViewById(R.id.root);
        vEmpty = findViewById(R.id.rl_empty);
        TextView tvEmpty = (TextView) findViewById(R.id.tv_empty);
        tvEmpty.setText(getResources().getString(R.string.view_search_result_empty));
        vError = findViewById(R.id.net_error_page);
        vLoading = findViewById(R.id.loading_page);
        // Tapping the error page retries the search with whatever text is currently in the box.
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startToSearch(etSearch.getText().toString());
            }
        });
        tvClean = (TextView) findViewById(R.id.tv_clean);

        rvRecord = (RecyclerView) findViewById(R.id.rv_record);
        LinearLayoutManager layoutM = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvRecord.setLayoutManager(layoutM);
        searchRecordAdapter = new SearchRecordAdapter(getContext(), this);
        rvRecord.setAdapter(searchRecordAdapter);
    }

    @Override
    public void doBusiness(Context mContext) {
        tvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanRecord();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSingleActivity.this.onBackPressed();
            }
        });
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this button and reloads
                // the history for the empty text.
                etSearch.setText("");
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearch, 0);
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit: the clear button shows only when there is text, and the
                // history list is filtered by the current text.
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                    ivDel.setVisibility(View.GONE);
                else
                    ivDel.setVisibility(View.VISIBLE);

                showRecord(etSearch.getText().toString());
            }
        });
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query, and an empty box is ignored;
                // the query is saved to the history after the request starts. Returning false
                // leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                        startToSearch(etSearch.getText().toString());
                        localDbProvider.saveSearchRecord(etSearch.getText().toString());
                    }
                }
                return false;
            }
        });

        root.setSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardShow() {
                // Each suppressed event uses up one count of blockShowRecord; otherwise showing
                // the keyboard shows history for the current text and hiding it hides the list
                // (null).
                if (blockShowRecord > 0)
                    blockShowRecord--;
                else
                    showRecord(etSearch.getText().toString());
            }

            @Override
            public void onSoftKeyboardHide() {
                if (blockShowRecord > 0)
                    blockShowRecord--;
                else
                    showRecord(null);
            }
        });

        // Loads the history list once, 600 ms after setup, independently of the keyboard
        // callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showRecord("");
            }
        }, 600);

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        // Both views are GONE while typing, loading or showing an error, so the search bar is
        // animated closed; once results or the empty view are showing, the activity just finishes.
        if (appbar.getVisibility() == View.GONE && vEmpty.getVisibility() == View.GONE) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The reveal centre is 28dp in from the right edge and 20dp down; the radius
                // reaches the far bottom-left corner. Example at 3x density, bar 1080x200 px:
                // revealX = 1080-84 = 996, distanceY = 200-60 = 140, radius = sqrt(140²+996²) ≈
                // 1005, shrunk to 0 over 300 ms.
                int theme_item_margin_side = MediaUtils.dpToPx(getContext(), 28.0F);
                int theme_item_height_item = MediaUtils.dpToPx(getContext(), 20.0F);
                int revealX = llSearch.getWidth() - theme_item_margin_side;
                int distanceY = llSearch.getHeight() - theme_item_height_item;
                int radius = (int) Math.sqrt(Math.pow(distanceY, 2.0) + Math.pow(revealX, 2.0));
                Animator a = ViewAnimationUtils.createCircularReveal(llSearch, revealX - 0, theme_item_height_item - 0, radius, 0);
                a.setDuration(300);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                a.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The bar is hidden and the activity finished only after the shrink ends,
                        // so the exit fade follows the animation.
                        llSearch.setVisibility(View.GONE);
                        finish();
                        overridePendingTransition(0, R.anim.fade_out);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                a.start();
            } else {
                finish();
                overridePendingTransition(0, R.anim.fade_out);
            }
        } else
            finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up under the same condition as onBackPressed; the counter is
        // raised so the keyboard event that follows is swallowed rather than reloading the history
        // list, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && appbar.getVisibility() == View.GONE && vEmpty.getVisibility() == View.GONE) {
            blockShowRecord++;
            onBackPressed();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(String record) {
        // Choosing a history entry only fills the box with the caret at the end; the text watcher
        // then refreshes the list, and no search runs until the search action.
        etSearch.setText(record);
        etSearch.setSelection(etSearch.getText().length());
    }

    @Override
    public void onFirstPageLoadComplete() {

    }

    private void initContent(List<SingleCategory> categories, String searchKey) {
        // First result: build the adapter, keep two pages off screen on each side and bind the
        // tabs. Later results reuse the adapter, clear its child pages, and jump back to the first
        // page and the start of the tab strip.
        if (bFirstHaveResult) {
            singlePagerAdapter = new SingleCategoryPagerAdapter(getSupportFragmentManager(), true, true, this);
            singlePagerAdapter.setSearchKey(searchKey);
            singlePagerAdapter.setCategories(categories);
            vpSingle.setAdapter(singlePagerAdapter);
            vpSingle.setOffscreenPageLimit(2);
            tabSingle.setupWithViewPager(vpSingle);
            bFirstHaveResult = false;
        } else {
            singlePagerAdapter.setSearchKey(searchKey);
            singlePagerAdapter.setCategories(categories);
            singlePagerAdapter.clearChildren();
            vpSingle.setCurrentItem(0);
            tabSingle.scrollTo(0, 0);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // Posted rather than run inline so it runs after the current message, giving layout
            // the chance to size llSearch, since the radius is computed from its width and height.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 21) {
                        int theme_item_margin_side = MediaUtils.dpToPx(getContext(), 28.0F);
                        int theme_item_height_item = MediaUtils.dpToPx(getContext(), 20.0F);
                        int revealX = llSearch.getWidth() - theme_item_margin_side;
                        int distanceY = llSearch.getHeight() - theme_item_height_item;
                        int radius = (int) Math.sqrt(Math.pow(distanceY, 2.0) + Math.pow(revealX, 2.0));
                        // Same centre and radius as in onBackPressed, but growing from 0 to the
                        // full radius over 400 ms.
                        Animator a = ViewAnimationUtils.createCircularReveal(llSearch, revealX - 0, theme_item_height_item - 0, 0, radius);
                        a.setDuration(400);
                        a.setInterpolator(new AccelerateDecelerateInterpolator());
                        a.start();
                    }
                }
            });
        }
    }

    private void startToSearch(final String keyword) {
        // Hiding the keyboard here triggers onSoftKeyboardHide, which hides the history list
        // unless that event is being suppressed.
        showLoading();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        // Cancelling the previous request first means only the latest query can reach onNext.
        if (searchSubscription != null && !searchSubscription.isUnsubscribed())
            searchSubscription.unsubscribe();

        Subscription s = new MyNetReq().request(true, AppConfig.apiBaseUrl + "items/search", new String[]{"query=" + keyword})
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // A failed network status shows the error view here and is filtered out,
                        // so the parser and subscriber only see successful responses.
                        if (response.errCode != NET_SUCCESS) {
                            hideLoading(ViewType.Error);
                        }
                        return response.errCode == NET_SUCCESS;
                    }
                })
                .compose(new ResponseParser(new TypeToken<CommonData<SingleSearchData>>() {
                }))
                .subscribe(new Subscriber<ApiResult<SingleSearchData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure downstream shows the error view, a toast and reports the
                        // exception.
                        hideLoading(ViewType.Error);
                        showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<SingleSearchData> refreshData) {
                        if (refreshData.getRespCodeOrDefault() == 200) {
                            SingleSearchData data = refreshData.getPayload();
                            List<SingleCategory> categories = data.getCategory();
                            List<Item> items = data.getList();

                            // A category with id 0 is added at the front of the list as its first
                            // tab, but only when the server sent a list.
                            if (categories != null) {
                                SingleCategory category = new SingleCategory();
                                category.setId(0);
                                category.setName("\u5168\u90e8");
                                category.setChild(null);
                                categories.add(0, category);
                            }
                            // Because of the added entry, a size of 1 means the server sent no
                            // categories. Example: 2 categories and 5 items become 3 tabs and the
                            // pager is shown; an empty category list or no items shows the empty
                            // view.
                            if (categories == null || categories.size() <= 1 || items == null || items.size() <= 0)
                                hideLoading(ViewType.Empty);
                            else {
                                initContent(categories, keyword);
                                hideLoading(ViewType.Main);
                            }
                        } else
                            hideLoading(ViewType.Error);
                    }
                });
        // Also kept in the base class's subscriptions collection alongside searchSubscription; the
        // search is then recorded as an analytics event.
        subscriptions.add(s);
        searchSubscription = s;
        MobclickAgent.onEvent(getContext(), "SingleSearchPage_Search");
    }

    private void showLoading() {
        // Hides every result view so that hideLoading only has to make one of them visible.
        vLoading.setVisibility(View.VISIBLE);
        loadingAnim.startAnim(getContext(), vLoading);
        vEmpty.setVisibility(View.GONE);
        vpSingle.setVisibility(View.GONE);
        vError.setVisibility(View.GONE);
        appbar.setVisibility(View.GONE);
    }

    private void hideLoading(ViewType viewType) {
        loadingAnim.stopAnim();
        vLoading.setVisibility(View.GONE);
        // Only the chosen view is made visible; the others stay hidden from showLoading. Main
        // needs both the pager and the app bar, since the tabs live in the app bar.
        switch (viewType) {
            case Error:
                vError.setVisibility(View.VISIBLE);
                break;
            case Empty:
                vEmpty.setVisibility(View.VISIBLE);
                break;
            case Main:
                vpSingle.setVisibility(View.VISIBLE);
                appbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Which view hideLoading reveals when loading ends.
     */
    enum ViewType {
        Main,
        Empty,
        Error
    }

    private void showRecord(String keyword) {
        // Null hides the history list and its clear button; any string, including empty, queries
        // localDbProvider, and both views show only when at least one record comes back.
        if (keyword == null) {
            rvRecord.setVisibility(View.GONE);
            tvClean.setVisibility(View.GONE);
        } else {
            List<String> records = localDbProvider.searchRecords(keyword);
            searchRecordAdapter.setRecords(records);
            if (records.size() > 0) {
                rvRecord.setVisibility(View.VISIBLE);
                tvClean.setVisibility(View.VISIBLE);
            } else {
                rvRecord.setVisibility(View.GONE);
                tvClean.setVisibility(View.GONE);
            }
        }
    }

    private void cleanRecord() {
        // Reloads the list after clearing, which hides it and the clear button when no records
        // come back.
        localDbProvider.clearSearchRecords();
        showRecord("");
    }

}
