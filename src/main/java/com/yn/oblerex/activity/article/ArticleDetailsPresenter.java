/*
 * Drives the article details screen: it shows one article as a web page, can switch to a paged
 * list of articles for a tapped label, and copies or shares the article link. subscribe takes the
 * article from the screen's Intent, loads its page, prepares the Weibo API and fetches the user id
 * used in share analytics. clickLabel resets paging and calls loadArticles, and loadMoreList
 * fetches further pages while pageNow and pageTotal allow it. Picking a list item swaps in that
 * article and shows its page again. Every copied or shared link first passes through
 * removeContentOnly, and currentShare records the last share channel so onActivityResult reacts
 * only after a QQ share.
 */
package com.yn.oblerex.activity.article;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.c_2;
import com.tencent.tauth.d;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.inter.IntentConst;
import com.yn.oblerex.app.AppManager;
import com.yn.oblerex.app.ErrorHandler;
import com.yn.oblerex.b.a.SchedulerProvider;
import com.yn.oblerex.data.DataProvider;
import com.yn.oblerex.data.a.Result;
import com.yn.oblerex.data.bean.Article;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.PageData;
import com.yn.oblerex.net.CreditEvent;
import com.yn.oblerex.net.inter.NetStatusCode;
import com.yn.oblerex.net.inter.ResponseCode;
import com.yn.oblerex.thirdpart.WeiboConstants;

import java.io.ByteArrayOutputStream;

import rx.c.e;
import rx.f_2;
import rx.i.b_2;

public class ArticleDetailsPresenter implements ArticleDetailsContract.Presenter, IntentConst, NetStatusCode, ResponseCode
{
    @NonNull
    private DataProvider          dataProvider;
    @NonNull
    private SchedulerProvider     schedulerProvider;
    @NonNull
    private b_2                       subscriptions;
    @NonNull
    private ArticleDetailsContract.View view;
    @Nullable
    private Context             context;
    
    /**
     * pageNow is the next page to request, starting at 1; pageTotal is the page count from the
     * last good response, so pageNow greater than pageTotal means every page has been read.
     */
    private int pageNow     = 1;
    private int pageTotal   = 0;
    /**
     * True while a load-more request is pending, so loadMoreList cannot start a second one;
     * cleared when the response arrives or the stream fails.
     */
    private boolean isLoading;
    
    /**
     * Label of the list being shown; it is sent with each list request and becomes the screen
     * title once a request ends. Null until clickLabel runs.
     */
    @Nullable
    private String label;
    /**
     * Filled asynchronously in subscribe; a share made before the id arrives reports analytics
     * with a null id.
     */
    @Nullable
    private String userId;
    
    /**
     * Article on screen; set from the Intent in subscribe and replaced in onItemClick. The copy
     * and share methods expect it to be set.
     */
    @Nullable
    private Article article;
    
    ArticleDetailsPresenter(@NonNull ArticleDetailsContract.View view,
                            @NonNull SchedulerProvider schedulerProvider, @NonNull DataProvider dataProvider, @Nullable Context context)
    {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.dataProvider = dataProvider;
        this.context = context;
        subscriptions = new b_2();
    }
    
    @Override
    public void backPress()
    {
    
    }
    
    @Override
    public void clickLabel(String label)
    {
        view.showLoading(ArticleDetailsContract.MainPage.Web);
        ArticleDetailsPresenter.this.label = label;
        view.setMenuVisible(false, false);
        // Restarting at page 1 makes onNext clear the adapter before adding the new label's
        // results.
        pageNow = 1;
        pageTotal = 0;
        loadArticles();
    }
    
    @Override
    public void copyLink()
    {
        // Tries the content clipboard first; if that class is missing at runtime, the
        // NoClassDefFoundError branch uses the older android.text clipboard instead.
        try
        {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied link has the contentOnly parameter removed, so a URL ending in
            // ?contentOnly=1 is copied without that suffix.
            ClipData clip = ClipData.newPlainText("文章链接", removeContentOnly(article.getArticleUrl()));
            cmb.setPrimaryClip(clip);
        }
        catch (NoClassDefFoundError e)
        {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(removeContentOnly(article.getArticleUrl()));
        }
        
        view.showToast(context.getResources().getString(R.string.have_copy));
    }
    
    @Override
    public Article getArticle()
    {
        return article;
    }
    
    @Override
    public void loadMoreList()
    {
        // Fetches only when the last response left pages unread and no request is in flight; for
        // example, after page 3 of 3 pageNow is 4 and nothing loads.
        if (pageNow <= pageTotal && !isLoading)
        {
            isLoading = true;
            view.showLoadingFoot();
            loadArticles();
        }
    }
    
