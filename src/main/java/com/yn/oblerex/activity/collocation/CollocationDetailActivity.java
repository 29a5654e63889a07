/*
 * Shows one collocation's details: a cover image with tappable tags, labels, foldable tips text,
 * and a two-column grid of pictures and recommended collocations. The activity is the view half of
 * CollocationDetailContract. onCreate builds the views, then creates the presenter and calls
 * subscribe. From then on the presenter drives the page through useInternalLoading, showLoading
 * and hideLoading, pushes data through showContent, showSurface and setLike, and navigates through
 * the to* methods. Clicks, saved state, activity results and finish are all passed back to the
 * presenter, so the two share the page's lifecycle.
 */
package com.yn.oblerex.activity.collocation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.BaseActivity;
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.Share;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.adapter.CollocationDetailsAdapter;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.Collocation;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.utils.PriceTagPlacer;
import com.yn.oblerex.utils.ScrollSlideBar;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.view.LineLimitFlowLayout;
import com.yn.oblerex.view.MyRadioGroup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CollocationDetailActivity extends BaseActivity implements View.OnClickListener,
        CollocationDetailsAdapter.OnCollocationClickListener, IntentConst, CollocationDetailContract.View {

    /**
     * Assigned in onCreate after initView. Every listener reads it only when clicked, so wiring
     * listeners before it exists is harmless.
     */
    CollocationDetailContract.Presenter presenter;

    private FrameLayout layoutSurface;
    private ImageView ivSurface;
    private NestedScrollView scrollView;
    private TextView tvTips;
    private ImageView ivFold;
    private LinearLayout llTips;
    private LinearLayout llLike;
    private ImageView ivLike;
    private TextView tvLike;
    private View layoutDetails;
    private RecyclerView rvIllustration;
    private ImageView ivBack2Top;

    private View vLoading;
    private View vError;
    private View vBlockLoading;
    private View vBlock1, vBlock2;
    private LoadingManager loadingMgr;

    /**
     * The latest scrollY reported by the scroll listener. It is the start value of the back-to-top
     * animation.
     */
    private int lastTotalScrollY = 0;
    /**
     * True while the tips text is clipped to its first two lines. initTips sets it, and fold flips
     * it on every toggle.
     */
    private boolean isTipsFold;
    /**
     * Blocks fold from starting a new toggle until the arrow's rotation animation ends.
     */
    private boolean isFoldAnimating;

    /**
     * Built with the screen height and fed every scroll offset, so it can show or hide ivBack2Top
     * as the page scrolls.
     */
    private ScrollSlideBar back2Top;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackArrowVisible();
        // The toolbar arrow reports the click to the presenter first, then runs the normal back
        // handling, which may also move the main screen's bottom bar.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBackArrowClick();
                onBackPressed();
            }
        });
        getTvTitle().setText(R.string.collocation_details);
        initView();

        // Created after initView, so any view callbacks made during subscribe find the views
        // already looked up.
        presenter = new CollocationDetailPresenter(this, getSchedulerProvider(), getDataProvider(),
                BaseApplication.getInstance());
        presenter.subscribe();

        // Window enter, exit, return and reenter transitions exist only from Lollipop on, so older
        // devices keep the default animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setReturnTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_exit_fade));
            getWindow().setEnterTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_enter_fade));
            getWindow().setExitTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_exit_fade));
            getWindow().setReenterTransition(TransitionInflater.from(getApplicationContext())
                    .inflateTransition(R.transition.trans_enter_fade));
        }

        // Records an analytics event each time the page is entered.
        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Enter");
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_collocation_detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result, including REQUEST_COMPLETE_INFO from toSetBaseInfoPage.
        presenter.onActivityResult(requestCode, resultCode, data);
        // 31 is the request code onCollocationClick uses for a nested detail page. If that child
        // returns "backByNav" as true, this page reports a back-arrow click as well, so the signal
        // passes down a chain of nested pages.
        if (requestCode == 31) {
            if (data != null && data.getBooleanExtra("backByNav", false)) {
                presenter.onBackArrowClick();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle and reads it back in
        // onRestoreInstanceState.
        presenter.onSaveBundle(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreBundle(savedInstanceState);
    }

    @Override
    public void finish() {
        // Unsubscribing here covers every way of closing the page, back presses included, so the
        // presenter stops calling into a closing view.
        presenter.unsubscribe();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Only when opened from the recommend page on Lollipop or later. It pushes the main
        // screen's bottom radio group down by its own height, off screen, before the return
        // transition. Nothing happens if MainActivity or its group is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && presenter.isFromRecommendPage()) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                MyRadioGroup myRadioGroup = mainActivity.getBottomRadioGroup();
                if (myRadioGroup != null) {
                    myRadioGroup.setTranslationY(myRadioGroup.getHeight());
                }
            }
        }
        super.onBackPressed();
    }

    private void initView() {
        layoutSurface = (FrameLayout) findViewById(R.id.layout_surface);
        ivSurface = (ImageView) findViewById(R.id.iv_surface);
        scrollView = (NestedScrollView) findViewById(R.id.scroller);
        llLike = (LinearLayout) findViewById(R.id.ll_like);
        ivLike = (ImageView) findViewById(R.id.iv_like);
        tvLike = (TextView) findViewById(R.id.tv_like);
        // vg_buy is used without a null check, so the layout must contain it; the share icon below
        // is only wired if found.
        LinearLayout vgBuy = (LinearLayout) findViewById(R.id.vg_buy);
        vLoading = findViewById(R.id.loading_page);
        vBlockLoading = findViewById(R.id.loading_block);
        vError = findViewById(R.id.net_error_page);
        layoutDetails = findViewById(R.id.layout_details);
        ivBack2Top = (ImageView) findViewById(R.id.iv_back2top);
        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);

        if (ivShare != null) {
            ivShare.setOnClickListener(this);
        }

        vgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.purchaseItem();
            }
        });

        // The screen size is used only for its height, which ScrollSlideBar takes as a reference.
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        back2Top = new ScrollSlideBar(getContext(), ivBack2Top, point.y);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                back2Top.onScrolled(scrollY);
                lastTotalScrollY = scrollY;
            }
        });

        ivBack2Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls from the last known offset to the top in 330 ms, calling scrollTo on
                // each frame; for example from 1200 it steps down through frame values to 0.
                ValueAnimator animator = ValueAnimator.ofInt(lastTotalScrollY, 0);
                animator.setDuration(330);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        scrollView.scrollTo(0, value);
                    }
                });
                animator.start();
            }
        });

        // Tapping the error page passes type Error to the loading manager and then asks the
        // presenter to load the details again.
        vError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(LoadingManager.Type.Error);
                presenter.loadCollocationDetails();
            }
        });
    }

    @Override
    public void setResultIntent(int resultCode, Intent intent) {
        // setFlags replaces any flags already on the intent with NO_ANIMATION alone. The intent
        // must not be null.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        setResult(resultCode, intent);
    }

    /**
     * One handler serves three views. The cover is registered in addTag once its tags are placed,
     * the share icon in initView, and the fold arrow in initTips only when the tips run past two
     * lines.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_surface:
                showBigSurface();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.iv_fold:
                fold();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCollocationClick(Collocation collocation) {
        // Opens another instance of this same activity for the recommended collocation. Its id is
        // nested in a "bundle" extra, and the request code 31 matches the check in
        // onActivityResult.
        Intent intent = new Intent(getContext(), CollocationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("collocationId", collocation.collocationId);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 31);
        MobclickAgent.onEvent(getContext(), "ColDetailPage_ClickHotCol");
    }

    /**
     * 展示标签
     */
    private void addTag(final CollocationDetails details) {
        // Waits for a layout pass so the tags can be placed against the cover's real measured
        // size.
        layoutSurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = layoutSurface.getMeasuredWidth();
                int height = layoutSurface.getMeasuredHeight();
                // The method returns without removing the listener, so a zero-size pass is skipped
                // and the next layout tries again.
                if (width == 0 || height == 0) {
                    return;
                }
                PriceTagPlacer placer = new PriceTagPlacer(getContext(), layoutSurface, width, height);
                if (details.tags != null) {
                    for (Tag tag : details.tags) {
                        String content = "";
                        // Item tags show a formatted price: "12.5" becomes the rmb string plus
                        // "12.50". An unparseable price is reported and the tag gets empty text.
                        // Every other tag type shows its own text.
                        if (tag.type.equals("item")) {
                            try {
                                float price = Float.parseFloat(tag.price);
                                content = getResources().getString(R.string.rmb) +
                                        String.format(Locale.CHINESE, "%.02f", price);
                            } catch (NumberFormatException e) {
                                AppUtils.reportException(getContext(), e);
                            }
                        } else {
                            content = tag.text;
                        }
                        placer.addPriceTag(tag.x, tag.y, content)
                                .setOnClickListener(new OnTagClick(tag));
                    }
                }
                // Enlarging the cover becomes possible only after the tags are placed.
                layoutSurface.setOnClickListener(CollocationDetailActivity.this);
                // Removed after the first pass with a real size, so one call adds its tags once.
                layoutSurface.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void showContent(@NonNull CollocationDetails details) {
        // Tags, labels, tips and the grid are filled in first. Then the details area fades in from
        // transparent over the inflate_time resource.
        addTag(details);
        initLabel(details);
        initTips(details);
        initDetails(details);
        layoutDetails.setAlpha(0f);
        layoutDetails.animate().alpha(1f)
                .setDuration(getResources().getInteger(R.integer.inflate_time))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    @Override
    public void setLike(int like, final boolean isLike) {
        // The count is hidden for zero or negative values.
        tvLike.setVisibility(like > 0 ? View.VISIBLE : View.GONE);
        tvLike.setText(StringUtils.formatCount(like));
        ivLike.setImageResource(isLike ? R.mipmap.md_liked : R.mipmap.md_like);
        // The listener captures this call's isLike, so a click asks for the opposite state. That
        // captured value stays until setLike is called again.
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.likeCollocation(!isLike);
            }
        });
    }

    @Override
    public void toPurchasePage(ArrayList<Item> items, ArrayList<Tag> tags, String collocationId) {
        // The item and tag lists travel as parcelable list extras, together with the collocation
        // id.
        Intent intent = new Intent(getContext(), ItemPurchaseActivity.class);
        intent.putParcelableArrayListExtra("items", items);
        intent.putParcelableArrayListExtra("tags", tags);
        intent.putExtra("collocationId", collocationId);
        startActivity(intent);
        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Buy");
    }

    @Override
    public void toTaobaoItemPage(@NonNull String itemId, @NonNull String uid,
                                 @NonNull String collocationId) {
        // Opens the trade library's detail page for itemId with OpenType.Auto.
        AlibcDetailPage basePage = new AlibcDetailPage(itemId);
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Auto, false);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        Map<String, String> trackParams = new HashMap<>();
        // Tracking string example: uid "7", collocation "c1" and item "i9" give
        // "android,uid:7,collocationId:c1,item_id:i9".
        trackParams.put("isv_code", "android,uid:" + uid + ",collocationId:"
                + collocationId + ",item_id:" + itemId);

        AlibcTrade.show(this, basePage, showParams, taokeParams, trackParams, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Buy_Single");
    }

    @Override
    public void toLoginPage() {
        AppUtils.goToLogin(this);
    }

    @Override
    public void toSetBaseInfoPage() {
        Intent intent = new Intent(getContext(), SetBaseInfoActivity.class);
        // The result comes back through onActivityResult, which passes it to the presenter.
        startActivityForResult(intent, REQUEST_COMPLETE_INFO);
        overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_top_out);
    }

    @Override
    public void showLoading(LoadingManager.Type type) {
        // loadingMgr is assigned only in useInternalLoading, so that must be called before
        // showLoading or hideLoading.
        loadingMgr.showLoading(type);
    }

    @Override
    public void hideLoading(LoadingManager.Type type) {
        loadingMgr.hideLoading(type);
    }

    @Override
    public void useInternalLoading(boolean useInternalLoading) {
        // The internal mode shows a loading block beneath the cover while layoutDetails is the
        // content. The other mode swaps the whole scrollView for the full-page loading view.
        if (useInternalLoading) {
            loadingMgr = new LoadingManager(getContext(), vBlockLoading, layoutDetails, vError, null);
            vBlockLoading.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The block is sized to fill the space below the cover, for example
                            // 1800 - 1080 = 720 px. The listener waits for a pass where both
                            // heights are positive and then removes itself.
                            if (scrollView.getHeight() > 0 && ivSurface.getHeight() > 0) {
                                ViewGroup.LayoutParams params = vBlockLoading.getLayoutParams();
                                params.height = scrollView.getHeight() - ivSurface.getHeight();
                                vBlockLoading.setLayoutParams(params);
                                vBlockLoading.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
            );
        } else {
            loadingMgr = new LoadingManager(getContext(), vLoading, scrollView, vError, null);
        }
    }

    /**
     * 初始化图文详情
     */
    private void initDetails(CollocationDetails details) {
        rvIllustration = (RecyclerView) layoutDetails.findViewById(R.id.rv_illustration);
        vBlock1 = layoutDetails.findViewById(R.id.block1);

        List<String> list = new ArrayList<>();
        // GIF paths are skipped. Paths that don't start with "http" (which also covers https) get
        // the image host prefixed, so "a/b.jpg" becomes host + "a/b.jpg".
        for (String s : details.getCollocationPics()) {
            if (!s.endsWith("gif")) {
                s = s.startsWith("http") ? s : AppConfig.host("https://img.pictures.example/") + s;
                list.add(s);
            }
        }

        // With no usable pictures, block1 is hidden. The adapter still gets the empty list along
        // with the recommended collocations.
        if (list.size() <= 0) {
            vBlock1.setVisibility(View.GONE);
        }

        final CollocationDetailsAdapter adapter = new CollocationDetailsAdapter(getContext(), list, details.recommend, this);
        rvIllustration.setAdapter(adapter);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes one of the two columns, all others the full row
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        rvIllustration.setLayoutManager(manager);
        // Type 2 cells get 8 dp below them and uneven side padding by collocation index. An even
        // index, the left column, gets 8 dp outside and 4 dp inside, and an odd index mirrors
        // that, so the gutter totals 8 dp. Type 3 gets 8 dp above and below; all other types get
        // none.
        rvIllustration.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = rvIllustration.getChildAdapterPosition(view);
                int viewType = adapter.getItemViewType(position);

                int left = 0, top = 0, right = 0, bottom = 0;

                switch (viewType) {
                    case 2:
                        bottom = MediaUtils.dpToPx(getContext(), 8);
                        int index = adapter.getCollocationIndex(position);
                        if (index % 2 == 0) {
                            left = MediaUtils.dpToPx(getContext(), 8);
                            right = MediaUtils.dpToPx(getContext(), 4);
                        } else {
                            left = MediaUtils.dpToPx(getContext(), 4);
                            right = MediaUtils.dpToPx(getContext(), 8);
                        }
                        break;
                    case 3:
                        top = MediaUtils.dpToPx(getContext(), 8);
                        bottom = MediaUtils.dpToPx(getContext(), 8);
                        break;
                }
                outRect.set(left, top, right, bottom);
            }
        });
    }

    private void initLabel(CollocationDetails details) {
        LineLimitFlowLayout llLabel = (LineLimitFlowLayout) layoutDetails.findViewById(R.id.flow_label);
        if (details.labels != null) {
            // Each inflate adds one TextView to llLabel, and child i is then given label i. The
            // flow layout must therefore start empty, or the texts land on the wrong children.
            for (int i = 0; i < details.labels.size(); i++) {
                View.inflate(getContext(), R.layout.label_grey, llLabel);
                ((TextView) llLabel.getChildAt(i)).setText(details.labels.get(i));
            }
        }
    }

    private void initTips(final CollocationDetails details) {
        tvTips = (TextView) layoutDetails.findViewById(R.id.tv_tips);
        ivFold = (ImageView) layoutDetails.findViewById(R.id.iv_fold);
        llTips = (LinearLayout) layoutDetails.findViewById(R.id.ll_tips);
        vBlock2 = layoutDetails.findViewById(R.id.block2);

        // Posted so the text is set and measured after the TextView has been laid out, since
        // getLineCount depends on the view having a Layout.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(details.tips)) {
                    tvTips.setText(details.tips);
                    vBlock2.setVisibility(View.VISIBLE);
                    // Tips of up to two lines show in full with no arrow. Longer tips are clipped
                    // to the bottom of line index 1 and marked folded. The arrow's pivot is set to
                    // its centre so it spins in place.
                    if (tvTips.getLineCount() <= 2) {
                        ivFold.setVisibility(View.GONE);
                    } else {
                        ivFold.setVisibility(View.VISIBLE);
                        ivFold.setImageResource(R.mipmap.md_unfold);
                        Rect rect = new Rect();
                        tvTips.getLineBounds(1, rect);
                        tvTips.setHeight(rect.bottom);
                        isTipsFold = true;
                        ivFold.setPivotX(ivFold.getWidth() / 2);
                        ivFold.setPivotY(ivFold.getHeight() / 2);
                        ivFold.setOnClickListener(CollocationDetailActivity.this);
                    }
                } else {
                    // Null or empty tips hide both the tips row and block2.
                    llTips.setVisibility(View.GONE);
                    vBlock2.setVisibility(View.GONE);
                }
            }
        });
    }

    private void fold() {
        if (isFoldAnimating) {
            return;
        }

        isFoldAnimating = true;
        Rect rect = new Rect();
        tvTips.getLineBounds(isTipsFold ? tvTips.getLineCount() - 1 : 1, rect);
        // Animates the "height" property from the current height to the target bottom through
        // TextView.setHeight.
        ObjectAnimator animator = ObjectAnimator.ofInt(tvTips, "height", tvTips.getHeight(), rect.bottom);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        ivFold.animate().rotationBy(180f).setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the arrow's end clears the flag. Both animations last 300 ms, so
                        // the height change finishes at about the same time.
                        isFoldAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
        // Flipped right away, not at animation end; the isFoldAnimating guard keeps toggles from
        // overlapping.
        isTipsFold = !isTipsFold;
    }

    private void setSurfaceMatrix(Bitmap bitmap) {
        ivSurface.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = ivSurface.getImageMatrix();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Scales the bitmap so its height equals the screen width, then centres it horizontally.
        // Screen 1080 with a bitmap of 800x1200 gives scale 0.9, scaled width 720 and tx = (1080 -
        // 720) / 2 = 180.
        float scale = (float) point.x / (float) bitmap.getHeight();
        matrix.setScale(scale, scale);
        float tx = ((float) point.x - scale * (float) bitmap.getWidth()) / 2;
        matrix.postTranslate(tx, 0);
        ivSurface.setImageMatrix(matrix);
    }

    private void share() {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.rl_root);
        if (rootView != null) {
            // Share receives the presenter and is shown only when the root view is found.
            new Share(getContext(), presenter).showShare(rootView);
        }
        MobclickAgent.onEvent(getContext(), "ColDetailPage_Share");
    }

    @Override
    public void showSurface(@NonNull Bitmap bitmap) {
        ivSurface.setImageBitmap(bitmap);
        setSurfaceMatrix(bitmap);
    }

    @Override
    public void showSurface(@NonNull String url) {
        // On success, the matrix is applied and the bitmap is handed to the presenter, where
        // showBigSurface later reads it. Returning false in both callbacks leaves Glide's default
        // handling in place, so the bitmap or error still reaches ivSurface.
        Glide.with(this).load(AppUtils.toPreviewUrl(url)).asBitmap().placeholder(R.mipmap.md_placeholder_1to1).listener(
                new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        setSurfaceMatrix(resource);
                        presenter.setSurface(resource);
                        return false;
                    }
                }
        ).into(ivSurface);
    }

    private void showBigSurface() {
        // Does nothing until the presenter holds a cover bitmap, for example before showSurface
        // has loaded one.
        if (presenter.getSurface() == null)
            return;
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, BigSurfaceImageActivity.class);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is sent as JPEG bytes at quality 50 inside a nested "bundle" extra under
        // "bitmap".
        presenter.getSurface().compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bytes = baos.toByteArray();
        bundle.putByteArray("bitmap", bytes);
        intent.putExtra("bundle", bundle);
        // From Marshmallow on, ivSurface is a shared element under the transition_collo_surface
        // name, so the enlarged image animates out of the cover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bundle st = ActivityOptions
                    .makeSceneTransitionAnimation(this, ivSurface,
                            getResources().getString(R.string.transition_collo_surface))
                    .toBundle();
            startActivity(intent, st);
        } else {
            startActivity(intent);
        }
    }

    /**
     * One instance per placed tag. It keeps that tag and passes it to the presenter on click.
     */
    protected class OnTagClick implements View.OnClickListener {
        private Tag tag;

        OnTagClick(Tag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            presenter.onTagClick(tag);
        }
    }
}
