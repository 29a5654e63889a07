/*
 * Collects a new user's height, weight, age and skin tone with four number pickers preset to 175,
 * 70, 20 and skin position 1, then hands the outcome back to the screen that started it. Tapping
 * the rl_goto_uullnn row logs an analytics event and posts the values to User/saveUserInfo. A
 * reply whose JSON code is 200 triggers getUserInfo, which fetches user/info, caches the user, its
 * first UserInfo and a token, and sets loginedUser. Both the success and failure ends of
 * getUserInfo go through turnBackToLoginPage, which sets result code 2 with a "changed" float and
 * finishes. Every close path calls the overridden finish, so each one plays the same slide
 * animation.
 */
package com.yn.oblerex.activity.userInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.subscriber.ResponseParser;
import com.yn.oblerex.view.SwitchNumView;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;

public class SetBaseInfoActivity extends OldBaseActivity {
    private SwitchNumView mHeightSwitchNumView;
    private SwitchNumView mWeightSwitchNumView;
    private SwitchNumView mAgeSwitchNumView;
    private SwitchNumView mSkinSwitchNumView;
    private ImageView ivSkinColor;
    /**
     * Indexed by the skin picker's value minus one: values 1, 2 and 3 map to the white, normal and
     * brown images.
     */
    private int[] mSkinDrawable = {R.mipmap.md_skin_white, R.mipmap.md_skin_normal, R.mipmap.md_skin_brown};

    private LoadingDialog loadingDialog;

    /**
     * Serves both as the request code this screen checks for from child screens and as the result
     * code it returns, so callers must check for 2 rather than RESULT_OK.
     */
    private final int REQUEST_USER_INFO = 2;

