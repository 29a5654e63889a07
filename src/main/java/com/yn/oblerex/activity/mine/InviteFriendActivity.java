/*
 * Shows the user's invite stats and shares a personal invite link to WeChat chat or Moments,
 * Weibo, QQ, or the clipboard. getShareToken asks the server for the share token and builds
 * longUrl, and every share path uses that field. A click that arrives while longUrl is still null
 * fetches the token again and is otherwise ignored. currentShare remembers the last target so that
 * onActivityResult hands the result to the QQ SDK only after a QQ share.
 */
package com.yn.oblerex.activity.mine;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.ShareToken;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.net.OldCreditEvent;
import com.yn.oblerex.thirdpart.WeiboConstants;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends OldBaseActivity implements View.OnClickListener {

	/**
	 * Stays null until getShareToken succeeds; after that it is the base invite URL with "?token="
	 * and the user's token appended.
	 */
	private String longUrl;
	private TextView tvInvite;
	private LoadingDialog loadingDialog;

	@Override
	public int bindLayout() {
		// Picks the layout variant by whether the device shows an on-screen navigation bar.
		if (checkDeviceHasNavigationBar()) {
			return R.layout.activity_invite_friend;
		} else {
			return R.layout.activity_invite_friend_without_nav;
		}
	}

	@Override
	public View bindView() {
		return null;
	}

	/**
	 * 检查是否有有虚拟按键
	 */
	@SuppressLint("NewApi")
	public boolean checkDeviceHasNavigationBar() {
		boolean hasNavigationBar = false;
		Resources rs = getContext().getResources();
		// Begins with the framework's config_showNavigationBar flag; if that resource is missing,
		// the id is 0 and the default of false stands.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			// Reads the emulator property through reflection: "1" means hardware keys, so there is
			// no bar, and "0" forces a bar. Any other value, or a reflection failure, keeps the
			// resource-based answer.
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNavigationBar;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void doBusiness(Context mContext) {
		// The Weibo API is kept in a static field, so it is created and registered once per
		// process and onShareWeibo depends on that having happened.
		if (WeiboConstants.mWeiboShareAPI == null) {
			// 创建微博 SDK 接口实例
			WeiboConstants.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getApplicationContext(), "YOUR_WEIBO_APP_KEY");
			// 注册第三方应用到微博客户端中
			WeiboConstants.mWeiboShareAPI.registerApp();
		}
		getShareToken();
	}

	@Override
	public void initParams(Bundle parms) {
		setActionbarTitle("邀请好友");
	}

	/**
	 * Only SHARE_QQ is tested, in onActivityResult; both WeChat methods set SHARE_WECHAT.
	 */
	private int currentShare = 0;
	private final int SHARE_WEIBO = 11;
	private final int SHARE_WECHAT = 12;
	private final int SHARE_QQ = 13;

	@Override
	public void initView() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.mipmap.md_nav_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tvInvite = (TextView) findViewById(R.id.tv_invite);
		TextView btnShareWechat = (TextView) findViewById(R.id.btn_share_wechat);
		TextView btnShareWechatMoment = (TextView) findViewById(R.id.btn_share_wechatmoment);
		TextView btnShareWeibo = (TextView) findViewById(R.id.btn_share_weibo);
		TextView btnShareQQ = (TextView) findViewById(R.id.btn_share_qq);
		TextView btnShareLink = (TextView) findViewById(R.id.btn_share_link);
		btnShareWechat.setOnClickListener(this);
		btnShareWechatMoment.setOnClickListener(this);
		btnShareWeibo.setOnClickListener(this);
		btnShareQQ.setOnClickListener(this);
		btnShareLink.setOnClickListener(this);
		// getShareToken shows this dialog, so it must exist before doBusiness or a click calls
		// getShareToken.
		loadingDialog = new LoadingDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The QQ SDK delivers its share result through the activity result, so it is forwarded
		// with a fresh listener, but only when the last share was to QQ.
		if (currentShare == SHARE_QQ)
			Tencent.onActivityResultData(requestCode, resultCode, data, new MyIUiListener());
	}

	@Override
	public void onClick(View v) {
		// Without a token no share can be built, so the click triggers a new fetch and has no
		// other effect; the user has to click again once it arrives.
		if (longUrl == null) {
			getShareToken();
			return;
		}
		switch (v.getId()) {
			case R.id.btn_share_wechat:
				onShareWechat();
				break;
			case R.id.btn_share_wechatmoment:
				onShareWechatMoment();
				break;
			case R.id.btn_share_weibo:
				onShareWeibo();
				break;
			case R.id.btn_share_qq:
				onShareQQ();
				break;
			case R.id.btn_share_link:
				onShareLink();
				break;
		}
	}

	public void onShareLink() {
		MyHttpReq req = new MyHttpReq(getContext(), true) {
			@Override
			public void handleResultOnUiThread(String jsonResponse, int errno) {
				// A non-zero errno indexes the request_error string array for the toast, and
				// parsing still goes on after it.
				if (errno != 0) {
					showToast(getResources().getStringArray(R.array.request_error)[errno]);
				}
				// Copies the first shortened URL from the Weibo response; if the response can't be
				// parsed, the catch copies the long URL instead.
				try {
					JSONObject jo = new JSONObject(jsonResponse);
					JSONArray urls = jo.getJSONArray("urls");
					if (urls != null && urls.length() > 0) {
						String shortUrl = urls.getJSONObject(0).getString("url_short");
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("购买链接", shortUrl);
						cm.setPrimaryClip(mClipData);
					}
				} catch (Exception e) {
					//兼容低版本
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					// The legacy text clipboard API is used here; this fallback runs for any
					// exception in the block above.
					clipboard.setText(longUrl);
					e.printStackTrace();
				}
				showToast(getResources().getString(R.string.have_copy));

			}
		};
		// Calls Weibo's short_url/shorten endpoint with the app key as source and the invite link
		// as url_long.
		req.request(new String[]{AppConfig.host("https://api.weibo.com/") + "2/short_url/shorten.json",
				"source=YOUR_WEIBO_APP_KEY", "url_long=" + longUrl});
	}

	public void onShareQQ() {
		// Marking QQ here is what lets onActivityResult route the SDK's reply to MyIUiListener.
		currentShare = SHARE_QQ;
		Tencent mTencent = BaseApplication.getTencentAuth();
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "送你50有领帅币，一起撩妹一起帅");
		params.putString("summary", "男人变帅的神器-有领，懒有懒的帅法");
		params.putString("targetUrl", longUrl);
		params.putString("appName", "有领");
		if (mTencent != null) {
			mTencent.shareToQQ(this, params, new MyIUiListener());

		}
	}

	/**
	 * On success it records a share credit event for longUrl on the "qq" channel; errors only show
	 * a toast, and a cancel does nothing.
	 */
	private class MyIUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			//分享成功
			OldCreditEvent.share(getContext(), longUrl, "qq");
		}

		@Override
		public void onError(UiError e) {
			showToast(getResources().getString(R.string.share_fail));
		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * 微信分享
	 */
	public void onShareWechat() {
		currentShare = SHARE_WECHAT;
		IWXAPI mWxApi = BaseApplication.getWxApi();
		//初始化一个WXWebpageObject对象
		WXWebpageObject textObj = new WXWebpageObject();
		textObj.webpageUrl = longUrl;

		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.title = "送你50有领帅币，一起撩妹一起帅";
		msg.description = "男人变帅的神器-有领，懒有懒的帅法";

		// The launcher icon is JPEG-encoded at quality 100 to give the message its thumbnail
		// bytes.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		msg.thumbData = baos.toByteArray();


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction string ties the request to the URL shared; if the WeChat API is null,
		// nothing is sent.
		req.transaction = "shareWechat" + longUrl;
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		if (mWxApi != null) {
			mWxApi.sendReq(req);
		}
	}

	/**
	 * 微信朋友圈分享
	 */
	public void onShareWechatMoment() {
		// Same message as onShareWechat, but sent to the Moments timeline scene with its own
		// transaction prefix.
		currentShare = SHARE_WECHAT;
		IWXAPI mWxApi = BaseApplication.getWxApi();
		// 初始化一个 WXWebpageObject 对象，填写 url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = longUrl;

		//用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "送你50有领帅币，一起撩妹一起帅";
		msg.description = "男人变帅的神器-有领，懒有懒的帅法";

		// 用应用图标作为缩略图
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_rectangle);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		msg.thumbData = baos.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "shareWechatMoment" + longUrl;
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		if (mWxApi != null) {
			mWxApi.sendReq(req);
		}
	}

	/**
	 * 微博分享
	 */
	public void onShareWeibo() {
		// The link goes into plain text, and the send uses the static Weibo API created in
		// doBusiness.
		currentShare = SHARE_WEIBO;
		TextObject textObject = new TextObject();
		textObject.text = "送你50有领帅币，一起撩妹一起帅。领取地址：" + longUrl;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = longUrl;
		request.multiMessage = weiboMessage;
		WeiboConstants.mWeiboShareAPI.sendRequest(this, request);
		// The Umeng social event is sent right after the request is handed to Weibo, whatever the
		// share's outcome; it carries the local token as the user id, or "no login".
		String user_id = "no login";
		if (AppUtils.isLoggedIn(pref)) {
			user_id = AppUtils.getLocalToken(pref);
		}
		//umeng 社会化分享统计代码
		UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, user_id);
		MobclickAgent.onSocialEvent(getContext(), umdata);
	}

	private void getShareToken() {
		loadingDialog.show(getContext());
		MyHttpReq req = new MyHttpReq(getContext(), true) {
			@Override
			public void handleResultOnUiThread(String jsonResponse, int errno) {
				//分享令牌 当前邀请人数 总共获得的帅币
				loadingDialog.dismiss();
				// The dialog is dismissed before anything else, so it closes on error, on a parse
				// failure and on success alike.
				if (errno != 0) {
					showToast(getResources().getStringArray(R.array.request_error)[errno]);
					return;
				}
				CommonData<ShareToken> result;
				try {
					// A parse failure or missing data returns silently and leaves longUrl null, so
					// the next click fetches again.
					result = new Gson().fromJson(jsonResponse,
							new TypeToken<CommonData<ShareToken>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (result == null || result.getData() == null) {
					return;
				}

				int shared = result.getData().getShared();
				// Each invite counts as 50 coins: shared = 3 shows 3 invites and 150 coins.
				tvInvite.setText("已成功邀请" + shared + "人，累计获得" + (shared * 50) + "帅币");
				longUrl = result.getData().getUrl() + "?token=" + result.getData().getToken();
			}
		};
		req.request(new String[]{AppConfig.apiBaseUrl + "user/share/token"});
	}
}
