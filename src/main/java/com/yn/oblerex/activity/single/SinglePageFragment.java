/*
 * Shows a paged two-column grid of items for one category, optionally filtered by a search key,
 * under a head holding a collapsible three-column grid of sub-categories that slides away on
 * scroll. A host supplies the category, the first-page flag and a callback through setParams and
 * may set a search key. onCreateView then restores or resets paging state, initView wires views
 * and adapters, and doBusiness either re-shows saved items or starts the first request through
 * getSingle. GetSingleHttpReq handles each response on the UI thread: it appends items and
 * advances pageNow, and scrolling near the bottom calls getMore for the next page while isLoading
 * blocks overlapping requests. Picking a sub-category reloads from page one, and bFold/bHeadHide
 * with their animating flags track the head's fold and slide state.
 */
package com.yn.oblerex.activity.single;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.CategoryAdapter;
import com.yn.oblerex.adapter.ItemListAdapter;
import com.yn.oblerex.activity.base.LoadingAnim;
import com.yn.oblerex.activity.base.OldBaseFragment;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.data.bean.SingleCategory;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.view.SmoothRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Single List of a Category
 */
public class SinglePageFragment extends OldBaseFragment
        implements ItemListAdapter.OnItemClickListener, CategoryAdapter.OnCategoryCheckListener, IntentConst {
    /**
     * If we should fold second categories;
     * if we should hide whole head.
     */
    protected boolean bFold, bHeadHide;

    /**
     * If fold/move head is animating
     */
    protected boolean bFoldAnimating, bHeadAnimating;

    /**
     * View references filled by initView from mContextView; every method that touches them must
     * run after initView.
     */
    private LinearLayout llCategories;
    private TextView tvCategory;
    private ImageView ivFold;
    private SmoothRecyclerView rvSingle;
    private RecyclerView rvCateSecond;
    private View vLoading, vEmpty, vError;

    /**
     * Adapters.
     */
    private ItemListAdapter singleAdapter;
    /**
     * Backs rvCateSecond; its positions match singleCategory's child list, including the entry
     * initSecondCategories may insert at index 0.
     */
    private CategoryAdapter singleSecondCategoryAdapter;

    /**
     * Full measured height of rvCateSecond, captured on its first layout with a non-zero height.
     * fold animates the layout height between 0 and this value, so it stays 0 until that layout
     * happens.
     */
    private int heightSecondCategories;

    /**
     * Datas.
     */
    protected boolean isLoading, isFirstPage;
    /**
     * pageNow is the next page to request, starting at 1 and set to the response's page plus one;
     * pageTotal comes from the server and starts at 0. checkedCategoryPos indexes singleCategory's
     * child list.
     */
    private int pageNow, pageTotal, checkedCategoryPos;

    /**
     * Items restored from saved state; doBusiness reads them to refill the adapter without a
     * network request.
     */
    private List<Item> items;
    /**
     * When non-null, getSingle sends it as the query parameter.
     */
    private String searchKey;
    private SingleCategory singleCategory;

    /**
     * Created in doBusiness; onDestroyView drops its queued runnables.
     */
    private Handler handler;

    /**
     * The latest item request; responses from earlier requests are ignored.
     */
    private MyHttpReq currentSingleReq;

    private LoadingAnim loadingAnim = new LoadingAnim();

    /**
     * The interface used to do callback.
     */
    private Callback callback;

    /**
     * Selects which content view hideLoading reveals.
     */
    enum ViewType {List, Error, Empty}

    /**
     * Holds the fragment through a WeakReference, so a pending request does not keep a fragment
     * alive whose view is gone; every step re-reads the reference and returns early once it is
     * cleared.
     */
    private static class GetSingleHttpReq extends MyHttpReq {
        private WeakReference<SinglePageFragment> fragWeakRef;

        public GetSingleHttpReq(Activity mActivity, boolean isShowProgressDialog,
                                SinglePageFragment frag) {
            super(mActivity, isShowProgressDialog);
            fragWeakRef = new WeakReference<SinglePageFragment>(frag);
        }

        @Override
        public void handleResultOnUiThread(String response, int errorCode) {
            if (fragWeakRef.get() == null) {
                return;
            }
            // A response to a request that has since been replaced belongs to an older list.
            if (fragWeakRef.get().currentSingleReq != this) {
                return;
            }

            // pageNow has not yet been advanced for this response, so a value of 1 or less means
            // the first page just finished; only then is a first-page fragment's host told that
            // loading completed.
            if (fragWeakRef.get().isFirstPage() && fragWeakRef.get().getCallback() != null) {
                if (fragWeakRef.get().pageNow <= 1) {
                    fragWeakRef.get().getCallback().onLoadCompleted();
                }
            }

            // Cleared before any branch, so the error path also lets getMore start a new request.
            fragWeakRef.get().isLoading = false;
            fragWeakRef.get().singleAdapter.hideFooter();

            // With items already shown, the failure appears as a retry footer under the list; with
            // none, the full error page replaces the list.
            if (errorCode != 0) {
                if (fragWeakRef.get().singleAdapter.getItems().size() > 0) {
                    fragWeakRef.get().showLoadFailFoot();
                } else {
                    fragWeakRef.get().hideLoading(ViewType.Error);
                }
                return;
            }

            try {
                CommonData<PageData<Item>> data;
                // The anonymous TypeToken subclass keeps the nested generic type, which Gson needs
                // to build PageData<Item> instead of raw maps.
                data = new Gson().fromJson(response, new TypeToken<CommonData<PageData<Item>>>() {
                }.getType());

                // Only code 200 updates the views and paging; any other code leaves both
                // unchanged.
                if (data.getRespCode() == 200) {
                    fragWeakRef.get().hideLoading(ViewType.List);
                    if (data.getData().getList().size() > 0) {
                        fragWeakRef.get().singleAdapter.addItems(data.getData().getList());
                        fragWeakRef.get().singleAdapter.notifyDataSetChanged();
                    } else {
                        // A page with no items adds nothing to the adapter and reveals the empty
                        // view.
                        fragWeakRef.get().hideLoading(ViewType.Empty);
                    }
                    // Example: a response for page 3 with totalPage 5 sets pageNow to 4, so
                    // getMore may still fetch; after page 5, pageNow becomes 6, which exceeds 5
                    // and stops further loads.
                    fragWeakRef.get().pageNow = data.getData().getPage() + 1;
                    fragWeakRef.get().pageTotal = data.getData().getTotalPage();
                }
            } catch (Exception e) {
                // Reached on a parse failure or a missing field in the parsed data; the fragment
                // and its context are checked again because the toast and the report both need a
                // context.
                if (fragWeakRef.get() == null || fragWeakRef.get().getContext() == null) {
                    return;
                }
                // A plain-text body with this exact text cannot parse as JSON, so it is matched
                // here to show a dedicated message.
                if (response.equals("Too Many Attempts.")) {
                    fragWeakRef.get().showToast(fragWeakRef.get().getContext().getResources()
                            .getString(R.string.too_many_attempts));
                }
                fragWeakRef.get().hideLoading(ViewType.Error);
                AppUtils.reportException(fragWeakRef.get().getContext(), e);
            }
        }
    }

    public SinglePageFragment() {
        // The field is always null at construction, so this always creates an empty category until
        // setParams or restored state replaces it.
        if (singleCategory == null) {
            singleCategory = new SingleCategory();
        }
    }

    /**
     * Reads back the keys written by onSaveInstanceState. Missing entries fall back to a folded,
     * visible head on page 1; singleCategory and searchKey become null if they were not saved.
     */
    private void fromSave(Bundle savedInstanceState) {
        searchKey = (String) savedInstanceState.getSerializable("searchKey");
        singleCategory = (SingleCategory) savedInstanceState.getSerializable("singleCategory");
        bFold = savedInstanceState.getBoolean("fold", true);
        bHeadHide = savedInstanceState.getBoolean("headHide", false);
        items = savedInstanceState.getParcelableArrayList("singleList");
        pageNow = savedInstanceState.getInt("pageNow", 1);
        pageTotal = savedInstanceState.getInt("pageTotal", 0);
        checkedCategoryPos = savedInstanceState.getInt("checkedCategoryPos", 0);
    }

    /**
     * Fresh state: sub-categories folded, head shown, no cached items, page 1 next, and pageTotal
     * 0 until the first response arrives.
     */
    private void fromStart() {
        bFold = true;
        bHeadHide = false;
        items = null;
        pageNow = 1;
        pageTotal = 0;
        checkedCategoryPos = 0;
    }

    /**
     * Load more data on Scroll.
     */
    private void getMore() {
        // Because pageTotal is 0 before the first response, scrolling cannot fetch more until a
        // page has loaded; the footer switches to its loading state before the request starts.
        if (pageNow <= pageTotal && !isLoading) {
            isLoading = true;
            singleAdapter.beginLoading();
            getSingle();
        }
    }

    /**
     * Get Single Items.
     */
    private void getSingle() {
        int categoryId;
        // With sub-categories, the checked child's id is sent; position 0 carries the parent's id
        // after initSecondCategories. Without sub-categories, the parent's id is sent.
        if (singleCategory.getChild() != null && singleCategory.getChild().size() > 0) {
            categoryId = singleCategory.getChild().get(checkedCategoryPos).getId();
        } else {
            categoryId = singleCategory.getId();
        }

        // Add the search key to the query when present.
        MyHttpReq getSingleReq = new GetSingleHttpReq(getContext(), true, this);
        // Recorded before the request starts, so the identity check in handleResultOnUiThread
        // accepts only responses to this request.
        currentSingleReq = getSingleReq;
        if (searchKey == null) {
            getSingleReq.request(new String[]{AppConfig.apiBaseUrl + "items", "category_id=" + categoryId, "page=" + pageNow});
        } else {
            getSingleReq.request(new String[]{AppConfig.apiBaseUrl + "items", "category_id=" + categoryId,
                    "page=" + pageNow, "query=" + searchKey});
        }
    }

    /**
     * Hide category head.
     */
    private void hideCategoryHead() {
        // Moves the head up by its own height; animatorListener clears bHeadAnimating when the
        // move ends.
        llCategories.animate().translationY(-llCategories.getHeight()).setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(animatorListener).start();
    }

    /**
     * 合并/展开分类导航.
     *
     * @param hideWholeHead Should hide whole Head after fold.
     */
    public void fold(final boolean hideWholeHead) {
        // bFold true means the strip is collapsed, so the animation expands it from 0 to the
        // measured height, and the other way round. bFoldAnimating is released only when the arrow
        // rotation ends, and calls made before then return at once.
        if (bFoldAnimating) return;
        bFoldAnimating = true;

        ValueAnimator valueAnimator;
        if (bFold) {
            valueAnimator = ValueAnimator.ofInt(0, heightSecondCategories);
        } else {
            valueAnimator = ValueAnimator.ofInt(heightSecondCategories, 0);
        }
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(300);
        // When hiding the whole head, the slide starts only after the height animation has
        // finished.
        if (hideWholeHead) {
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideCategoryHead();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated height straight into the layout params, so the
                // strip's size follows the animation.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = rvCateSecond.getLayoutParams();
                layoutParams.height = value;
                rvCateSecond.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();

        // Animate arrow.
        ivFold.animate().rotationBy(180).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bFoldAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();

        // Flipped right after the animations start, so while they run bFold already describes the
        // target state.
        bFold = !bFold;
    }

    /**
     * Hide/Show Category Head(fold && hideWholeHead).
     */
    private void moveCategoryHead(final boolean show) {
        // bHeadHide is set to the target at once so the scroll listener compares against it;
        // bHeadAnimating is cleared by animatorListener when the slide ends.
        bHeadAnimating = true;

        bHeadHide = !show;
        if (show) {
            llCategories.animate().translationY(0).setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(animatorListener).start();
        } else {
            // An expanded strip is collapsed first, and fold(true) then chains hideCategoryHead
            // after the collapse.
            if (!bFold) { // Fold first; then hide category head.
                fold(true);
            } else {
                hideCategoryHead();
            }
        }
    }

    /**
     * Reload from the first page.
     */
    private void reload() {
        // Clears the adapter's list and resets paging so page 1 is requested again; it is used by
        // the error page's click and by onCheck.
        pageNow = 1;
        pageTotal = 0;
        rvSingle.scrollToPosition(0);
        singleAdapter.getItems().clear();
        singleAdapter.notifyDataSetChanged();

        showLoading();
        getSingle();
    }

    /**
     * If second categories exist.
     */
    private void initSecondCategories() {
        // The child list is changed in place, and the first-child id check keeps the synthetic
        // entry from being added twice, for example when a saved category that already holds it is
        // restored.
        if (singleCategory.getChild() != null && singleCategory.getChild().size() > 0) { // 无二级分类则隐藏.
            if (singleCategory.getChild().get(0).getId() != singleCategory.getId()) { // 首个子分类不是父分类, 则添加父分类为第一个子分类.
                SingleCategory firstCategory = new SingleCategory();
                firstCategory.setId(singleCategory.getId());
                // The synthetic entry carries the parent's own id, so choosing it requests the
                // whole category.
                firstCategory.setName("全部");
                singleCategory.getChild().add(0, firstCategory);
            }

            singleSecondCategoryAdapter.addCategories(singleCategory.getChild());
            singleSecondCategoryAdapter.selectCategory(checkedCategoryPos);

            // 布局完成后拿到二级分类高度.
            tvCategory.setText(singleCategory.getChild().get(checkedCategoryPos).getName());
            // Measures the strip once it has been laid out with a non-zero height, then applies
            // the saved fold state: a folded strip gets height 0, and an expanded one gets the
            // arrow rotated to match. The listener then removes itself, using the method name that
            // matches the API level.
            rvCateSecond.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rvCateSecond.getHeight() > 0) {
                        // 拿到二级分类区域完整高度(于首次显示时).
                        heightSecondCategories = rvCateSecond.getHeight();
                        // 保持收起/展开状态.
                        if (bFold) {
                            ViewGroup.LayoutParams layoutParams = rvCateSecond.getLayoutParams();
                            layoutParams.height = 0;
                            rvCateSecond.setLayoutParams(layoutParams);
                        } else {
                            ivFold.setRotation(180);
                        }

                        // 显示RecyclerView.
                        new Handler(getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                rvCateSecond.setVisibility(View.VISIBLE);
                            }
                        });

                        // 移除监听.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rvCateSecond.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rvCateSecond.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            // Second Categories Layout Click.
            llCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the head toggles the strip without hiding the head, and logs an
                    // analytics event.
                    fold(false);

                    MobclickAgent.onEvent(getContext(), "SinglePage_ClickSecondCategory");
                }
            });

            llCategories.setVisibility(View.VISIBLE);
        } else {
            llCategories.setVisibility(View.GONE);
        }
    }

    /**
     * Show loading Layout.
     */
    private void showLoading() {
        // Shows only the loading page and starts its animation; the list, error and empty views
        // are hidden.
        vLoading.setVisibility(View.VISIBLE);
        loadingAnim.startAnim(getContext(), vLoading);
        rvSingle.setVisibility(View.GONE);
        vError.setVisibility(View.GONE);
        vEmpty.setVisibility(View.GONE);
    }

    /**
     * Stops the animation and reveals one view without hiding the others, so the views showLoading
     * hid stay hidden.
     */
    private void hideLoading(ViewType type) {
        loadingAnim.stopAnim();
        vLoading.setVisibility(View.GONE);

        switch (type) {
            case List:
                rvSingle.setVisibility(View.VISIBLE);
                break;
            case Error:
                vError.setVisibility(View.VISIBLE);
                break;
            case Empty:
                vEmpty.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Show Load Failed footer, Click to Reload.
     */
    private void showLoadFailFoot() {
        // The footer's retry calls getMore, which asks again for the same pageNow, since a failed
        // response never advances it.
        singleAdapter.showLoadFailed().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMore();
            }
        });
    }

