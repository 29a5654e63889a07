/*
 * Shows the detail screen for one collocation: initParams reads the collocation id and optional
 * cover image bytes from the launching intent, and doBusiness then fetches the details, whose
 * onNext stores them and calls initContentLayout to build the cover price tags, labels, foldable
 * tips and tabbed item pager. The cover bitmap, the details object and the page url are shared by
 * the layout, sharing, big-image and like code, so most of them read collocation only after the
 * fetch has succeeded. Liking and unliking go through likeIt, which rebinds the like button to the
 * opposite action after each success. finish passes the like state back to the caller. A static
 * weak reference keeps at most one live instance.
 */
package com.yn.oblerex.activity.collocation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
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
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.DetailsPagerAdapter;
import com.yn.oblerex.adapter.ItemAdapter;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.base.Share;
import com.yn.oblerex.activity.main.MainActivity;
import com.yn.oblerex.activity.userInfo.SetBaseInfoActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;
import com.yn.oblerex.net.FailCodeException;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.OldCreditEvent;
import com.yn.oblerex.subscriber.GsonDataMapper;
import com.yn.oblerex.thirdpart.WeiboConstants;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.utils.PriceTagPlacer;
import com.yn.oblerex.view.FlingPassThroughScrollView;
import com.yn.oblerex.view.LineLimitFlowLayout;
import com.yn.oblerex.view.MyRadioGroup;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.f_2;
import rx.functions.Func1;

/**
 * 搭配二级页面
 */

public class OldCollocationDetailActivity extends OldBaseActivity implements View.OnClickListener, ItemAdapter.OnItemClickListener {
    /**
     * Collocation id from the intent bundle, restored after re-creation; it is put into the
     * detail, like and share URLs and into the purchase tracking string.
     */
    private String collocationId = "";
    /**
     * Public web page for this collocation, built in initParams; every share path sends it through
     * removeContentOnly first.
     */
    private String url = "";
    /**
     * True while the tips text is clipped to two lines; initTips sets it when clipping, and fold
     * flips it on each accepted click.
     */
    private boolean isTipsFold;
    /**
     * Set when fold starts and cleared only in the rotation animation's end callback, so clicks
     * during the 300 ms animation are ignored.
     */
    private boolean isFoldAnimating;
    /**
     * Set after a like or unlike succeeds; finish then returns result code 6 instead of
     * RESULT_CANCELED.
     */
    private boolean isUpdate;

    /**
     * Cover bitmap, either decoded from the intent bytes or loaded by Glide; the matrix setup,
     * Weibo and WeChat thumbnails and the big-image screen all use it and skip it or fall back
     * when it is null.
     */
    private Bitmap bmpSurface;
    /**
     * Stays null until the detail request delivers data; finish checks it, while the layout and
     * share code assume it is set.
     */
    private CollocationDetails collocation;
    /**
     * Text tags that become pager tabs; initSingle clears and refills it on each call.
     */
    private List<Tag> categories = new ArrayList<>();

    /**
     * Static, so a new instance can find the previous one; weak, so the static field itself does
     * not keep a finished activity in memory.
     */
    private static WeakReference<Activity> weakRefLastActivity;

    private FrameLayout layoutSurface;
    private PriceTagPlacer priceTagAdder;
    private ImageView ivSurface;

    private View vContent;
    private FlingPassThroughScrollView scrollView;

    private TextView tvTips;
    private LinearLayout llTips;
    private ImageView ivFold;
    private View vTipsBottomMargin;

    private TabLayout tabSingle;
    private ViewPager vpSingle;
    private LinearLayout llLike;
    private ImageView ivLike;
    private TextView tvLike;
    /**
     * Read from the "fromMain" extra; onBackPressed uses it to decide whether to shift the main
     * screen's bottom bar.
     */
    private boolean bFromRecommendPage;

    //微博，微信朋友圈，QQ
    private int currentShare = 0;
    /**
     * Share targets stored in currentShare; onActivityResult forwards results to the QQ SDK only
     * when the last target was SHARE_QQ.
     */
    private final int SHARE_WEIBO = 11;
    private final int SHARE_WECHAT = 12; // share wechat and wechat moment
    private final int SHARE_QQ = 13;
    /**
     * Edge length in pixels of the square WeChat thumbnail; a 1080x1350 cover is squeezed to
     * 120x120, so the aspect ratio is not kept.
     */
    private final int SHARE_BMP_SIZE = 120;

