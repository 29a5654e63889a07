/*
 * Lets the signed-in user link WeChat, Weibo and Taobao accounts to their profile and open the
 * password change screen. A click on a provider row starts that provider's SDK sign-in. Weibo and
 * Taobao results come back through onActivityResult, which uses currentThirdPartBind to decide
 * which SDK receives them. A successful sign-in becomes a ThirdUser that bindThirdPart posts to
 * the server. On a 200 reply the matching flag is set on loginedUser, the user is saved locally
 * and reloadBindState redraws each row as bound or unbound.
 */
package com.yn.oblerex.activity.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.setting.RevisePwdActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.app.BaseApplication;
import com.yn.oblerex.data.bean.ThirdUser;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.RequestErrorHandler;
import com.yn.oblerex.thirdpart.AccessTokenKeeper;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 账号安全：绑定第三方账号、修改密码
 */
public class AccountSafeActivity extends OldBaseActivity implements View.OnClickListener {

    /**
     * Created anew for each Weibo attempt in weiboOauth; onActivityResult hands the returned
     * intent to it so the SDK can finish authorizing.
     */
    private SsoHandler mSsoHandler;
    //权限认证微博
    private AuthInfo mAuthInfo;

    /**
     * Taken from BaseApplication and null-checked before each use in wechatOauth.
     */
    private IWXAPI iwxapi;

    /**
     * Provider rows act as buttons; reloadBindState disables a row once its provider is bound, so
     * no second bind can be started from it.
     */
    private LinearLayout llWechat, llWeibo, llTaobao;
    private TextView tvWechat, tvWeibo, tvTaobao;

    private LoadingDialog loadingDialog;
    /**
     * Values stored in currentThirdPartBind; its initial 0 matches neither case, so
     * onActivityResult forwards nothing until a Weibo or Taobao flow has begun.
     */
    private final int BIND_TB = 1;
    private final int BIND_WB = 2;
    private int currentThirdPartBind = 0;

