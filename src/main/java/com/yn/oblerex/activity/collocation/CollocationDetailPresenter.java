/*
 * Drives the collocation detail screen. subscribe reads the collocation id and an optional preview
 * bitmap from the launching intent and shows that bitmap at once. It then fetches the details and
 * hands them to the view. Later actions read the loaded details, the web url built from the id,
 * and the preview bitmap from fields: toggling the like, opening an item or tag, purchasing, and
 * sharing by link, QQ, WeChat or Weibo. The detail load and the cache update after a like go into
 * one CompositeSubscription that unsubscribe cancels. unsubscribe also returns the final collected
 * state to the caller as a result intent.
 */
package com.yn.oblerex.activity.collocation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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
import com.yn.oblerex.activity.base.LoadingManager;
import com.yn.oblerex.activity.base.inter.IRequest;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.DataManager;
import com.yn.oblerex.data.bean.BaseUser;
import com.yn.oblerex.data.bean.Changed;
import com.yn.oblerex.data.bean.CollocationDetails;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Item;
import com.yn.oblerex.data.bean.Tag;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.CreditEvent;
import com.yn.oblerex.net.inter.ResponseCode;
import com.yn.oblerex.thirdpart.WeiboConstants;
import com.yn.oblerex.subscriber.ResultTransformer;
import com.yn.oblerex.transform.scheduler.SchedulerProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * RESP_SUCCESS, RESP_OAUTH_ACCESS_ERROR and RESULT_CHANGED are neither declared nor imported here,
 * so they come from the implemented interfaces.
 */
public class CollocationDetailPresenter implements IRequest, IntentConst, CollocationDetailContract.Presenter, ResponseCode {

    @NonNull
    private final CollocationDetailContract.View view;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private DataManager dataProvider;
    /**
     * May be null; likeCollocation, the load error path and createWeiboShareIfNotExist check it
     * before use.
     */
    @Nullable
    private Context context;
    @NonNull
    private final CompositeSubscription subscriptions;
    /**
     * Starts as an empty string and is replaced by handleBundle or onRestoreBundle;
     * loadCollocationDetails requests whatever value it holds.
     */
    @NonNull
    private String collocationId;
    /**
     * The web detail page for the collocation, used as the shared link after removeContentOnly; it
     * stays empty until handleBundle finds an id.
     */
    @NonNull
    private String url;
    /**
     * Stays null until a load succeeds with data; likeCollocation, purchaseItem, initContentLayout
     * and unsubscribe do nothing with it while null.
     */
    @Nullable
    private CollocationDetails details;
    /**
     * Preview image passed in by the launching screen or set through setSurface. When present it
     * is shown before the load finishes, it suppresses the remote surface, and it becomes the
     * WeChat thumbnail and Weibo image.
     */
    @Nullable
    private Bitmap bmpSurface;
    /**
     * Filled asynchronously from the cache in subscribe and attached to every share analytics
     * event; a share made before the cache emits sends null.
     */
    @Nullable
    private String userId;

    /**
     * Read from the "fromMain" intent extra, false when absent.
     */
    private boolean bFromRecommendPage;
    /**
     * Set by onBackArrowClick and reported as "backByNav" in the result intent.
     */
    private boolean bBackByNavButton = false;

    /**
     * Only SHARE_QQ changes behaviour: onActivityResult forwards results to the QQ SDK only after
     * a QQ share.
     */
    private int currentShare = 0;   // 当前分享途径
    private final int SHARE_WEIBO = 11;
    private final int SHARE_WECHAT = 12;
    private final int SHARE_QQ = 13;
    /**
     * Edge length in pixels of the square WeChat thumbnail, set to 120 in the constructor.
     */
    private final int SHARE_BMP_SIZE;

    CollocationDetailPresenter(
            @NonNull CollocationDetailContract.View view,
            @NonNull SchedulerProvider schedulerProvider,
            @NonNull DataManager dataProvider,
            @Nullable Context context) {
        SHARE_BMP_SIZE = 120;
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.dataProvider = dataProvider;
        this.context = context;
        this.subscriptions = new CompositeSubscription();
        this.collocationId = "";
        this.url = "";
    }

