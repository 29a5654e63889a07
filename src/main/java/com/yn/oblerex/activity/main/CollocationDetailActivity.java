/*
 * Shows one outfit page in a WebView and lets the user collect it, buy its single items or share
 * it. onCreate builds the page address from the launching extras. doBusiness loads that address,
 * takes the collocation id from it and asks the server for the outfit's details. That reply fills
 * productItems and collocation and sets up the collect button. The bottom buy sheet, the
 * scroll-driven drop-down list and the share handlers all read that shared state afterwards, so
 * they depend on the details reply having arrived first.
 */
package com.yn.oblerex.activity.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.webview.utils.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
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
import com.yn.oblerex.adapter.ProductItemAdapter;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.BaseWebViewActivity;
import com.yn.oblerex.core.BusProvider;
import com.yn.oblerex.core.Constants;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.core.Share;
import com.yn.oblerex.entity.Collocation;
import com.yn.oblerex.entity.CollocationDetails;
import com.yn.oblerex.entity.CommonResponse;
import com.yn.oblerex.entity.Item;
import com.yn.oblerex.entity.ProductItem;
import com.yn.oblerex.event.UserFavorEvent;
import com.yn.oblerex.net.OkHttpRequest;
import com.yn.oblerex.utils.StringUtils;
import com.yn.oblerex.widget.MyWebView;
import com.yn.oblerex.widget.RecomWebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so that replies from the Weibo share SDK are delivered to
 * onResponse in this activity.
 */