//===================================================================================================================//
//【Override Super】

    @Override
    public int bindLayout() {
        return R.layout.fragment_single_page;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public String bindTitle() {
        return null;
    }

    @Override
    public void initParams(Bundle bundle) {
    }

    @Override
    public void initView() {
        llCategories = (LinearLayout) mContextView.findViewById(R.id.ll_categories_second);
        tvCategory = (TextView) mContextView.findViewById(R.id.tv_categories_second);
        ivFold = (ImageView) mContextView.findViewById(R.id.iv_fold);
        rvSingle = (SmoothRecyclerView) mContextView.findViewById(R.id.rv_single);
        rvCateSecond = (RecyclerView) mContextView.findViewById(R.id.rv_categories_second);
        vLoading = mContextView.findViewById(R.id.loading_page);
        vError = mContextView.findViewById(R.id.net_error_page);
        vEmpty = mContextView.findViewById(R.id.single_empty_page);

        // Transparent Background !!!
        vLoading.setBackgroundResource(android.R.color.transparent);

        /**
         * For Single List.
         */
        final GridLayoutManager singleGm = new GridLayoutManager(getContext(), 2);
        rvSingle.setLayoutManager(singleGm);
        // Items of view type 1 span both columns; all other types take one.
        singleGm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans the whole row.
                switch (singleAdapter.getItemViewType(position)) {
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // For Sub-Category.
        final GridLayoutManager cateLm = new GridLayoutManager(getContext(), 3);
        rvCateSecond.setLayoutManager(cateLm);

        // Spaces the two-column grid. The first two positions get a 48dp top inset when
        // sub-categories exist and 8dp otherwise. Even positions get 8dp left and 4dp right, odd
        // positions the mirror image, giving 8dp between columns.
        rvSingle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int pos = parent.getChildAdapterPosition(view);

                // Gap
                int gap = MediaUtils.dpToPx(getContext(), 8);
                int top = 0, right, bottom, left;

                top = pos <= 1 ? (singleCategory.getChild() != null && singleCategory.getChild().size() > 0
                        ? MediaUtils.dpToPx(getContext(), 48) : MediaUtils.dpToPx(getContext(), 8)) : 0;
                // Every item but the adapter's last gets an 8dp gap below.
                bottom = pos < singleAdapter.getItemCount() - 1 ? gap : 0; // 最后一项底部为0.

                if (pos % 2 == 0) {
                    left = MediaUtils.dpToPx(getContext(), 8);
                    right = MediaUtils.dpToPx(getContext(), 4);
                } else {
                    left = MediaUtils.dpToPx(getContext(), 4);
                    right = MediaUtils.dpToPx(getContext(), 8);
                }

                outRect.set(left, top, right, bottom);
            }
        });

        // Spaces the three-column sub-category grid: outer edges get 16dp and inner edges 8dp per
        // side. Every row gets a 16dp gap below except the last, which gets 24dp; with 7
        // categories, (7-1)/3 = 2, so position 6 alone forms that last row.
        rvCateSecond.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int pos = parent.getChildAdapterPosition(view);

                int margin = MediaUtils.dpToPx(getContext(), 16);

                int left, right;

                if (pos % 3 == 0) { // 左边
                    left = MediaUtils.dpToPx(getContext(), 16);
                    right = MediaUtils.dpToPx(getContext(), 8);
                } else if (pos % 3 == 1) { // 中间
                    left = MediaUtils.dpToPx(getContext(), 8);
                    right = MediaUtils.dpToPx(getContext(), 8);
                } else { // 右边
                    left = MediaUtils.dpToPx(getContext(), 8);
                    right = MediaUtils.dpToPx(getContext(), 16);
                }

                int top, bottom, gap;
                top = 0;
                gap = margin;
                if (pos / 3 == (singleSecondCategoryAdapter.getItemCount() - 1) / 3) {
                    gap = MediaUtils.dpToPx(getContext(), 24);
                }

                bottom = gap;

                outRect.set(left, top, right, bottom);
            }
        });

        singleAdapter = new ItemListAdapter(getContext(), this);
        rvSingle.setAdapter(singleAdapter);

        singleSecondCategoryAdapter = new CategoryAdapter(getContext(), this);
        rvCateSecond.setAdapter(singleSecondCategoryAdapter);

        rvSingle.setCallback(new SmoothRecyclerView.OnScrollListener() {
            @Override
            public void onScroll(int dy) {
                // 接近底部时加载下一页.
                GridLayoutManager layoutManager = (GridLayoutManager) rvSingle.getLayoutManager();
                // Loads ahead of the end. Example: with 20 adapter items and last visible position
                // 15, 15 + 5 >= 20, so getMore runs.
                boolean atBottom = layoutManager.findLastVisibleItemPosition() + 5 >= singleAdapter.getItemCount();
                if (atBottom) {
                    getMore();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        String s = null;
        if (bundle != null) {
            s = (String) bundle.getSerializable("searchKey");
        }

        // Starts fresh when nothing was saved, or when a search key set through setSearchKey
        // differs from the saved one, so results for the old query are not restored.
        if (bundle == null || (searchKey != null && s != null && !searchKey.equals(s))) {
            fromStart();
        } else {
            fromSave(bundle);
        }

        // Animations and requests do not survive the old view, so these flags restart as false.
        bFoldAnimating = bHeadAnimating = isLoading = false;

        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    public void doBusiness(Context mContext) {
        // Reload Button.
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });

        handler = new Handler(Looper.getMainLooper());

        // Three start paths. Saved items are refilled after 350 ms with no request. A first-page
        // fragment requests on the next main-loop turn. Any other fragment shows the loading page
        // and requests after 600 ms.
        if (items != null && items.size() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSecondCategories();

                    singleAdapter.addItems(items);
                    singleAdapter.notifyDataSetChanged();

                    hideLoading(ViewType.List);
                }
            }, 350L);
        } else {
            if (isFirstPage) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initSecondCategories();

                        getSingle();
                    }
                });
            } else {
                showLoading();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initSecondCategories();

                        getSingle();
                    }
                }, 600L);
            }
        }

        // Once the head has a height, re-applies the hidden offset saved in bHeadHide, then
        // removes itself.
        llCategories.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (llCategories.getHeight() > 0) {
                    if (bHeadHide) {
                        llCategories.setTranslationY(-llCategories.getHeight());
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        llCategories.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        llCategories.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        // Attaches the scroll listener that slides the head away and back.
        rvSingle.addOnScrollListener(onScrollListener);
    }

    /**
     * Remove pending callbacks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the delayed runnables posted in doBusiness, which would otherwise touch views of
        // the destroyed view hierarchy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Fills singleCategory and searchKey from saved state only where they are still null.
        if (savedInstanceState != null) {
            if (singleCategory == null) {
                singleCategory = (SingleCategory) savedInstanceState.getSerializable("singleCategory");
            }
            if (searchKey == null) {
                searchKey = (String) savedInstanceState.getSerializable("searchKey");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the footer's loading state when the adapter reports a load still in progress.
        if (singleAdapter != null && singleAdapter.isLoading()) {
            singleAdapter.beginLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (singleCategory != null) {
            outState.putSerializable("singleCategory", singleCategory);
        }
        if (searchKey != null) {
            outState.putSerializable("searchKey", searchKey);
        }

        outState.putBoolean("fold", bFold);
        outState.putBoolean("headHide", bHeadHide);
        // The adapter's current list is saved under the key fromSave reads back; this cast
        // requires getItems to return an ArrayList.
        outState.putParcelableArrayList("singleList", (ArrayList<? extends Parcelable>) singleAdapter.getItems());
        outState.putInt("pageNow", pageNow);
        outState.putInt("pageTotal", pageTotal);
        outState.putInt("checkedCategoryPos", checkedCategoryPos);
    }

    /**
     * Click to single item.
     */
    @Override
    public void onClick(Item item) {
        // Opens the detail screen, passing the item id inside a nested bundle stored under the
        // "bundle" extra.
        Intent intent = new Intent(getContext(), SingleDetailsActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", item.itemTbid);
        intent.putExtra("bundle", bundle);

        startActivity(intent);
    }

    /**
     * Click to sub-category.
     */
    @Override
    public void onCheck(int position) {
        // Updates the checked position and the head's label, toggles the strip (which is expanded
        // while the user picks from it), and reloads page 1 for the new sub-category.
        checkedCategoryPos = position;
        tvCategory.setText(singleSecondCategoryAdapter.getCategory(position).getName());
        fold(false);
        reload();
    }

    /**
     * Uses the scroll distance SmoothRecyclerView has built up: past 40dp downward it hides a
     * shown head, and past 40dp upward it shows a hidden one. bHeadAnimating keeps a running slide
     * from being started again.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!bHeadAnimating) {
                if (rvSingle.getDyAccumulate() > MediaUtils.dpToPx(getContext(), 40) && !bHeadHide) {
                    moveCategoryHead(false);
                } else if (rvSingle.getDyAccumulate() < -MediaUtils.dpToPx(getContext(), 40) && bHeadHide) {
                    moveCategoryHead(true);
                }
            }
        }
    };

    /**
     * Shared by the head's slide animations; only the end event clears bHeadAnimating.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bHeadAnimating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

//===================================================================================================================//
//【Public Methods】

    public void setSearchKey(String searchKey) {
        // Has an effect on restoring only when set before onCreateView, which compares it with the
        // saved key.
        this.searchKey = searchKey;
    }

    public Callback getCallback() {
        return callback;
    }

    public boolean isFirstPage() {
        return isFirstPage;
    }

    public void setParams(SingleCategory singleCategory, boolean isFirstPage, Callback callback) {
        // isFirstPage decides whether doBusiness requests at once or after a delay, and whether
        // the host's callback is notified after the first page.
        this.singleCategory = singleCategory;
        this.isFirstPage = isFirstPage;
        this.callback = callback;
    }

//===================================================================================================================//
//【Inner Interface】

    public interface Callback {
        void onLoadCompleted();
    }
}