    /**
     * Compared with getWXAppSupportAPI(); below it the WeChat request is not sent and a version
     * warning is shown instead.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

    @Override
    public int bindLayout() {
        return R.layout.activity_account_safe;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
        // Builds the loading dialog, the Weibo AuthInfo with its app key and redirect URL, and
        // fetches the WeChat API handle.
        setActionbarTitle(getResources().getString(R.string.account_safe));

        loadingDialog = new LoadingDialog();

        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");

        iwxapi = BaseApplication.getWxApi();
    }

    @Override
    public void initView() {
        setBackArrowVisible();
        llWechat = (LinearLayout) findViewById(R.id.ll_bind_wechat);
        llWeibo = (LinearLayout) findViewById(R.id.ll_bind_weibo);
        llTaobao = (LinearLayout) findViewById(R.id.ll_bind_taobao);

        tvWechat = (TextView) findViewById(R.id.tv_bind_wechat);
        tvWeibo = (TextView) findViewById(R.id.tv_bind_weibo);
        tvTaobao = (TextView) findViewById(R.id.tv_bind_taobao);

        LinearLayout llRevisePwd = (LinearLayout) findViewById(R.id.ll_revise_pwd);
        // The phone row keeps its layout text when there is no logged-in user or no cellphone;
        // otherwise the number is shown masked by StringUtils.
        TextView tvPhone = (TextView) findViewById(R.id.tv_bind_phone);

        if(loginedUser != null && loginedUser.getCellphone() != null){
            tvPhone.setText(StringUtils.maskPhoneNumber(loginedUser.getCellphone()));
        }

        llWechat.setOnClickListener(this);
        llWeibo.setOnClickListener(this);
        llTaobao.setOnClickListener(this);
        llRevisePwd.setOnClickListener(this);
    }

    /**
     * Any flag above 0 counts as bound. For example, is_bind_weibo = 1 disables the Weibo row and
     * shows already_bind, while 0 enables it and shows to_bind. Runs from resume and after every
     * successful bind.
     */
    private void reloadBindState(){
        boolean isBindWechat = loginedUser.getIs_bind_wechat() > 0;
        boolean isBindWeibo = loginedUser.getIs_bind_weibo() > 0;
        boolean isBindTaobao = loginedUser.getIs_bind_taobao() > 0;

        llWeibo.setEnabled(!isBindWeibo);
        String weiboBindText = isBindWeibo ? getResources().getString(R.string.already_bind) : getResources().getString(R.string.to_bind);
        tvWeibo.setText(weiboBindText);


        llWechat.setEnabled(!isBindWechat);
        String wechatBindText = isBindWechat ? getResources().getString(R.string.already_bind) : getResources().getString(R.string.to_bind);
        tvWechat.setText(wechatBindText);


        llTaobao.setEnabled(!isBindTaobao);
        String taobaoBindText = isBindTaobao ? getResources().getString(R.string.already_bind) : getResources().getString(R.string.to_bind);
        tvTaobao.setText(taobaoBindText);
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the result to the SDK of the last flow started. currentThirdPartBind is not reset
        // here, so it keeps its value until another provider is chosen.
        switch (currentThirdPartBind){
            case BIND_TB:
                CallbackContext.onActivityResult(requestCode, resultCode, data);
                break;
            case BIND_WB:
                if (mSsoHandler != null) {
                    mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void resume() {
        // Redraws on every resume so the rows match loginedUser when the user returns from a
        // sign-in screen.
        reloadBindState();
    }

    @Override
    public void destroy() {

    }

    private void wechatOauth(){
        if(iwxapi != null){
            // If the API handle is null, nothing is sent, but the analytics event below is still
            // logged.
            int wxSdkVersion = iwxapi.getWXAppSupportAPI();
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                // Sets the WeChat auth scope and tags the request with fixed state and transaction
                // strings.
                req.scope = "snsapi_userinfo";
                req.state = "oblerex_wechat_sdk";
                req.transaction = "bind";

                if(iwxapi != null) {
                    iwxapi.sendReq(req);
                }
            } else {
                // Fetches the API handle again before warning that the installed WeChat is too
                // old.
                iwxapi = BaseApplication.getWxApi();
                showToast(getResources().getString(R.string.wechat_version_old));
            }
        }

        // Logged on every WeChat row click, whatever the outcome above.
        MobclickAgent.onEvent(getContext(), "Wechat_Login");
    }

    private void weiboOauth(){
        // Set before authorize so the result reaching onActivityResult is routed to this
        // SsoHandler.
        currentThirdPartBind = BIND_WB;
        mSsoHandler = new SsoHandler(AccountSafeActivity.this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    private void taobaoOauth(){
        // Set before showLogin so onActivityResult forwards the result to CallbackContext.
        currentThirdPartBind = BIND_TB;
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(this, new MyTBLoginCallback(this));
    }

    /**
     * Static and holding the activity weakly, so a pending login does not keep the activity alive;
     * once it has been collected, both callbacks do nothing.
     */
    private static class MyTBLoginCallback implements AlibcLoginCallback {

        private WeakReference<AccountSafeActivity> weakRefLogin;

        private MyTBLoginCallback(AccountSafeActivity activity) {
            super();
            weakRefLogin = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess() {
            if(weakRefLogin.get() != null){
                weakRefLogin.get().onTBOauthCallbackSuccess();
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if(weakRefLogin.get() != null){
                weakRefLogin.get().showToast(weakRefLogin.get().getResources().getString(R.string.authorize_fail));
            }
        }
    }

    private void onTBOauthCallbackSuccess(){
        // Reads the session the Taobao SDK stored after login. openId becomes type_uid, nick
        // becomes uname and openSid becomes the access token; type 3 matches the Taobao case in
        // bindThirdPart.
        Session session = AlibcLogin.getInstance().getSession();

        ThirdUser user = new ThirdUser(session.openId, 3,
                session.nick, session.avatarUrl, session.openSid, DeviceUtils.getDeviceToken(getContext()));

        bindThirdPart(user);
    }

    // for weibo
    private class AuthListener implements WeiboAuthListener {
        /**
         * Non-static so it can call bindThirdPart and showToast on the enclosing activity.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // With an invalid session, nothing is saved, nothing is sent and no message is shown.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(AccountSafeActivity.this, mAccessToken);

                // Type 2 is Weibo. The phone number from the token fills uname and the avatar is
                // empty.
                ThirdUser user = new ThirdUser(mAccessToken.getUid(), 2,
                        mAccessToken.getPhoneNum(), "", mAccessToken.getToken(), DeviceUtils.getDeviceToken(AccountSafeActivity.this));

                bindThirdPart(user);
            }
        }

        @Override
        public void onCancel() {
            showToast(getResources().getString(R.string.authorize_dismiss));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Shows the SDK's own exception message to the user and prints the stack trace.
            showToast("Auth exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog, then sends the bind request as form fields. Only the avatar is
     * URL-encoded, and a null avatar is sent as "avatar=". The UTF-8 charset always exists in
     * Java, so the catch below does not fire in practice.
     */
    private void bindThirdPart(final ThirdUser thirdUser){
        try {
            loadingDialog.show(getContext());

            MyNetReq netReq = new MyNetReq();
            // Results are observed on the main thread so the dialog, toasts and views can be
            // touched. RequestErrorHandler sees each response before this subscriber's onNext
            // does.
            Subscription subscription = netReq.request(false, AppConfig.apiLegacyUrl + "bind/oauth2", new String[]
                    {"type_uid=" + thirdUser.getType_uid(), "type=" + thirdUser.getType(),
                            "uname=" + thirdUser.getUname(),
                            "avatar=" + URLEncoder.encode(thirdUser.getAvatar() == null ? "" : thirdUser.getAvatar(), "UTF-8"),
                            "access_token=" + thirdUser.getAccess_token(), "device_token=" + thirdUser.getDevice_token()})
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new RequestErrorHandler(this, loadingDialog))
                    .subscribe(new Subscriber<MyNetReq.Response>() {
                        @Override
                        public void onCompleted() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or stream errors close the dialog and report a failed bind;
                            // the bound flags stay unchanged.
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.bind_fail));
                        }

                        @Override
                        public void onNext(MyNetReq.Response response) {
                            if(thirdUser.getAvatar() == null){
                                thirdUser.setAvatar("");
                            }

                            try {
                                // response.result must be JSON with an integer "code". A code of
                                // 200 marks success, any other code shows bind_fail, and a parse
                                // failure shows app_bug and is reported.
                                JSONObject rootJson = new JSONObject(response.result);
                                int rtnCode = rootJson.getInt("code");

                                if(rtnCode == 200){
                                    // refresh UI
                                    switch (thirdUser.getType()){
                                        case 1:
                                            loginedUser.setIs_bind_wechat(1);
                                            break;
                                        case 2:
                                            loginedUser.setIs_bind_weibo(1);
                                            break;
                                        case 3:
                                            loginedUser.setIs_bind_taobao(1);
                                            break;
                                        default:
                                            break;
                                    }

                                    // Persists the updated flag first so the bound state survives
                                    // restarts, then redraws the rows from loginedUser.
                                    localDbProvider.saveUser(loginedUser);

                                    reloadBindState();
                                    showToast(getResources().getString(R.string.bind_success));
                                } else {
                                    showToast(getResources().getString(R.string.bind_fail));
                                }
                            } catch (Exception e) {
                                showToast(getResources().getString(R.string.app_bug));
                                AppUtils.reportException(getContext(), e);
                            }
                        }
                    });
            // Added to the activity's subscriptions so the request stays tied to the activity's
            // tracked subscriptions.
            subscriptions.add(subscription);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes row clicks by view id. A bound provider's row is disabled, so a click on it does
        // not reach this method.
        switch (v.getId()){
            case R.id.ll_revise_pwd:
                startActivity(new Intent(getContext(), RevisePwdActivity.class));
                break;
            case R.id.ll_bind_wechat:
                wechatOauth();
                break;
            case R.id.ll_bind_weibo:
                weiboOauth();
                break;
            case R.id.ll_bind_taobao:
                taobaoOauth();
                break;
            default:
                break;
        }
    }
}