    // Sets up the pickers once the layout has been measured, then stops listening.
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerInitSNV = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            initialSwitchNumView();
            mHeightSwitchNumView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays only when the request code and the result code are both 2. The child's Intent is
        // passed up unchanged and this screen closes too, so the child's completion unwinds both
        // screens.
        if (requestCode == REQUEST_USER_INFO && resultCode == REQUEST_USER_INFO) {
            setResult(REQUEST_USER_INFO, data);
            finish();
        }
    }


    @Override
    public int bindLayout() {
        return R.layout.activity_set_baseinfo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle bundle) {
        // Created at parameter time rather than in the layout callback, so the dialog exists
        // whether or not layout has run.
        loadingDialog = new LoadingDialog();
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow and the back key set no result, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });


        mHeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_height);
        mWeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_weight);
        mAgeSwitchNumView = (SwitchNumView) findViewById(R.id.snv_age);
        mSkinSwitchNumView = (SwitchNumView) findViewById(R.id.snv_skin);
        ivSkinColor = (ImageView) findViewById(R.id.iv_skin_color);

        RelativeLayout rlGotoUullnn = (RelativeLayout) findViewById(R.id.rl_goto_uullnn);

        mHeightSwitchNumView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerInitSNV);


        rlGotoUullnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                saveUserInfo();

            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every exit, including those from turnBackToLoginPage and
        // onActivityResult, uses the push-top-in and push-bottom-out transition.
        overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
    }

    private void initialSwitchNumView() {

        SwitchNumView.SwitchParams params = new SwitchNumView.SwitchParams(this);
        params.startValue = 150;
        params.endValue = 200;
        mHeightSwitchNumView.setParams(params);

        params = new SwitchNumView.SwitchParams(this);
        params.startValue = 30;
        params.endValue = 120;
        mWeightSwitchNumView.setParams(params);

        params = new SwitchNumView.SwitchParams(this);
        params.startValue = 15;
        params.endValue = 35;
        mAgeSwitchNumView.setParams(params);

        params = new SwitchNumView.SwitchParams(this);
        params.labels = AppConfig.skinTones;
        mSkinSwitchNumView.setParams(params);

        // Defaults are queued on handler, so they apply after this layout callback returns and
        // after all four pickers have params. Skin position 1 is later sent as complexion 2 if
        // left unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mHeightSwitchNumView.selectItem(175);
                mWeightSwitchNumView.selectItem(70);
                mAgeSwitchNumView.selectItem(20);
                mSkinSwitchNumView.selectItem(1);

            }
        });


        mSkinSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener() {
            @Override
            public void onSelect(int indexValue) {
                ivSkinColor.setImageResource(mSkinDrawable[indexValue - 1]);
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle(getString(R.string.base_info));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void resume() {

    }

    protected void saveUserInfo() {
        int height = mHeightSwitchNumView.getSelectIndex();
        int weight = mWeightSwitchNumView.getSelectIndex();
        int age = mAgeSwitchNumView.getSelectIndex();
        // Shifts the zero-based skin position to the one-based complexion the server receives.
        int skin = mSkinSwitchNumView.getSelectIndex() + 1;


        // The analytics event is logged before the request is sent, so it counts every tap whether
        // or not the save succeeds.
        MobclickAgent.onEvent(getContext(),"RegPage_BaseInfo_NextStep");

        saveUserInfo(height, weight, age, skin);

    }

    @Override
    public void doBusiness(Context context) {

    }

    private void saveUserInfo(int height, int weight, int age, int skin) {

        loadingDialog.show(getContext());

        String[] params = new String[]{"for_who=1",
                "height=" + height,
                "weight=" + weight,
                "age=" + age,
                "complexion=" + skin};

        String url = AppConfig.apiBaseUrl + "User/saveUserInfo";

        // observeOn targets the main thread, so the filter and subscriber below can touch the
        // dialog and show toasts directly.
        new MyNetReq().request(false, url, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {

                        // A transport failure is reported and filtered out here, so onNext only
                        // ever sees errCode 0. The dialog is dismissed here because no later step
                        // will run. errCode indexes the request_error array.
                        if (0 != response.errCode) {

                            String[] errors = getResources().getStringArray(R.array.request_error);
                            showToast(errors[response.errCode]);
                            loadingDialog.dismiss();

                        }

                        return (0 == response.errCode);
                    }
                })
                .subscribe(new Subscriber<MyNetReq.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(MyNetReq.Response response) {

                        /**获取用户数据**/
                        try {

                            JSONObject jsonObject = new JSONObject(response.result);
                            // getInt throws if "code" is missing or not numeric; that lands in the
                            // catch below, which shows the upload-failure toast.
                            int respCode = jsonObject.getInt("code");
                            if (respCode == 200) {
                                // The dialog stays up across the second request; getUserInfo's
                                // outcomes dismiss it.
                                getUserInfo();
                            } else {
                                // A non-200 save only hides the dialog. No message is shown, and
                                // the screen stays open for another try.
                                loadingDialog.dismiss();
                            }


                        } catch (Exception ex) {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.upload_full_length_fail));
                            AppUtils.reportException(getContext(), ex);
                        }
                    }
                });


    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {

        // Uses apiLegacyUrl rather than apiBaseUrl and sends no parameters.
        String url = AppConfig.apiLegacyUrl + "user/info";
        new MyNetReq().request(true, url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())

                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {

                        // Unlike the save step, a transport failure here also closes the screen
                        // through turnBackToLoginPage(0f), after the toast.
                        if (0 != response.errCode) {
                            String[] errors = getResources().getStringArray(R.array.request_error);
                            showToast(errors[response.errCode]);

                            turnBackToLoginPage(0f);
                        }

                        return (0 == response.errCode);
                    }
                })
                .compose(new ResponseParser(new TypeToken<CommonData<User<UserInfo>>>() {
                }))
                .subscribe(new Subscriber<ApiResult<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A parse or stream error still returns to the caller, with changed set to
                        // 0, and the exception is reported.
                        turnBackToLoginPage(0f);
                        AppUtils.reportException(getContext(), throwable);

                    }

                    @Override
                    public void onNext(ApiResult<User<UserInfo>> commonData) {
                        // Any response code other than 200 returns with changed 0 and caches
                        // nothing.
                        if (commonData.getRespCodeOrDefault() == 200) {
                            User<UserInfo> user = commonData.getPayload();

                            loadingDialog.dismiss();

                            LegacyLocalCache.getInstance().saveUser(user);
                            // The stored token is the user's uid turned into a string, and
                            // loginedUser then points at the fetched user.
                            AppUtils.saveLocalToken(pref, user.getUid() + "");

                            loginedUser = user;

                            // Only the first UserInfo in the list is cached; a null or empty list
                            // leaves the cached UserInfo as it was.
                            if (user.info != null && user.info.size() > 0) {


                                UserInfo userInfo = user.info.get(0);
                                LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                            }


                            // user.changed becomes the "changed" extra; the failure paths pass 0f
                            // instead.
                            turnBackToLoginPage(user.changed);

                            loadingDialog.dismiss();
                        } else {
                            turnBackToLoginPage(0f);
                        }

                    }
                });

    }

    /**
     * Shared exit for every outcome of getUserInfo. The result code is 2 for success and failure
     * alike, and the only difference in the returned Intent is the "changed" value.
     */
    private void turnBackToLoginPage(float reqQuota) {
        Intent data = new Intent();
        data.putExtra("changed", reqQuota);
        setResult(REQUEST_USER_INFO, data);
        loadingDialog.dismiss();
        finish();
    }
}