    /**
     * The Weibo API object is held statically in WeiboConstants, so it is created and registered
     * once and reused by later screens; onShareWeibo sends through it.
     */
    private void createWeiboShareIfNotExist() {
        if(WeiboConstants.mWeiboShareAPI != null || context == null) return;

        WeiboConstants.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
        WeiboConstants.mWeiboShareAPI.registerApp();
    }

    /**
     * Expects a "bundle" extra. The id only overrides collocationId when present; for id "abc" the
     * url becomes webBaseUrl + "detail/abc". The extra is removed after reading, so the bitmap
     * bytes are not kept in the intent.
     */
    private void handleBundle() {
        Intent intent = view.getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        String _id = bundle.getString("collocationId");
        if(_id != null) {
            this.collocationId = _id;
            url = AppConfig.webBaseUrl + "detail/" + collocationId;
        }
        byte[] bytes = bundle.getByteArray("bitmap");
        if(bytes != null) {
            bmpSurface = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        intent.removeExtra("bundle");
        bFromRecommendPage = intent.getBooleanExtra("fromMain", false);
    }

    /**
     * Called after a successful load. The remote surface image is shown only when no preview
     * bitmap exists, so a preview already on screen is not replaced.
     */
    private void initContentLayout() {
        if(details == null) return;

        view.hideLoading(LoadingManager.Type.Main);
        if(bmpSurface == null)
            view.showSurface(details.collocationSurface);
        view.showContent(details);
    }

    /**
     * Strips the content-only flag so shared links open the full page, e.g.
     * ".../detail/7?contentOnly=1" becomes ".../detail/7" and "?a=1&contentOnly=1" becomes "?a=1".
     */
    private String removeContentOnly(String url) {
        return url.replace("?contentOnly=1", "").replace("&contentOnly=1", "");
    }

    /**
     * Waits for the cached uid, switches to the main thread, then opens the item page with the
     * item id, that uid and the loaded collocation id; the subscription is not added to
     * subscriptions.
     */
    private void toTaobaoItemPage(final String itemTaobaoId) {
        dataProvider
                .getCacheStore()
                .getUid()
                .observeOn(schedulerProvider.getMainScheduler())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String uid) {
                        view.toTaobaoItemPage(itemTaobaoId, uid, details.collocationId);
                    }
                });
    }

    @Override
    public Bitmap getSurface() {
        return bmpSurface;
    }



    @Override
    public boolean isFromRecommendPage() {
        return bFromRecommendPage;
    }

    /**
     * Guards against overlapping like requests; it is set before the request and cleared in
     * onCompleted and onError.
     */
    private boolean bHandleColloLike = false;

    @Override
    public void likeCollocation(final boolean like) {
        // A request goes out only when none is pending, details are loaded and the requested state
        // differs from the current one; for example, isCollected 1 with like true sends nothing.
        if (!bHandleColloLike && details != null && (details.isCollected > 0) != like) {
            bHandleColloLike = true;
            dataProvider
                    .getCacheStore()
                    .getUser()
                    .observeOn(schedulerProvider.getMainScheduler())
                    .filter(new Func1<BaseUser, Boolean>() {
                        @Override
                        public Boolean call(BaseUser baseUser) {
                            boolean bContinue = true;
                            // A user whose profile is incomplete is sent to the base info page and
                            // the request is dropped here.
                            if (baseUser.getIsComplete() <= 0) {
                                bContinue = false;
                                view.toSetBaseInfoPage();
                            }
                            return bContinue;
                        }
                    })
                    .flatMap(new Func1<BaseUser, Observable<ApiResult<Changed>>>() {
                        @Override
                        public Observable<ApiResult<Changed>> call(BaseUser baseUser) {
                            return dataProvider
                                    .getApiService()
                                    .collectCollocation(details.collocationId, like);
                        }
                    })
                    .observeOn(schedulerProvider.getMainScheduler())
                    .compose(new ResultTransformer<Changed>(view, true, false))
                    .subscribe(new Subscriber<CommonData<Changed>>() {
                        @Override
                        public void onCompleted() {
                            bHandleColloLike = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            bHandleColloLike = false;
                        }

                        @Override
                        public void onNext(CommonData<Changed> commonData) {
                            switch (commonData.getRespCode()) {
                                // On success the local state follows the request: collected 10
                                // with like true becomes 11 and isCollected 1, while unliking
                                // gives 9 and 0.
                                case RESP_SUCCESS:
                                    details.isCollected = like? 1 : 0;
                                    if (like) {
                                        details.collected++;
                                        if (context != null) {
                                            MobclickAgent.onEvent(context, "ColDetailPage_Collection");
                                        }
                                    }
                                    else details.collected--;
                                    view.setLike(details.collected, details.isCollected > 0);
                                    // 加入订阅
                                    Subscription collectSubscription = dataProvider
                                            .getCacheStore()
                                            .getUser()
                                            .filter(new Func1<BaseUser, Boolean>() {
                                                @Override
                                                public Boolean call(BaseUser baseUser) {
                                                    return baseUser != null;
                                                }
                                            })
                                            .subscribe(new Action1<BaseUser>() {
                                                @Override
                                                public void call(BaseUser user) {
                                                    int nColloCount = user.getCollected();
                                                    if (like)
                                                        nColloCount++;
                                                    else
                                                        nColloCount--;
                                                    user.setCollected(nColloCount);
                                                    dataProvider.getCacheStore().saveUser(user);
                                                }
                                            });
                                    subscriptions.add(collectSubscription);

                                    break;
                                // An auth error sends the user to log in and leaves the local like
                                // state unchanged.
                                case RESP_OAUTH_ACCESS_ERROR:
                                    view.toLoginPage();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Results with a non-zero ApiResult code switch loading to the Error state and are dropped by
     * the filter; the rest are unwrapped to CommonData and handled in onNext. Network or parse
     * failures reach onError, which shows a toast, sets the Error state and reports the exception
     * when a context exists.
     */
    @Override
    public void loadCollocationDetails() {
        Subscription loadSubscription = dataProvider
                .getApiService()
                .getCollocationDetails(collocationId)
                .observeOn(schedulerProvider.getMainScheduler())
                .filter(new Func1<ApiResult<CollocationDetails>, Boolean>() {
                    @Override
                    public Boolean call(ApiResult<CollocationDetails> collocationDetailsApiResult) {
                        if (collocationDetailsApiResult.getCode() != 0)
                            view.hideLoading(LoadingManager.Type.Error);
                        return collocationDetailsApiResult.getCode() == 0;
                    }
                })
                .map(new Func1<ApiResult<CollocationDetails>, CommonData<CollocationDetails>>() {
                    @Override
                    public CommonData<CollocationDetails> call(ApiResult<CollocationDetails> collocationDetailsApiResult) {
                        return collocationDetailsApiResult.getData();
                    }
                })
                .subscribe(new Subscriber<CommonData<CollocationDetails>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showBugToast();
                        view.hideLoading(LoadingManager.Type.Error);
                        if (context != null)
                            AppUtils.reportException(context, e);
                    }

                    @Override
                    public void onNext(CommonData<CollocationDetails> collocationDetailsCommonData) {
                        // Only respCode 200 with non-null data updates the screen. Any other
                        // result switches loading to the Error state.
                        if (collocationDetailsCommonData.getRespCode() == RESP_SUCCESS) {
                            details = collocationDetailsCommonData.getData();
                            if (details != null) {
                                view.setLike(details.collected, details.isCollected > 0);
                                // Relative surface paths get the image host prefixed, e.g.
                                // "a/b.jpg" becomes host + "a/b.jpg"; values starting with "http"
                                // are kept as they are. The QQ share later sends this value as its
                                // image url.
                                details.collocationSurface = details.collocationSurface.startsWith("http")?
                                        details.collocationSurface :
                                        AppConfig.host("https://img2.cdn.example/") + details.collocationSurface;
                                initContentLayout();
                            } else {
                                view.hideLoading(LoadingManager.Type.Error);
                            }
                        } else {
                            view.hideLoading(LoadingManager.Type.Error);
                        }
                    }
                });
        // Kept so unsubscribe cancels a load that is still in flight.
        subscriptions.add(loadSubscription);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // The QQ SDK returns its share result through the activity, so it is forwarded with a
        // fresh listener; results after any other share route are ignored.
        if (currentShare == SHARE_QQ)
            Tencent.onActivityResultData(requestCode, responseCode, data, new MyIUiListener());
    }

    @Override
    public void onBackArrowClick() {
        bBackByNavButton = true;
    }

    @Override
    public void onClick(Item item) {
        toTaobaoItemPage(item.itemTbid);
    }

    /**
     * Only the id survives recreation; the details themselves are fetched again.
     */
    @Override
    public void onRestoreBundle(Bundle savedInstanceState) {
        collocationId = savedInstanceState.getString("collocationId", "");
    }

    @Override
    public void onSaveBundle(Bundle outSate) {
        outSate.putString("collocationId", collocationId);
    }

    @Override
    public void onShareLink() {
        // Copies the cleaned url with a label. The NoClassDefFoundError branch falls back to the
        // older android.text.ClipboardManager on platform versions that lack the ClipData API.
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String text="购买链接";
            cmb.setPrimaryClip(ClipData.newPlainText(text, removeContentOnly(url)));
        } catch (NoClassDefFoundError e) {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(
                    removeContentOnly(url));
        }
        view.showToast(context.getResources().getString(R.string.have_copy));
        MobclickAgent.onEvent(context, "ColDetailPage_Share_Link");
    }

    @Override
    public void onShareQQ() {
        // Set first so onActivityResult forwards the SDK's result to MyIUiListener.
        currentShare = SHARE_QQ;
        Tencent mTencent = BaseApplication.getTencentAuth();
        // An empty description falls back to the default share text resource; the same rule is
        // used for WeChat.
        String sumDesc = TextUtils.isEmpty(details.collocationDescription) ?
                context.getResources().getString(R.string.collo_page_share_desc) :
                details.collocationDescription;
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", context.getResources().getString(R.string.collo_page_share_title));
        bundle.putString("summary", sumDesc);
        bundle.putString("targetUrl", removeContentOnly(url));
        bundle.putString("imageUrl", details.collocationSurface);
        bundle.putString("appName", context.getResources().getString(R.string.app_name));
        mTencent.shareToQQ(view.getActivity(), bundle, new MyIUiListener());
        // Each share logs a social event with the cached userId plus a named custom event.
        UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ,
                userId);
        MobclickAgent.onSocialEvent(context, umPlatformData);
        MobclickAgent.onEvent(context, "ColDetailPage_Share_QQ");
    }

    @Override
    public void onShareWechat() {
        // Sends the cleaned url as a web page to a chat (WXSceneSession). The thumbnail is the
        // preview scaled to 120x120 without filtering, or the launcher icon when no preview
        // exists, compressed to JPEG at quality 100.
        currentShare = SHARE_WECHAT;
        IWXAPI api = BaseApplication.getWxApi();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = removeContentOnly(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getResources().getString(R.string.collo_page_share_title);
        msg.description = TextUtils.isEmpty(details.collocationDescription) ?
                context.getResources().getString(R.string.collo_page_share_desc) :
                details.collocationDescription;
        Bitmap bmp = bmpSurface == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_rectangle)
                : Bitmap.createScaledBitmap(bmpSurface, SHARE_BMP_SIZE, SHARE_BMP_SIZE, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        msg.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the route name followed by the url, which keeps chat and Moments
        // requests apart.
        req.transaction = "shareWechat" + removeContentOnly(url);
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS,
                userId);
        MobclickAgent.onSocialEvent(context, umPlatformData);
        MobclickAgent.onEvent(context, "ColDetailPage_Share_Wechat");
    }

    @Override
    public void onShareWechatMoment() {
        // Same message as onShareWechat but posted to Moments (WXSceneTimeline), with its own
        // transaction prefix and analytics events.
        currentShare = SHARE_WECHAT;
        IWXAPI api = BaseApplication.getWxApi();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = removeContentOnly(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = context.getResources().getString(R.string.collo_page_share_title);
        msg.description = TextUtils.isEmpty(details.collocationDescription) ?
                context.getResources().getString(R.string.collo_page_share_desc) :
                details.collocationDescription;
        Bitmap bmp = bmpSurface == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_rectangle)
                : Bitmap.createScaledBitmap(bmpSurface, SHARE_BMP_SIZE, SHARE_BMP_SIZE, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        msg.thumbData = out.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "shareWechatMoment" + removeContentOnly(url);
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE,
                userId);
        MobclickAgent.onSocialEvent(context, umPlatformData);
        MobclickAgent.onEvent(context, "ColDetailPage_Share_WechatMoment");
    }

    @Override
    public void onShareWeibo() {
        // The text is the share text resource followed by the cleaned url. The image is attached
        // only when a preview bitmap exists. The url doubles as the transaction id, and the
        // request goes through the static API created in subscribe.
        currentShare = SHARE_WEIBO;
        TextObject textObject = new TextObject();
        String text = context.getResources().getString(R.string.collo_page_share_text);
        textObject.text = text + removeContentOnly(url);
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;

        if (bmpSurface != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bmpSurface);
            weiboMessage.imageObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = removeContentOnly(url);
        request.multiMessage = weiboMessage;
        WeiboConstants.mWeiboShareAPI.sendRequest(view.getActivity(), request);
        UMPlatformData umPlatformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, userId);
        MobclickAgent.onSocialEvent(context, umPlatformData);
        MobclickAgent.onEvent(context, "ColDetailPage_Share_Weibo");
    }

    @Override
    public void onTagClick(Tag tag) {
        // Only tags of type "item" open an item page; other tag types do nothing.
        if (tag.type.equals("item"))
            toTaobaoItemPage(tag.tbId);
    }

    @Override
    public void purchaseItem() {
        if (details == null) return;

        // A text tag is kept when any id in its textItem matches the id of one of this
        // collocation's items. For items t1 and t2, a tag with ["t1","t9"] is kept and one with
        // ["t9"] is dropped. Tags with a null or non-"text" type or an empty textItem are skipped.
        ArrayList<Tag> textTagList = new ArrayList<Tag>();   // 只是含有本搭配商品的文字标签
        for (Tag tag : details.tags) {
            if (tag.type == null || !tag.type.equals("text"))
                continue;
            if (tag.textItem == null || tag.textItem.length <= 0)
                continue;
            boolean bNeedAdd = false;   // 含有本搭配商品
            if (details.items != null) {
                for (Item item : details.items) {
                    for (String tagItem : tag.textItem) if (tagItem.equals(item.itemTbid)) bNeedAdd = true;
                }
            }
            if (bNeedAdd)
                textTagList.add(tag);
        }

        view.toPurchasePage(details.items, textTagList, details.collocationId);
    }

    @Override
    public void setSurface(Bitmap bitmap) {
        bmpSurface = bitmap;
    }

    @Override
    public void subscribe() {
        // handleBundle must run first, since the steps below read bmpSurface and collocationId.
        handleBundle();
        // With a preview bitmap the view uses its internal loading style and shows the bitmap at
        // once; the content still waits for the load.
        view.useInternalLoading(bmpSurface != null);
        if (bmpSurface != null) {
                view.showSurface(bmpSurface);
        }
        view.showLoading(LoadingManager.Type.Main);
        loadCollocationDetails();
        createWeiboShareIfNotExist();
        dataProvider
                .getCacheStore()
                .getUid()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        userId = s;
                    }
                });
    }

    @Override
    public void unsubscribe() {
        // Cancels the pending load and cache updates. Then, if details were loaded, the id, the
        // final isCollected value, an update flag and whether the nav arrow was used go back as
        // RESULT_CHANGED, so the caller can refresh its copy.
        subscriptions.unsubscribe();
        if (details != null) {
            Intent intent = new Intent();
            intent.putExtra("collocationId", details.collocationId);
            intent.putExtra("isCollected", details.isCollected);
            intent.putExtra("update", true);
            intent.putExtra("backByNav", bBackByNavButton);
            view.setResultIntent(RESULT_CHANGED, intent);
        }
    }


    /**
     * Receives QQ share callbacks: completion records a share credit for the cleaned url under
     * "qq", an error shows a failure toast, and a cancel does nothing.
     */
    private class MyIUiListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            CreditEvent.share(view.getActivity(), removeContentOnly(url), "qq");
        }

        @Override
        public void onError(UiError error) {
            view.showToast(context.getString(R.string.share_fail));
        }
    }
}