public class CollocationDetailActivity extends BaseWebViewActivity implements IWeiboHandler.Response{
    private Button btnBuy;
    private ImageButton btnCollect;
    private ImageButton btnShare;
    private PopupWindow popupWindow;
    private FrameLayout flLoading;
    /**
     * Selects how onCreate builds url. It defaults to "recom" when the extra is absent.
     */
    private String from = "recom";
    /**
     * Page address loaded into the WebView. It is also the source of collectionId, the shared link
     * and the clipboard text.
     */
    private String url = "";
    private String collectionId = "";
    private String title = "";
    private Collocation collocation;
    /**
     * Filled only by the details reply in getCollectStatus. Both item grids use this same list as
     * their adapter data, and the grid click position indexes straight into it.
     */
    private List<ProductItem> productItems = new ArrayList<>();
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Holds the last share channel chosen. onActivityResult acts only when it equals SHARE_QQ.
     */
    private int currentShare = 0;
    private final int SHARE_WEIBO = 11;
    private final int SHARE_WECHAT = 12;
    private final int SHARE_QQ = 13;
    /**
     * Built on first use by showItemWhenBrowse and reused after that. The scroll listener, buy and
     * destroy test it for null before touching it.
     */
    private PopupWindow popupWindowDropDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The address and title are set before super.onCreate runs, so they are already in place
        // during the base creation. For example, from "recom" with url extra "a/b" gives BASE_URL
        // + "a/b", while "single" uses the extra unchanged. Any other value leaves url as "".
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        from = b.getString("from", "recom");
        if (TextUtils.equals(from, "recom")) {
            url = Constants.BASE_URL + b.getString("url");
            setActionbarTitle("搭配详情");
        } else if (TextUtils.equals(from, "single")) {
            url = b.getString("url");
            setActionbarTitle("精选单品");
        }
        setUrl(url);
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getContext(), "ColDetailPage_Enter");
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_recom_detail;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The steps run in a fixed order: collectionId must be derived from url before
        // getCollectStatus sends it as the request parameter.
        Log.d(TAG, "url:" + url);
        webView.loadUrl(url);
        collectionId = StringUtils.getCollectionId(url);
        Log.d(TAG, "collectionId:"+ collectionId);
        getCollectStatus();
        // The Weibo API is created and registered before handleWeiboResponse is handed the
        // launching intent, so a share reply carried by that intent reaches onResponse.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void initView() {
        super.initView();
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        // The client is given the loading frame and the error layout, so it can switch between
        // them as the page loads or fails.
        webView.setWebViewClient(new RecomWebViewClient(getContext(),flLoading, ll_weberror));
        webView.setWebChromeClient(new WebChromeClient());
        if (webView instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) webView;
            myWebView.getSettings().setJavaScriptEnabled(false);
            // t is the new scroll offset and oldt the previous one. Scrolling down hides a showing
            // drop-down. Scrolling up past 1500 shows it if it is hidden. Scrolling up at 1500 or
            // less hides it. For example, t=2000 with oldt=2100 shows the list, and t=1200 with
            // oldt=1300 dismisses it.
            myWebView.setOnMyScrollChangeListener(new MyWebView.OnMyScrollChangeListener() {
                @Override
                public void onScrollChanged(int t, int oldt, int growing) {
                    if (t > oldt && popupWindowDropDown != null && popupWindowDropDown.isShowing()) {
                        popupWindowDropDown.dismiss();
                    } else if (t > 1500 && t < oldt && (popupWindowDropDown == null || !popupWindowDropDown.isShowing())) {
                        showItemWhenBrowse();
                    } else if (t <= 1500 && t < oldt && popupWindowDropDown != null && popupWindowDropDown.isShowing()) {
                        popupWindowDropDown.dismiss();
                    }
                }
            });
        }

        // The collect button gets no click listener here. The details reply in getCollectStatus
        // attaches one once the current state is known.
        btnCollect = (ImageButton) findViewById(R.id.btn_collect);
        btnShare = (ImageButton) findViewById(R.id.btn_share);
        btnBuy = (Button) findViewById(R.id.btn_buy);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    //查询收藏状态
    private void getCollectStatus(){
        // Posts collocation_id to User/collocationDetail. A nonzero errorCode is used as an index
        // into the requestError string array to pick the toast text. Any exception while parsing
        // or filling the views shows the generic system error instead.
        new OkHttpRequest(){
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Log.v(TAG,result);
                        Gson gson = new Gson();
                        // Gson needs the TypeToken subclass to keep the generic type
                        // CommonResponse<CollocationDetails>. Without it the data field would not
                        // be built as CollocationDetails.
                        CommonResponse<CollocationDetails> detailsCommonResponse = gson.fromJson(result,new TypeToken<CommonResponse<CollocationDetails>>(){}.getType());
                        collocation = detailsCommonResponse.getData();
                        List<Item> lstItem = detailsCommonResponse.getData().items;
                        for(int i = 0; i < lstItem.size(); i++) {
                            ProductItem item = new ProductItem();
                            item.setImg(lstItem.get(i).item_pic);
                            item.setPrice(lstItem.get(i).item_price);
                            item.setTitle(lstItem.get(i).item_name);
                            // Item links that do not start with "http" are treated as relative.
                            // For example, "goods/7" becomes IMG_URL + "goods/7".
                            if (lstItem.get(i).item_url.startsWith("http")) {
                                item.setUrl(lstItem.get(i).item_url);
                            } else {
                                item.setUrl(Constants.IMG_URL + lstItem.get(i).item_url);
                            }
                            productItems.add(item);
                        }
                        // Only is_collected == 1 counts as collected: it shows the filled star and
                        // binds a click that removes the outfit. Any other value shows the empty
                        // star and binds a click that adds it.
                        if (detailsCommonResponse.getData().is_collected == 1) {
                            btnCollect.setImageResource(R.mipmap.ic_star_p);
                            btnCollect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    collect("remove", true);
                                }
                            });
                        } else {
                            btnCollect.setImageResource(R.mipmap.ic_star_n);
                            btnCollect.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    collect("add", true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        showToast(getContext().getResources().getString(R.string.systemError));
                    }
                }
            }
        }.execute(Constants.API_URL + "User/collocationDetail",
                "collocation_id=" + collectionId);
    }
    //收藏方法
	private void collect(final String status , final boolean showToast) {
		// Maps "add" to collectCollocation and "remove" to unCollectCollocation. Any other status
		// leaves action empty, so no request is sent at all.
		String action = "";
		if (TextUtils.equals(status, "add")) {
			action = "collectCollocation";
		} else if (TextUtils.equals(status, "remove")) {
			action = "unCollectCollocation";
		}
		if (!action.isEmpty()) {
            if (TextUtils.equals(status, "add")) {
                MobclickAgent.onEvent(getContext(), "ColDetailPage_Collection");
            }
			new OkHttpRequest() {
				@Override
				public void handleResult(String result, int errorCode) {
					if (errorCode != 0) {
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
					} else {
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							String msg = json.getString("message");
							// Success needs both code 200 and the exact message "Success". Any
							// other reply leaves the icon, listener and cached list untouched and
							// shows no toast.
							if (code == 200 && TextUtils.equals(msg, "Success")) {
								if (TextUtils.equals(status, "add")) {
									btnCollect.setImageResource(R.mipmap.ic_star_p);
								} else {
									btnCollect.setImageResource(R.mipmap.ic_star_n);
								}
								// The listener is rebound to the opposite action, so each
								// successful reply flips what the next tap does. After "add" the
								// next tap sends "remove", and the other way round.
								btnCollect.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										collect((TextUtils.equals(status, "add")) ?
                                                "remove" : "add", true);
									}
								});
                                // Keeps the app-wide list of collected outfits in step with the
                                // server when that list exists. An add goes to the front only if
                                // the list does not already contain it. Both contains and remove
                                // rely on Collocation's equality.
                                if (OblerexApplication.lstCollectedCollocation != null) {
                                    if (TextUtils.equals(status, "add")) {
                                        if (!OblerexApplication.lstCollectedCollocation
                                                .contains(collocation)) {
                                            OblerexApplication.lstCollectedCollocation.add(0, collocation);
                                        }
                                    } else {
                                        OblerexApplication.lstCollectedCollocation.remove(collocation);
                                    }
                                }
								if (showToast) {
                                    showToast(TextUtils.equals(status, "add")
                                            ? "收藏成功" : "取消收藏成功");
                                }
                                // Posts a changed UserFavorEvent on the shared bus, so that its
                                // subscribers learn the favourites changed.
                                UserFavorEvent userFavorEvent = new UserFavorEvent();
                                userFavorEvent.setChanged(true);
                                BusProvider.getInstance().post(userFavorEvent);
							}
						} catch (Exception e) {
							// A parse failure shows the system error only when the caller asked
							// for toasts. No state is changed in that case.
							if (showToast) {
                                showToast(getContext().getResources().getString(R.string.systemError));
							}
						}
					}
				}
			}.execute(Constants.API_URL + "User/" + action, "collocation_id=" + collectionId);
		}

    }
    //分享方法
    private void share() {
        // Share shows the channel picker anchored to the root layout. The channel the user taps
        // calls back into OnMyShareListener.
        Share share = new Share(getContext(), new OnMyShareListener());
        share.showShare(findViewById(R.id.rl_root));
        MobclickAgent.onEvent(getContext(), "ColDetailPage_Share");
    }
    //进行购买
    private void buy() {
        // Closes the scroll drop-down first, so the two item lists are never shown together.
        if(popupWindowDropDown != null && popupWindowDropDown.isShowing()){
            popupWindowDropDown.dismiss();
        }
        View actionView = getLayoutInflater().inflate(R.layout.layout_popupitems, null);
        if(actionView == null){
            return;
        }
        // A new sheet and a new adapter over productItems are built on every call. The list
        // therefore shows whatever the details reply has added by then.
        popupWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity window to alpha 0.7 while the sheet is up. The dismiss listener puts
        // alpha back to 1.0 on the same params object.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha=0.7f;
        getWindow().setAttributes(params);

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha=1.0f;
                getWindow().setAttributes(params);
            }
        });

        TextView tvClose = (TextView) actionView.findViewById(R.id.tv_close);
        GridView gridItems = (GridView) actionView.findViewById(R.id.gdv_items);
        ProductItemAdapter productItemAdapter = new ProductItemAdapter(getContext(), productItems);
        gridItems.setAdapter(productItemAdapter);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        }

        // A tap opens the tapped item's link through urlJump and logs the single-item buy event.
        gridItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductItem productItem = productItems.get(position);
                urlJump(CollocationDetailActivity.this, productItem.getUrl());
                MobclickAgent.onEvent(getContext(), "ColDetailPage_Buy_Single");
            }
        });

        // The close label dismisses the sheet, and that also runs the dismiss listener that
        // restores the window alpha.
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        MobclickAgent.onEvent(getContext(), "ColDetailPage_Buy");
    }

    // 浏览时在标题栏下方显示单品列表
    private void showItemWhenBrowse(){
        // The drop-down view, adapter and popup are built only once. Later calls skip straight to
        // showing it again.
        if(popupWindowDropDown == null){
            View itemView = getLayoutInflater().inflate(R.layout.layout_dropdown_items, null);
            if(itemView == null){
                return;
            }

            GridView gridItems = (GridView) itemView.findViewById(R.id.gdv_items);
            ProductItemAdapter productItemAdapter = new ProductItemAdapter(CollocationDetailActivity.this, productItems);
            gridItems.setAdapter(productItemAdapter);

            itemView.setAlpha(0.95f);
            popupWindowDropDown = new PopupWindow(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            gridItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ProductItem productItem = productItems.get(position);
                    urlJump(CollocationDetailActivity.this, productItem.getUrl());
                    MobclickAgent.onEvent(getContext(), "ColDetailPage_Buy_Single");
                }
            });
        }
        // The y offset places the list just under the toolbar. It adds the top of the visible
        // display frame to the toolbar height, for example 60 + 144 gives 204.
        Rect rectOut = new Rect();
        toolbar.getWindowVisibleDisplayFrame(rectOut);
        popupWindowDropDown.showAtLocation(webView, Gravity.TOP, 0, toolbar.getHeight() + rectOut.top);
    }

    @Override
    public void initParms(Bundle parms) {
    }

    @Override
    public void resume() {
        // Registers this activity on the bus each time resume runs. Any exception from registering
        // is ignored.
        try { BusProvider.getInstance().register(this); } catch (Exception e) {}
    }

    @Override
    public void destroy() {
        // A showing drop-down is dismissed before the activity goes away. Its bus registration is
        // then dropped, again ignoring any exception.
        if(popupWindowDropDown != null && popupWindowDropDown.isShowing()){
            popupWindowDropDown.dismiss();
        }
        try { BusProvider.getInstance().unregister(this); } catch (Exception e) {};
    }

    //跳转到指定网页
    public void urlJump(Context context, String url) {
        // The link opens in TaobaoLinkActivity under the "url" extra. If starting the activity
        // throws, an alert says the address cannot be opened.
        try {
            Intent intent = new Intent(getContext(), TaobaoLinkActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(CollocationDetailActivity.this)
                    .setTitle("提示")
                    .setMessage("无法跳转到该网址")
                    .setPositiveButton("我知道了", null)
                    .create();
            dialog.show();
        }
    }

    // 微博分享回调
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Only errCode 0 (success toast) and 2 (failure toast) are handled. A null response or any
        // other code shows nothing.
        if (baseResp!= null) {
            switch (baseResp.errCode) {
                case 0:
                    showToast(getResources().getString(R.string.share_succeed));
                    break;
                case 2:
                    showToast(getResources().getString(R.string.share_fail));
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to the Tencent SDK only when the last share was QQ, so that its
        // outcome reaches MyIUiListener. Results for the other channels are ignored here.
        switch (currentShare) {
            case SHARE_QQ:
                Tencent.onActivityResultData(requestCode, resultCode, data,
                        new MyIUiListener());
                break;
            default:
                break;
        }
    }

    /**
     * Each handler first records its channel in currentShare. The Weibo, WeChat and QQ handlers
     * send the address with "?contentOnly=1" removed, so ".../detail?contentOnly=1" becomes
     * ".../detail". They then log a social event tied to the logged-in user's uid.
     */
    private class OnMyShareListener implements Share.OnShareListener {
        @Override
        public void onShareWeibo() {
            currentShare = SHARE_WEIBO;

            TextObject textObject = new TextObject();
            textObject.text = "有领小U给我推荐了一套搭配，快看看适合我吗-有领，懒有懒的帅法 " + url.replace("?contentOnly=1", "");

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // The request is sent through the API that doBusiness registered. The reply later
            // arrives at onResponse.
            mWeiboShareAPI.sendRequest(CollocationDetailActivity.this, request);
            UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, loginedUser.getUid());
            MobclickAgent.onSocialEvent(getContext(), platform);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Weibo");
        }

        @Override
        public void onShareWechat() {
            currentShare = SHARE_WECHAT;
            // Uses the WeChat API held by the application. This handler sends to a chat session,
            // while onShareWechatMoment sends the same message to the timeline.
            IWXAPI api = BaseApplication.iwxapi;
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url.replace("?contentOnly=1", "");
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = "有领小U给我推荐了一套搭配，快看看适合我吗";
            msg.description = "量身匹配搭配方案--有领，懒有懒的帅法";

            String imgUrl;
            // Reads collocation, so it needs the details reply from getCollectStatus to have
            // arrived.
            if (collocation.collocation_surface.startsWith("http")) {
                imgUrl = collocation.collocation_surface;
            } else {
                imgUrl = Constants.IMG_URL + collocation.collocation_surface;
            }
            // The thumbnail always comes from the bundled launcher image, turned into bytes with
            // bitmapToArray.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);

            msg.thumbData = BitmapUtils.bitmapToArray(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "shareWechat";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, loginedUser.getUid());
            MobclickAgent.onSocialEvent(getContext(), platform);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Wechat");
        }

        @Override
        public void onShareQQ() {
            // Builds the Bundle that shareToQQ expects: the default share type, title, summary,
            // stripped target link, cover image and app name.
            currentShare = SHARE_QQ;
            Tencent mTencent = BaseApplication.tencent;
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, "有领小U给我推荐了一套搭配，快看看适合我吗");
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  "量身匹配搭配方案--有领，懒有懒的帅法");
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  url.replace("?contentOnly=1", ""));
            String imgUrl;
            // The cover image is used as given when it starts with "http" and is prefixed with
            // IMG_URL otherwise. It reads collocation, so it depends on the details reply having
            // arrived.
            if (collocation.collocation_surface.startsWith("http")) {
                imgUrl = collocation.collocation_surface;
            } else {
                imgUrl = Constants.IMG_URL + collocation.collocation_surface;
            }
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "有领");
            // MyIUiListener receives the outcome of this share. onActivityResult also forwards the
            // result data to the Tencent SDK because currentShare is SHARE_QQ.
            mTencent.shareToQQ(CollocationDetailActivity.this, params, new MyIUiListener());
            UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.TENCENT_QQ, loginedUser.getUid());
            MobclickAgent.onSocialEvent(getContext(), platform);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_QQ");
        }

        @Override
        public void onShareWechatMoment() {
            currentShare = SHARE_WECHAT;
            IWXAPI api = BaseApplication.iwxapi;
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url.replace("?contentOnly=1", "");
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = "有领小U给我推荐了一套搭配，快看看适合我吗";
            msg.description = "量身匹配搭配方案--有领，懒有懒的帅法";
            String imgUrl;
            if (collocation.collocation_surface.startsWith("http")) {
                imgUrl = collocation.collocation_surface;
            } else {
                imgUrl = Constants.IMG_URL + collocation.collocation_surface;
            }
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
            msg.thumbData = BitmapUtils.bitmapToArray(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "shareWechatMoment";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
            UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, loginedUser.getUid());
            MobclickAgent.onSocialEvent(getContext(), platform);
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_WechatMoment");
        }

        @Override
        public void onShareLink(){
            // Copies the full url with any "?contentOnly=1" kept, unlike the other channels. If
            // the content ClipboardManager class cannot be loaded, the copy falls back to
            // android.text.ClipboardManager.
            try {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("购买链接",url);
                cmb.setPrimaryClip(textCd);
            } catch (NoClassDefFoundError e) {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(url);
            }
            showToast("已复制");
            MobclickAgent.onEvent(getContext(), "ColDetailPage_Share_Link");
        }
    }

    /**
     * Handles QQ share outcomes. Completion shows the success toast, an error shows the failure
     * toast and a cancel shows nothing.
     */
    private class MyIUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            showToast(getResources().getString(R.string.share_succeed));
        }

        @Override
        public void onError(UiError uiError) {
            showToast(getResources().getString(R.string.share_fail));
        }

        @Override
        public void onCancel() {
        }
    }
}