    @Override
    public void loadWeb()
    {
        if (article != null)
        {
            // The first flag is true only when getFromUs() is zero or negative; the page itself
            // loads from the unmodified URL, contentOnly parameter included.
            view.setMenuVisible(article.getFromUs() <= 0, true);
            view.loadUrl(article.getArticleUrl());
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are passed on with a MyIUiListener only when the last share started was a QQ
        // share.
        if (currentShare == SHARE_QQ)
            c_2.a(requestCode, resultCode, data, new MyIUiListener());
    }
    
    @Override
    public void onItemClick(@NonNull Article article)
    {
        view.showLoading(ArticleDetailsContract.MainPage.List);
        // Switches from the list back to the chosen article's page; loadWeb does the actual load.
        this.article = article;
        loadWeb();
    }
    
    @Override
    public void onShareLink()
    {
        try
        {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("文章链接", removeContentOnly(article.getArticleUrl()));
            cmb.setPrimaryClip(clip);
        }
        catch (NoClassDefFoundError e)
        {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(removeContentOnly(article.getArticleUrl()));
        }
        
        view.showToast(context.getResources().getString(R.string.have_copy));
        // Apart from this analytics event, the same steps as copyLink.
        MobclickAgent.onEvent(context, "NewsDetailPage_Share_Link");
    }
    
    @Override
    public void onShareQQ()
    {
        // Set before sharing so a later onActivityResult knows this result belongs to a QQ share.
        currentShare = SHARE_QQ;
        c_2      tencent = AppManager.getTencent();
        Bundle  params  = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", article.getTitle());
        params.putString("summary", context.getResources().getString(R.string.article_page_share_desc));
        params.putString("targetUrl", removeContentOnly(article.getArticleUrl()));
        params.putString("appName", context.getResources().getString(R.string.app_name));
        tencent.a(view.getActivity(), params, new MyIUiListener());
        
        
        // Analytics record the share with the user id from subscribe, whatever it holds at this
        // moment.
        UMPlatformData data = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, userId);
        MobclickAgent.onSocialEvent(context, data);
        MobclickAgent.onEvent(context, "NewsDetailPage_Share_QQ");
    }
    