    @Override
    public int bindLayout() {
        return R.layout.activity_collocation_detail;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        // Expects the launching intent to carry a bundle under "bundle" holding "collocationId"
        // and optionally "bitmap" JPEG or PNG bytes; showBigSurface builds the same layout for the
        // next screen.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        collocationId = bundle.getString("collocationId");
        // For id "42" this gives webBaseUrl followed by "detail/42".
        url = AppConfig.webBaseUrl + "detail/" + collocationId;
        //获取封面图片
        byte[] bitmap = bundle.getByteArray("bitmap");
        if (bitmap != null) {
            bmpSurface = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
        }
        // Drops the bundle from this activity's intent once its values are copied, so later reads
        // of getIntent no longer carry the image bytes.
        getIntent().removeExtra("bundle");

        setActionbarTitle(getResources().getString(R.string.collocation_details));
        bFromRecommendPage = getIntent().getBooleanExtra("fromMain", false);
    }

    @Override
    public void initView() {
        getSupportActionBar().a(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        // Routes the toolbar arrow through onBackPressed so the bottom bar adjustment there also
        // applies to it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layoutSurface = (FrameLayout) findViewById(R.id.layout_surface);
        ivSurface = (ImageView) findViewById(R.id.iv_surface);
        scrollView = (FlingPassThroughScrollView) findViewById(R.id.scroller);
        llLike = (LinearLayout) findViewById(R.id.ll_like);
        ivLike = (ImageView) findViewById(R.id.iv_like);
        tvLike = (TextView) findViewById(R.id.tv_like);

        ImageView ivShare = (ImageView) findViewById(R.id.iv_share);
        // The share icon goes to onClick, whose iv_share case opens the share panel.
        ivShare.setOnClickListener(this);

    }


    @Override
    public void doBusiness(Context mContext) {
        // On API 21 and above the request is delayed by the http_request_delay integer resource;
        // below that it starts at once.
        if (Build.VERSION.SDK_INT >= 21) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCollocationDetails();
                }
            }, getResources().getInteger(R.integer.http_request_delay));
        } else {
            getCollocationDetails();
        }

        // A cover passed in by the previous screen is shown at once, before the details arrive;
        // initContentLayout then skips loading it again with Glide.
        if (bmpSurface != null) {
            ivSurface.setImageBitmap(bmpSurface);
            setSurfaceMatrix(bmpSurface);
        }

        //初始化微博
        if (WeiboConstants.mWeiboShareAPI == null) {
            WeiboConstants.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");
            WeiboConstants.mWeiboShareAPI.registerApp();
        }

        // Window transition setters exist only from API 21; return and exit use the fade-out
        // transition, enter and reenter the fade-in one.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setReturnTransition(TransitionInflater.from(
                    getApplicationContext()).inflateTransition(R.transition.trans_exit_fade));
            getWindow().setEnterTransition(TransitionInflater.from(
                    getApplicationContext()).inflateTransition(R.transition.trans_enter_fade));
            getWindow().setExitTransition(TransitionInflater.from(
                    getApplicationContext()).inflateTransition(R.transition.trans_exit_fade));
            getWindow().setReenterTransition(TransitionInflater.from(
                    getApplicationContext()).inflateTransition(R.transition.trans_enter_fade));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishes any previous instance that is still alive before recording this one, so
        // returning from here never lands on an older copy of this screen.
        super.onCreate(savedInstanceState);

        //只让栈中存在一个搭配二级页面的实例
        if (weakRefLastActivity != null && weakRefLastActivity.get() != null)
            weakRefLastActivity.get().finish();
        weakRefLastActivity = new WeakReference<Activity>(this);

        // Logs one analytics event per screen creation.
        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Enter");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //被回收以后，恢复数据
        collocationId = savedInstanceState.getString("collocationId", "");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("collocationId", collocationId);
    }

    /**
     * No extra work on resume or destroy; the base class hooks are left empty.
     */
    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    /**
     * 网络获取搭配详情
     */
    private void getCollocationDetails() {
        // Requests apiLegacyUrl plus "collocation/detail/" plus the id; the predicate toasts the
        // request_error entry at index errCode when errCode is non-zero and returns true only for
        // errCode 0, and the Gson mapper turns the CommonData wrapper into the CollocationDetails
        // handed to onNext.
        Subscription s = new MyNetReq().request(true, AppConfig.apiLegacyUrl + "collocation/detail/" + collocationId)
                .a(AndroidSchedulers.mainThread())
                .b(AndroidSchedulers.mainThread())
                .b(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        if (response.errCode != 0) {
                            String[] errorStrs = getResources().getStringArray(R.array.request_error);
                            String error = errorStrs[response.errCode];
                            showToast(error);
                        }
                        return response.errCode == 0;
                    }
                })
                .a(new GsonDataMapper<CommonData<CollocationDetails>>(new TypeToken<CommonData<CollocationDetails>>() {
                }))
                .b(new f_2<CollocationDetails>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors of type FailCodeException get no toast or report here; any other
                        // throwable shows the generic bug message and is reported.
                        if (!(e instanceof FailCodeException)) {
                            showToast(getContext().getResources().getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }

                    @Override
                    public void onNext(CollocationDetails collocationDetails) {
                        // Must be assigned before setLikeNum, which formats collocation.collected
                        // rather than its argument.
                        collocation = collocationDetails;
                        setLikeNum(collocationDetails.collected);
                        // A positive isCollected means the user already likes it: the filled icon
                        // is shown and a click unlikes (likeIt with 0); otherwise a click likes
                        // (likeIt with 1).
                        if (collocationDetails.isCollected > 0) {
                            ivLike.setImageResource(R.mipmap.md_liked);
                            llLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    likeIt(0, true);
                                }
                            });
                        } else {
                            ivLike.setImageResource(R.mipmap.md_like);
                            llLike.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    likeIt(1, true);
                                }
                            });
                        }
                        // A relative cover path gets a fixed image host prefixed, and a value
                        // already starting with "http" is kept. This must happen before
                        // initContentLayout and the QQ share, which both use the full URL.
                        collocation.collocationSurface = collocation.collocationSurface.startsWith("http") ?
                                collocation.collocationSurface : "https://img2.cdn.example/" + collocation.collocationSurface;
                        // Runs only after the details are stored, because every init step below
                        // reads collocation.
                        initContentLayout();
                    }
                });
        subscriptions.a(s);
    }

    /**
     * 初始化数据
     */
    private void initContentLayout() {
        String surfaceUrl = collocation.collocationSurface;
        // Glide loads the cover only when no bitmap came from the intent; when the load is done it
        // also applies the cover matrix and stores the bitmap for sharing and the big-image view.
        if (bmpSurface == null) {
            Glide.with(this).load(surfaceUrl).asBitmap()
                    .placeholder(R.mipmap.md_placeholder)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            ivSurface.setImageBitmap(resource);
                            setSurfaceMatrix(resource);
                            bmpSurface = resource;
                        }
                    });
        }
        if (vContent == null) {
        }

        // Tags need the cover's measured size, so placement waits for a layout pass with non-zero
        // width and height; a zero-size pass returns without removing the listener and is retried
        // on the next layout.
        layoutSurface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = layoutSurface.getMeasuredWidth();
                int height = layoutSurface.getMeasuredHeight();
                if (width == 0 || height == 0)
                    return;
                priceTagAdder = new PriceTagPlacer(getContext(), layoutSurface, width, height);

                List<Tag> tags = collocation.tags;
                if (tags != null) {
                    for (Tag tag : tags) {
                        String priceText = "";
                        // Item tags show a price with two decimals, so "129.5" becomes the rmb
                        // string plus "129.50"; a price that does not parse is reported and leaves
                        // the tag text empty, and other tag types show tag.text.
                        if (tag.type.equals("item")) {
                            try {
                                priceText =
                                        getResources().getString(R.string.rmb)
                                                + String.format(Locale.CHINESE, "%.02f", Float.parseFloat(tag.price));
                            } catch (NumberFormatException e) {
                                AppUtils.reportException(getContext(), e);
                            }
                        } else
                            priceText = tag.text;
                        // Each placed tag gets its own OnTagClick bound to that tag.
                        priceTagAdder.addPriceTag(tag.x, tag.y, priceText).setOnClickListener(new OnTagClick(tag));
                    }
                }
                // The cover becomes clickable only after the tags are placed, and the listener
                // removes itself so tags are added once.
                layoutSurface.setOnClickListener(OldCollocationDetailActivity.this);
                layoutSurface.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Labels, tips and the item pager are filled in this order, all from the stored
        // collocation and the content view.
        initLabel();
        initTips();
        initSingle();

        // Fades the content from fully transparent to opaque over the inflate_time duration.
        vContent.setAlpha(0);
        vContent.animate().alpha(1).setDuration(getResources().getInteger(R.integer.inflate_time))
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * 初始化标签
     */
    private void initLabel() {
        // View.inflate with a root attaches each label to flowLabel, so child i is the i-th label
        // only while the flow layout starts with no children.
        LineLimitFlowLayout flowLabel = (LineLimitFlowLayout) vContent.findViewById(R.id.flow_label);
        if (collocation.labels != null)
            for (int i = 0; i < collocation.labels.size(); i++) {
                View.inflate(getContext(), R.layout.label_grey, flowLabel);
                ((TextView) flowLabel.getChildAt(i)).setText(collocation.labels.get(i));
            }
    }


    /**
     * 初始化单品TabLayout和ViewPager
     */
    private void initSingle() {

        tabSingle = (TabLayout) findViewById(R.id.tab_single);
        vpSingle = (ViewPager) findViewById(R.id.vp_single);
        // Cleared first so a second call does not add the same tabs twice.
        categories.clear();
        //过滤tags，sumMine为false的tag都去除
        for (Tag tag : collocation.tags != null ? collocation.tags : new ArrayList<Tag>()) {
            // Keeps a "text" tag with a non-empty textItem only if at least one of its ids equals
            // the itemTbid of some item: textItem ["a","b"] against items "b" and "c" matches on
            // "b" and is kept. The loops continue after a match.
            if (tag.type != null && tag.type.equals("text") && tag.textItem != null && tag.textItem.length > 0) {
                //tab页所需的item至少有一个在collocation.items中出现过
                boolean sumMine = false;
                if (collocation.items != null) {
                    for (Item item : collocation.items) {
                        for (String itemId : tag.textItem) {
                            if (itemId.equals(item.itemTbid)) {
                                sumMine = true;
                            }
                        }
                    }
                }
                if (sumMine) {
                    categories.add(tag);
                }
            }
        }
        // Once both the content and the tab strip have a height, the pager is sized to the scroll
        // view height minus the tab height minus 48 dp. For example 1600 − 144 − 144 (48 dp at
        // density 3) gives 1312 px. The listener then removes itself, using the call that matches
        // the API level.
        vpSingle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (vContent.getHeight() > 0 && tabSingle.getHeight() > 0) {
                    int vpHeight = scrollView.getHeight() - tabSingle.getHeight()
                            - MediaUtils.dpToPx(getContext(), 48);
                    ViewGroup.LayoutParams layoutParams = vpSingle.getLayoutParams();
                    layoutParams.height = vpHeight;
                    vpSingle.setLayoutParams(layoutParams);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        vpSingle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        vpSingle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // This activity is passed as the item click listener, so item taps in the pages reach
        // onClick(Item).
        DetailsPagerAdapter adapter = new DetailsPagerAdapter(this, getSupportFragmentManager(), this,
                categories, collocation.items, collocation.getCollocationPics());
        vpSingle.setAdapter(adapter);
        tabSingle.setupWithViewPager(vpSingle);
    }

    /**
     * 初始化折叠的aboutDiv
     */
    private void initTips() {
        // These views are looked up in vContent, so initTips needs the content view already in
        // place.
        tvTips = (TextView) vContent.findViewById(R.id.tv_tips);
        ivFold = (ImageView) vContent.findViewById(R.id.iv_fold);
        llTips = (LinearLayout) vContent.findViewById(R.id.ll_tips);
        vTipsBottomMargin = vContent.findViewById(R.id.block2);

        // Posted to the handler so the tips text is set and measured after the current message,
        // since line count and line bounds need a laid-out text view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(collocation.tips)) {
                    tvTips.setText(collocation.tips);
                    vTipsBottomMargin.setVisibility(View.VISIBLE);
                    // Up to two lines are shown in full without the fold icon. With more lines,
                    // the view is clipped to the bottom of line index 1, marked folded, and the
                    // icon pivot is centered so it rotates in place.
                    if (tvTips.getLineCount() <= 2) {
                        ivFold.setVisibility(View.GONE);
                    } else {
                        ivFold.setVisibility(View.VISIBLE);
                        ivFold.setImageResource(R.mipmap.md_unfold);
                        Rect lineBounds = new Rect();
                        tvTips.getLineBounds(1, lineBounds);
                        tvTips.setHeight(lineBounds.bottom);
                        isTipsFold = true;
                        ivFold.setPivotX(ivFold.getWidth() / 2);
                        ivFold.setPivotY(ivFold.getHeight() / 2);
                        ivFold.setOnClickListener(OldCollocationDetailActivity.this);
                    }
                } else {
                    // Empty or null tips hide the whole tips block and its bottom spacer.
                    llTips.setVisibility(View.GONE);
                    vTipsBottomMargin.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setLikeNum(int collocationLike) {
        // A zero or negative count is hidden with INVISIBLE rather than GONE, so the like row
        // keeps its width.
        if (collocationLike > 0) {
            tvLike.setVisibility(View.VISIBLE);
            tvLike.setText(String.format(Locale.CHINESE, "%d", collocation.collected));
        } else {
            tvLike.setVisibility(View.INVISIBLE);
            tvLike.setText(String.format(Locale.CHINESE, "%d", collocation.collected));
        }
    }

    /**
     * 头图作为cover用，居中裁剪，填充屏幕宽度，长宽相等
     */
    private void setSurfaceMatrix(Bitmap bitmap) {
        // Scales by screen width over bitmap height so the image height fills a square the width
        // of the screen, then centers it horizontally. A 1080-wide screen and an 800x600 bitmap
        // give scale 1.8, scaled width 1440, and a shift of (1080 − 1440) / 2 = −180, which crops
        // 180 px on each side.
        ivSurface.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = ivSurface.getImageMatrix();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        float scale = (float) point.x / (float) bitmap.getHeight();
        matrix.setScale(scale, scale);
        matrix.postTranslate((point.x - scale * bitmap.getWidth()) / 2, 0);
        ivSurface.setImageMatrix(matrix);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the fold icon, the cover and the share icon, told apart by view id.
        switch (v.getId()) {
            case R.id.iv_fold: // 展开/收缩

                fold();
                break;
            case R.id.layout_surface:   ///封面查看大图
                showBigSurface();
                break;
            case R.id.iv_share:

                share();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On API 21 and above, when opened from the main screen, the main bottom radio group is
        // moved down by its own height before leaving; it is skipped if the main instance or its
        // group is null.
        if (Build.VERSION.SDK_INT >= 21 && bFromRecommendPage) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                MyRadioGroup radioGroup = mainActivity.getBottomRadioGroup();
                if (radioGroup != null)
                    radioGroup.setTranslationY(radioGroup.getHeight());
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(Item item) {
        // Item taps from the pager open the purchase page using the item's itemTbid.
        showItemDetailPage(item.itemTbid);
    }

    /**
     * 折叠展开aboutDIv
     */
    private void fold() {
        if (!isFoldAnimating) {
            isFoldAnimating = true;
            Rect lineBounds = new Rect();
            tvTips.getLineBounds(isTipsFold ? tvTips.getLineCount() - 1 : 1, lineBounds);
            // Animates the "height" property, which calls setHeight on the text view, from the
            // current height to the target over 300 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(tvTips, "height", tvTips.getHeight(), lineBounds.bottom);
            objectAnimator.setDuration(300);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.start();
            ivFold.animate().rotationBy(180).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isFoldAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            // The fold state flips right away, while isFoldAnimating stays set until the icon
            // rotation ends.
            isTipsFold = !isTipsFold;
        }
    }

    /**
     * Click handler for a cover tag; only tags of type "item" open a purchase page, using
     * tag.tbId, and text tags do nothing.
     */
    protected class OnTagClick implements View.OnClickListener {
        private Tag tag;

        OnTagClick(Tag tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            if (tag.type.equals("item")) {
                showItemDetailPage(tag.tbId);
            }
        }
    }

    /**
     * 分享
     */
    private void share() {
        // Opens the share panel anchored to the root layout; each chosen target calls back into
        // OnMyShareListener.
        Share share = new Share(getContext(), new OnMyShareListener());
        View root = findViewById(R.id.rl_root);
        share.showShare(root);
        MobclickAgent.onEvent(getContext(), "ColDetailPage_Share");
    }

    /**
     * Each callback sets currentShare, builds and sends a platform request with the url stripped
     * of contentOnly, and logs a social event with the local token or "no login".
     */
    private class OnMyShareListener implements Share.OnShareListener {


        @Override
        public void onShareWeibo() {
            // Weibo gets the share text followed by the url, and the cover as an image only when a
            // bitmap is loaded; the url also serves as the transaction id.
            currentShare = SHARE_WEIBO;

            TextObject textObj = new TextObject();
            textObj.text = getResources().getString(R.string.collo_page_share_text) + removeContentOnly(url);
            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            weiboMultiMessage.textObject = textObj;
            if (bmpSurface != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bmpSurface);
                weiboMultiMessage.imageObject = imageObject;
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = removeContentOnly(url);
            request.multiMessage = weiboMultiMessage;
            WeiboConstants.mWeiboShareAPI.sendRequest(OldCollocationDetailActivity.this, request);
            String local_u_id = !AppUtils.isLoggedIn(pref) ? "no login" : AppUtils.getLocalToken(pref);
            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, local_u_id);
            MobclickAgent.onSocialEvent(getContext(), umPlatformData);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Weibo");
        }

        @Override
        public void onShareWechat() {

            currentShare = SHARE_WECHAT;

            // WeChat chat share: a webpage message whose description falls back to
            // collo_page_share_desc and whose thumbnail is the cover scaled to 120x120, or the
            // launcher icon, compressed to JPEG at quality 100.
            IWXAPI mWechatApi = BaseApplication.getWxApi();
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = removeContentOnly(url);
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = getResources().getString(R.string.collo_page_share_title);
            msg.description = TextUtils.isEmpty(collocation.collocationDescription)
                    ? getResources().getString(R.string.collo_page_share_desc)
                    : collocation.collocationDescription;
            Bitmap bitmap = bmpSurface != null ? Bitmap.createScaledBitmap(bmpSurface, SHARE_BMP_SIZE, SHARE_BMP_SIZE, false) :
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            msg.thumbData = output.toByteArray();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction prefix "shareWechat" tells this request apart from the moment share,
            // which uses the same url.
            req.transaction = "shareWechat" + removeContentOnly(url);
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            mWechatApi.sendReq(req);
            String local_u_id = !AppUtils.isLoggedIn(pref) ? "no login" : AppUtils.getLocalToken(pref);
            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, local_u_id);
            MobclickAgent.onSocialEvent(getContext(), umPlatformData);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Wechat");
        }

        @Override
        public void onShareWechatMoment() {
            // Same message as the chat share but sent to the timeline scene with its own
            // transaction prefix; currentShare uses SHARE_WECHAT for both.
            currentShare = SHARE_WECHAT;

            IWXAPI mWechatApi = BaseApplication.getWxApi();
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = removeContentOnly(url);
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = getResources().getString(R.string.collo_page_share_title);
            msg.description = TextUtils.isEmpty(collocation.collocationDescription)
                    ? getResources().getString(R.string.collo_page_share_desc)
                    : collocation.collocationDescription;
            Bitmap bitmap = bmpSurface != null ? Bitmap.createScaledBitmap(bmpSurface, SHARE_BMP_SIZE, SHARE_BMP_SIZE, false) :
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            msg.thumbData = output.toByteArray();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "shareWechatMoment" + removeContentOnly(url);
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            mWechatApi.sendReq(req);
            String local_u_id = !AppUtils.isLoggedIn(pref) ? "no login" : AppUtils.getLocalToken(pref);
            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, local_u_id);
            MobclickAgent.onSocialEvent(getContext(), umPlatformData);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_WechatMoment");
        }

        @Override
        public void onShareQQ() {
            // QQ share uses the full cover URL built after the fetch as its image, and
            // MyIUiListener receives the result; onActivityResult also forwards activity results
            // to the SDK for this target.
            currentShare = SHARE_QQ;
            Tencent tencent = BaseApplication.getTencentAuth();
            Bundle params = new Bundle();
            String descOfCollo = TextUtils.isEmpty(collocation.collocationDescription)
                    ? getResources().getString(R.string.collo_page_share_desc)
                    : collocation.collocationDescription;
            params.putInt("req_type", 1);
            params.putString("title", getResources().getString(R.string.collo_page_share_title));
            params.putString("summary", descOfCollo);
            params.putString("targetUrl", removeContentOnly(url));
            params.putString("imageUrl", collocation.collocationSurface);
            params.putString("appName", getResources().getString(R.string.app_name));
            tencent.a(OldCollocationDetailActivity.this, params, new MyIUiListener());
            String local_u_id = !AppUtils.isLoggedIn(pref) ? "no login" : AppUtils.getLocalToken(pref);
            UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, local_u_id);
            MobclickAgent.onSocialEvent(getContext(), umPlatformData);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_QQ");
        }

        @Override
        public void onShareLink() {
            // Copies the url to the clipboard; if the content ClipboardManager class cannot be
            // loaded, the older android.text ClipboardManager takes over.
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("购买链接", removeContentOnly(url));
                clipboardManager.setPrimaryClip(clip);
            } catch (NoClassDefFoundError e) {
                //老版本需要用 text.ClipboardManager
                android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(removeContentOnly(url));
            }

            showToast(getResources().getString(R.string.have_copy));
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Link");
        }
    }

    /**
     * QQ share result handler: completion records a share credit with the url and "qq", an error
     * shows share_fail, and cancel does nothing.
     */
    private class MyIUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            OldCreditEvent.share(getContext(), removeContentOnly(url), "qq");

        }

        @Override
        public void onError(UiError uiError) {
            showToast(getResources().getString(R.string.share_fail));
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 跳到原宝贝链接
     *
     * @param itemTbid 宝贝id
     */
    public void showItemDetailPage(String itemTbid) {
        // Opens the item detail page for the given id through the trade SDK, tagging it with
        // "android,uid:<uid>,collocationId:<id>,item_id:<item>". A logged-out user gets uid 0, for
        // example "android,uid:0,collocationId:42,item_id:777". Trade callbacks are empty.
        AlibcDetailPage alibcBasePage = new AlibcDetailPage(itemTbid);
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Auto, false);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("YOUR_TAOKE_PID", "", "");
        Map<String, String> exParams = new HashMap<>();
        if (AppUtils.isLoggedIn(pref)) {
            exParams.put("isv_code", "android,uid:" + loginedUser.getUid() + ",collocationId:" + collocationId + ",item_id:" + itemTbid);
        } else {
            exParams.put("isv_code", "android,uid:" + 0 + ",collocationId:" + collocationId + ",item_id:" + itemTbid);
        }
        AlibcTrade.show(OldCollocationDetailActivity.this, alibcBasePage, alibcShowParams, alibcTaokeParams, exParams,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
        MobclickAgent.onEvent(getApplicationContext(), "ColDetailPage_Buy_Single");
    }

    /**
     * Strips both query forms of the flag, so ".../detail/42?a=1&contentOnly=1" becomes
     * ".../detail/42?a=1".
     */
    private String removeContentOnly(String url) {
        return url.replace("?contentOnly=1", "").replace("&contentOnly=1", "");
    }


    /**
     * Does nothing until a cover bitmap exists; otherwise it passes the cover as JPEG quality-50
     * bytes in the same bundle and "bitmap" keys this screen reads. On API 23 and above ivSurface
     * is the shared element.
     */
    private void showBigSurface() {
        if (bmpSurface == null)
            return;
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, BigSurfaceImageActivity.class);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmpSurface.compress(Bitmap.CompressFormat.JPEG, 50, output);
        bundle.putByteArray("bitmap", output.toByteArray());
        intent.putExtra("bundle", bundle);
        if (Build.VERSION.SDK_INT >= 23) {
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                    this, ivSurface, getResources().getString(R.string.transition_collo_surface)).toBundle());
        } else
            startActivity(intent);
    }

    //收藏或者取消收藏
    private void likeIt(final int _heart, final boolean showToast) {
        // A logged-in user whose stored profile has getIsComplete of zero or less is sent to
        // SetBaseInfoActivity with request code 17 and no like request is sent; logged-out users
        // go straight to the request.
        if (AppUtils.isLoggedIn(pref) && localDbProvider.getUser(AppUtils.getLocalToken(pref)).getIsComplete() <= 0) {
            startActivityForResult(new Intent(getContext(), SetBaseInfoActivity.class), 17);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);

        } else {
            // A positive _heart posts to User/collectCollocation and logs a collection event; zero
            // or negative posts to User/unCollectCollocation, both with collocation_id as the only
            // parameter.
            String action = _heart > 0 ? "collectCollocation" : "unCollectCollocation";
            if (!action.isEmpty()) {
                if (_heart > 0)
                    MobclickAgent.onEvent(getContext(), "ColDetailPage_Collection");

                Subscription s = new MyNetReq().request(false, AppConfig.apiBaseUrl + "User/" + action, new String[]{"collocation_id=" + collocationId})
                        .a(AndroidSchedulers.mainThread())
                        .b(new Func1<MyNetReq.Response, Boolean>() {
                            @Override
                            public Boolean call(MyNetReq.Response response) {
                                // Same errCode handling as the detail request: toast the matching
                                // request_error entry and pass on only errCode 0.
                                if (response.errCode != 0) {
                                    String[] errorStrs = getResources().getStringArray(R.array.request_error);
                                    String error = errorStrs[response.errCode];
                                    showToast(error);
                                }
                                return response.errCode == 0;
                            }
                        })
                        .b(new f_2<MyNetReq.Response>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The showToast flag mutes only the toast; non-FailCodeException
                                // errors are still reported.
                                if (!(e instanceof FailCodeException)) {
                                    if (showToast)
                                        showToast(getContext().getResources().getString(R.string.app_bug));
                                    AppUtils.reportException(getContext(), e);
                                }
                            }

                            @Override
                            public void onNext(MyNetReq.Response response) {
                                try {
                                    // Success needs both JSON code 200 and message "Success"; code
                                    // 5001 opens login, and any other code changes nothing on
                                    // screen.
                                    JSONObject jsonObject = new JSONObject(response.result);
                                    final int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("message");
                                    if (code == 200 && TextUtils.equals(msg, "Success")) {
                                        isUpdate = true;

                                        BaseUser localUser = localDbProvider.getUser(AppUtils.getLocalToken(pref));
                                        // On like the icon, the isCollected flag, the visible
                                        // count and the stored user's collected total all go up by
                                        // one; on unlike they go down by one.
                                        if (_heart > 0) {
                                            ivLike.setImageResource(R.mipmap.md_liked);

                                            collocation.isCollected = 1;
                                            collocation.collected++;
                                            setLikeNum(collocation.collected);
                                            localUser.setCollected(localUser.getCollected() + 1);

                                            JSONObject data = jsonObject.getJSONObject("data");
                                            if (showToast) {
                                                data.getDouble("changed");
                                            }
                                        } else {
                                            ivLike.setImageResource(R.mipmap.md_like);

                                            collocation.isCollected = 0;
                                            collocation.collected--;
                                            setLikeNum(collocation.collected);
                                            localUser.setCollected(localUser.getCollected() - 1);
                                        }
                                        // The button is rebound to the opposite action, so a
                                        // successful like makes the next tap unlike and the
                                        // reverse.
                                        llLike.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                likeIt(_heart > 0 ? 0 : 1, true);
                                            }
                                        });
                                    } else if (code == 5001) {  //未登录
                                        AppUtils.goToLogin(getContext());
                                    }
                                } catch (Exception e) {
                                    if (showToast)
                                        showToast(getContext().getResources().getString(R.string.app_bug));
                                    AppUtils.reportException(getContext(), e);
                                }
                            }
                        });
                subscriptions.a(s);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a QQ share forwards the activity result to the QQ SDK, with a fresh MyIUiListener
        // to receive it.
        if (currentShare == SHARE_QQ)
            Tencent.onActivityResultData(requestCode, resultCode, data, new MyIUiListener());
    }

    @Override
    public void finish() {
        // With no loaded details no result is set; otherwise the caller gets result 6 after a like
        // change, or RESULT_CANCELED, plus the collocation id, the current isCollected value and
        // the update flag.
        if (collocation != null) {
            int result = isUpdate ? 6 : Activity.RESULT_CANCELED;
            Intent intent = new Intent();
            intent.putExtra("collocationId", collocation.collocationId);
            intent.putExtra("isCollected", collocation.isCollected);
            intent.putExtra("update", isUpdate);
            setResult(result, intent);
        }
        super.finish();
    }
}
