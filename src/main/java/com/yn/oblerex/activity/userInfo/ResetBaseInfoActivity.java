/*
 * Lets a user edit their stored height, weight, age and skin tone with four number pickers,
 * starting from values passed in through the launch bundle. initParams parses those values into
 * fields, and initView wires the toolbar, the save button and a one-shot layout listener. That
 * listener sets the pickers' ranges, queues the initial selections and creates the loading dialog.
 * save reads the pickers back and posts them to User/saveUserInfo; on a 200 reply it caches the
 * returned UserInfo and closes with RESULT_OK. Because the dialog is created in the layout
 * callback, save depends on the first layout pass having happened.
 */
package com.yn.oblerex.activity.userInfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.view.SwitchNumView;

import java.lang.reflect.Type;

public class ResetBaseInfoActivity extends OldBaseActivity {
    private SwitchNumView mHeightSwitchNumView;
    private SwitchNumView mWeightSwitchNumView;
    private SwitchNumView mAgeSwitchNumView;
    private SwitchNumView mSkinSwitchNumView;
    private ImageView ivSkinColor;

    /**
     * Indexed by the skin picker's reported value minus one, so values 1, 2 and 3 pick the white,
     * normal and brown images; any other value falls outside the array.
     */
    private int[] mSkinDrawable = {R.mipmap.md_skin_white, R.mipmap.md_skin_normal, R.mipmap.md_skin_brown};

    /**
     * Hold the starting values parsed in initParams until the pickers are ready; save later
     * overwrites them with the picked values.
     */
    private int height, weight, age;
    /**
     * Zero-based picker position: the bundle's complexion minus one. save adds the one back before
     * sending it.
     */
    private int skin;

    private LoadingDialog loadingDialog;

    // Sets up the pickers once the layout has been measured, then stops listening.
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerInitSNV = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            initialSwitchNumView();
            mHeightSwitchNumView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };


    @Override
    public int bindLayout() {
        return R.layout.activity_reset_baseinfo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle bundle) {
        // Strips a literal ".00", so a decimal string such as "170.00" becomes 170. A string like
        // "170.5" still fails in parseInt, and a missing key makes getString return null, which
        // throws on replace.
        height = Integer.parseInt(bundle.getString("height").replace(".00", ""));
        weight = Integer.parseInt(bundle.getString("weight").replace(".00", ""));
        // Age and complexion are parsed as given, with no ".00" stripping, so they must arrive as
        // plain integer strings.
        age = Integer.parseInt(bundle.getString("age"));
        // For example, complexion "2" becomes picker position 1.
        skin = Integer.parseInt(bundle.getString("complexion")) - 1;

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
                // The toolbar arrow and the system back key both report RESULT_OK even when
                // nothing was saved, so the result code alone does not show whether a save
                // happened.
                setResult(RESULT_OK);
                finish();
            }
        });

        mHeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_height);
        mWeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_weight);
        mAgeSwitchNumView = (SwitchNumView) findViewById(R.id.snv_age);
        mSkinSwitchNumView = (SwitchNumView) findViewById(R.id.snv_skin);
        ivSkinColor = (ImageView) findViewById(R.id.iv_skin_color);

        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mHeightSwitchNumView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerInitSNV);
    }

    private void initialSwitchNumView() {

        // Each picker gets its own fresh SwitchParams. The numeric pickers use start and end
        // bounds (height 150 to 200, weight 30 to 120, age 15 to 35), while skin uses the labels
        // from AppConfig.skinTones.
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

        // The selections are queued on handler rather than run inline, so they happen after this
        // layout callback returns and after every picker has its params.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mHeightSwitchNumView.selectItem(height);
                mWeightSwitchNumView.selectItem(weight);
                mAgeSwitchNumView.selectItem(age);
                mSkinSwitchNumView.selectItem(skin);

            }
        });

        // Created here rather than in initParams, so save must not run before the first layout
        // callback, or loadingDialog is still null.
        loadingDialog = new LoadingDialog();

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
        setResult(RESULT_OK);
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

    @Override
    public void doBusiness(Context context) {

    }

    protected void save() {
        // The picked values replace the starting fields before the request is sent, so after a
        // failed request the fields hold the new choices.
        height = mHeightSwitchNumView.getSelectIndex();
        weight = mWeightSwitchNumView.getSelectIndex();
        age = mAgeSwitchNumView.getSelectIndex();
        // Converts the zero-based position back to the server's complexion number; for example,
        // position 1 is sent as 2.
        skin = mSkinSwitchNumView.getSelectIndex() + 1;

        loadingDialog.show(getContext());

        MyHttpReq req = new MyHttpReq(getContext()) {
            @Override
            public void handleResultOnUiThread(String result, int errCode) {
                loadingDialog.dismiss();
                // A nonzero errCode indexes straight into the request_error string array, so it
                // must lie within that array's length.
                if (0 != errCode) {
                    String[] errors = getResources().getStringArray(R.array.request_error);
                    showToast(errors[errCode]);
                } else {

                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<CommonData<UserInfo>>() {
                        }.getType();
                        // Parses the reply as CommonData wrapping a UserInfo. A parse failure or a
                        // null result falls into the catch below, which shows the app_bug message
                        // and reports the exception.
                        CommonData<UserInfo> commonData = gson.fromJson(result, type);

                        if (commonData.getRespCode() == 200) {

                            UserInfo userInfo = commonData.getData();
                            // On success the returned UserInfo replaces the locally cached copy
                            // before the screen closes.
                            LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                            showToast(getResources().getString(R.string.revise_succeed));

                            setResult(RESULT_OK);
                            finish();

                        } else {
                            int respCode = commonData.getRespCode();
                            // Code 5001 gets the authorize-expired message; every other non-200
                            // code gets the revise-failed message, and in both cases the screen
                            // stays open.
                            if (respCode == 5001) {
                                showToast(getResources().getString(R.string.authorize_expired));
                            } else {
                                showToast(getResources().getString(R.string.revise_fail));
                            }

                        }

                    } catch (Exception ex) {
                        showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), ex);
                    }


                }
            }
        };
        String url = AppConfig.apiBaseUrl + "User/saveUserInfo";
        // Sent as key=value strings. for_who is always 1 here, and complexion carries the
        // one-based skin value.
        req.request(url, "for_who=1",
                "height=" + height,
                "weight=" + weight,
                "age=" + age,
                "complexion=" + skin);
    }
}