    @Override
    public void onShareWechat()
    {
        // currentShare is only tested against SHARE_QQ, so this value just keeps a later activity
        // result from being treated as a QQ one.
        currentShare = SHARE_WECHAT;
        IWXAPI wxApi = AppManager.getWxApi();
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = removeContentOnly(article.getArticleUrl());
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = article.getTitle();
        msg.description = context.getResources().getString(R.string.article_page_share_desc);
        // The launcher icon is JPEG-encoded at quality 100 and sent as the message's thumbnail
        // bytes.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher_rectangle);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the prefix followed by the cleaned URL, so requests for
        // different articles carry different transaction strings.
        req.transaction = "shareWechat" + removeContentOnly(article.getArticleUrl());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;// 表示发送给朋友
        wxApi.sendReq(req);
        
        UMPlatformData data = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, userId);
        MobclickAgent.onSocialEvent(context, data);
        MobclickAgent.onEvent(context, "NewsDetailPage_Share_Wechat");
    }
    
    @Override
    public void onShareWechatMoment()
    {
        // Same steps as onShareWechat apart from the transaction prefix, the timeline scene and
        // the analytics media type.
        currentShare = SHARE_WECHAT;
        IWXAPI wxApi = AppManager.getWxApi();
        WXWebpageObject webPage = new WXWebpageObject();
        
        webPage.webpageUrl = removeContentOnly(article.getArticleUrl());
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = article.getTitle();
        msg.description = context.getResources().getString(R.string.article_page_share_desc);
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher_rectangle);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "shareWechatMoment" + removeContentOnly(article.getArticleUrl());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;// 表示支持发送到朋友圈
        wxApi.sendReq(req);
    
        UMPlatformData data = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, userId);
        MobclickAgent.onSocialEvent(context, data);
        MobclickAgent.onEvent(context, "NewsDetailPage_Share_WechatMoment");
    }
    
    @Override
    public void onShareWeibo()
    {
        currentShare = SHARE_WEIBO;
        TextObject text = new TextObject();
        // Weibo receives text only: the title, the share text resource, then the cleaned URL,
        // joined in that order.
        text.text = article.getTitle() + context.getResources().getString(R.string.article_page_share_text) + removeContentOnly(article.getArticleUrl());
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = text;
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = removeContentOnly(article.getArticleUrl());
        request.multiMessage = weiboMessage;
        // Uses the static Weibo API object that createWeiboShareIfNotExist set up during
        // subscribe.
        WeiboConstants.mWeiboShareAPI.sendRequest(view.getActivity(), request);
    
        UMPlatformData data = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, userId);
        MobclickAgent.onSocialEvent(context, data);
        MobclickAgent.onEvent(context, "NewsDetailPage_Share_Weibo");
    }
    
    @Override
    public void setShareTitleIfNone(String title)
    {
        // Null and empty titles are treated alike; an existing title is never overwritten, and
        // nothing happens while no article is set.
        if (article != null && (article.getTitle() == null || article.getTitle().equals("")))
            article.setTitle(title);
    }
    
    @Override
    public void subscribe()
    {
        // The article must come from the Intent before loadWeb runs, because loadWeb does nothing
        // while it is null.
        article = view.getIntent().getParcelableExtra("article");
        view.showLoading(ArticleDetailsContract.MainPage.Web);
        loadWeb();
        createWeiboShareIfNotExist();
        // The user id arrives asynchronously and only writes userId; the stream is kept in
        // subscriptions alongside the list requests.
        subscriptions.a(dataProvider.user().getUserId().b(new rx.c.b_2<String>()
        {
            @Override
            public void call(String id)
            {
                userId = id;
            }
        }));
    }
    
    @Override
    public void unsubscribe()
    {
        subscriptions.a();
    }
    
    /**
     * Last share channel started, 0 before any share; only onActivityResult reads it, comparing it
     * with SHARE_QQ.
     */
    private int currentShare = 0;
    private final int SHARE_WEIBO  = 11;
    private final int SHARE_WECHAT = 12;
    private final int SHARE_QQ     = 13;
    
    /**
     * 如果微博分享的对象不存在则去创建
     */
    private void createWeiboShareIfNotExist()
    {
        // The API lives in a static field on WeiboConstants, so later calls find it non-null and
        // skip creation and registration; without a context nothing is created.
        if (WeiboConstants.mWeiboShareAPI == null && context != null)
        {
            // 创建微博分享接口实例
            WeiboConstants.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
            // 注册第三方应用到微博客户端中
            WeiboConstants.mWeiboShareAPI.registerApp();
        }
    }
    
    /**
     * 加载网页列表
     */
    private void loadArticles()
    {
        // Requests one page for the current label and pageNow; the callbacks below check the
        // result code, unwrap the data and then update the list.
        subscriptions.a(dataProvider.articles().list(label, pageNow)
                    .a(schedulerProvider.io())
                    .b(new e<Result<PageData<Article>>, Boolean>()
                    {
                        @Override
                        public Boolean call(Result<PageData<Article>> pageDataResult)
                        {
                            // Cleared here as well as in onError, so a failed result code still
                            // lets another load-more start.
                            isLoading = false;
                            // A nonzero code on the first page shows the list error state; on
                            // later pages only the footer shows failure and the loaded rows stay.
                            if (pageDataResult.getCode() != 0)
                            {
                                if (pageNow <= 1)
                                    view.hideLoading(ArticleDetailsContract.MainPage.ErrorFromList);
                                else
                                    view.showFailFoot();
                            }
                            // True only for code 0.
                            return pageDataResult.getCode() == 0;
                        }
                    })
                    .d(new e<Result<PageData<Article>>, CommonData<PageData<Article>>>()
                    {
                        @Override
                        public CommonData<PageData<Article>> call(Result<PageData<Article>> resultModelResult)
                        {
                            return resultModelResult.getData();
                        }
                    })
                    .b(new f_2<CommonData<PageData<Article>>>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // The title switches to the label only when the request ends, whether
                            // it succeeded or failed.
                            if (label != null)
                                view.setViewTitle(label);
                        }
                        
                        @Override
                        public void onError(Throwable e)
                        {
                            isLoading = false;
                            if (label != null)
                                view.setViewTitle(label);
                            view.hideLoading(ArticleDetailsContract.MainPage.ErrorFromList);
                            if (context != null)
                                ErrorHandler.handleError(context, e);
                            view.showBugToast();
                        }
                        
                        @Override
                        public void onNext(CommonData<PageData<Article>> pageDataResult)
                        {
                            // Only a response code of 200 changes the rows or the paging state.
                            if (pageDataResult.getRespCode() == 200)
                            {
                                PageData<Article> data = pageDataResult.getData();
                                // The first page replaces the rows; later pages are appended.
                                if (pageNow <= 1)
                                    view.clearAdapterData();
                                // The next page is one past the page the server reports: page 2 of
                                // 5 gives pageNow 3 and pageTotal 5; after page 5 pageNow is 6, so
                                // the no-more footer shows and loadMoreList stops.
                                pageNow = data.getPage() + 1;
                                pageTotal = data.getTotalPage();
                                view.updateAdapterData(data.getList());
                                if (pageNow > pageTotal) view.showNoMoreFoot();
                                else view.hideAllFoot();
                                view.hideLoading(ArticleDetailsContract.MainPage.List);
                            }
                        }
                    }));
    }
    
    /**
     * Receives QQ share outcomes from both the share call and onActivityResult: completion records
     * a share credit for the cleaned URL with the channel "qq", an error shows a failure toast,
     * and cancel does nothing.
     */
    private class MyIUiListener implements com.tencent.tauth.b_2
    {
        
        @Override
        public void onComplete(Object response)
        {
            CreditEvent.share(view.getActivity(), removeContentOnly(article.getArticleUrl()), "qq");
        }
        
        @Override
        public void onError(d e)
        {
            view.showToast(context.getString(R.string.share_fail));
        }
        
        @Override
        public void onCancel()
        {
        
        }
    }
    
    /**
     * 去掉url后的 ?contentOnly=1 或 &contentOnly=1
     *
     * @param url 传入的字符串
     *
     * @return 去掉后的字符串
     */
    private String removeContentOnly(String url)
    {
        // Removes every occurrence of either form, for example /a?x=1&contentOnly=1 becomes /a?x=1
        // and /a?contentOnly=1 becomes /a.
        return url.replace("?contentOnly=1", "").replace("&contentOnly=1", "");
    }
}
