/*
 * First profile step, where the user picks height, weight, age, body type and skin tone on five
 * SwitchNumView pickers. Once the height picker's first layout pass fires, the pickers get their
 * ranges or label sets, default selections are posted to the handler, and listeners are attached.
 * Height or weight changes re-derive the body type from their difference, and the body and skin
 * pickers swap the matching picture. Next sends the five values to FullLengthPhotoActivity for a
 * result, and a matching result closes this screen too.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.yn.oblerex.R;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.Constants;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.view.SwitchNumView;

/**
 * 信息的第一步，记录身高、体重等体型信息
 */
public class SetProfileActivity extends BaseActivity {

    private SwitchNumView mHeightSwitchNumView, mWeightSwitchNumView, mAgeSwitchNumView,
            mBodilySwitchNumView, mSkinSwitchNumView;
    private ImageView ivBodyType, ivSkinColor;
    private Button btnNext;

    private int height;
    private int weight;
    private int age;
    private int body;
    private int skin;
    /**
     * Used both as the request code and as the result code expected back and passed on.
     */
    private final int REQUEST_USER_INFO = 2;

    /**
     * Indexed by the body picker's index minus one, so selections 1 to 5 map to these five
     * pictures in order.
     */
    private int[] mBodyDrawable = {R.mipmap.md_bodytype_thin, R.mipmap.md_bodytype_slim, R.mipmap.md_bodytype_fit, R.mipmap.md_bodytype_littlefat, R.mipmap.md_bodytype_fat};
    /**
     * Three pictures, reached the same way by skin indexes 1 to 3.
     */
    private int[] mSkinDrawable = {R.mipmap.md_skin_white, R.mipmap.md_skin_normal, R.mipmap.md_skin_brown};

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle(getString(R.string.style_prefer));
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_profile;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {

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
                finish();
            }
        });
        mHeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_height);
        mWeightSwitchNumView = (SwitchNumView) findViewById(R.id.snv_weight);
        mAgeSwitchNumView = (SwitchNumView) findViewById(R.id.snv_age);
        mBodilySwitchNumView = (SwitchNumView) findViewById(R.id.snv_bodily);
        mSkinSwitchNumView = (SwitchNumView) findViewById(R.id.snv_skin);

        ivBodyType = (ImageView) findViewById(R.id.iv_body_type);
        ivSkinColor = (ImageView) findViewById(R.id.iv_skin_color);

        btnNext = (Button) findViewById(R.id.btn_next);

        // Picker setup waits for the first global layout, after the views are in the tree.
        mHeightSwitchNumView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerInitSNV);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNext();
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerInitSNV = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            initialSwitchNumView();
            // Removed after the first call so that later layout passes do not reset the pickers
            // and overwrite the user's choices.
            mHeightSwitchNumView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    private void initialSwitchNumView() {
        SwitchNumView.Params paramsHeight = new SwitchNumView.Params(this);
        paramsHeight.fromNum = 150;
        paramsHeight.toNum = 200;
        mHeightSwitchNumView.setParams(paramsHeight);

        SwitchNumView.Params paramsWeight = new SwitchNumView.Params(this);
        paramsWeight.fromNum = 30;
        paramsWeight.toNum = 120;
        mWeightSwitchNumView.setParams(paramsWeight);

        SwitchNumView.Params paramsAge = new SwitchNumView.Params(this);
        paramsAge.fromNum = 15;
        paramsAge.toNum = 35;
        mAgeSwitchNumView.setParams(paramsAge);

        SwitchNumView.Params paramsBound = new SwitchNumView.Params(this);
        paramsBound.text = Constants.BODY;
        mBodilySwitchNumView.setParams(paramsBound);

        SwitchNumView.Params paramsDegree = new SwitchNumView.Params(this);
        paramsDegree.text = Constants.SKIN;
        mSkinSwitchNumView.setParams(paramsDegree);

        // The default picks are posted to the handler instead of made inline, so they run later on
        // the handler's thread, not during this layout callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mHeightSwitchNumView.select(175);
                mWeightSwitchNumView.select(70);
                mAgeSwitchNumView.select(20);
                mBodilySwitchNumView.select(2);
                mSkinSwitchNumView.select(1);
            }
        });

        userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid() + "");
        mHeightSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                adjustBodyType();
            }
        });

        mWeightSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                adjustBodyType();
            }
        });

        mBodilySwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                ivBodyType.setImageResource(mBodyDrawable[index - 1]);
            }
        });

        mSkinSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener() {
            @Override
            public void onSelect(int index) {
                ivSkinColor.setImageResource(mSkinDrawable[index - 1]);
            }
        });
    }

    /**
     * 1、体型的标准因为是，身高-体重；<br/>
     */
    private void adjustBodyType() {
        // Reads the values from getSelectIndex, the same calls clickNext stores as height and
        // weight.
        int FB = mHeightSwitchNumView.getSelectIndex();
        int WB = mWeightSwitchNumView.getSelectIndex();
        // For example height 175 and weight 70 give 105, which falls in the 105 to 114 band and
        // selects 1.
        int margin = FB - WB;
        // The bands run from high to low with no gaps: 115 and up, 105 to 114, 95 to 104, 85 to
        // 94, below 85, so every difference selects exactly one of 0 to 4.
        if (margin >= 115) {
            mBodilySwitchNumView.select(0);
        } else if (margin >= 105 && margin < 115) {
            mBodilySwitchNumView.select(1);
        } else if (margin >= 95 && margin < 105) {
            mBodilySwitchNumView.select(2);
        } else if (margin < 95 && margin >= 85) {
            mBodilySwitchNumView.select(3);
        } else if (margin < 85) {
            mBodilySwitchNumView.select(4);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
    }

    protected void clickNext() {
        height = mHeightSwitchNumView.getSelectIndex();
        weight = mWeightSwitchNumView.getSelectIndex();
        age = mAgeSwitchNumView.getSelectIndex();
        // Body and skin are shifted up by one before sending, while height, weight and age go as
        // read.
        body = mBodilySwitchNumView.getSelectIndex() + 1;
        skin = mSkinSwitchNumView.getSelectIndex() + 1;

        // Analytics event for the next-step tap on the basic info page.
        MobclickAgent.onEvent(getContext(), "RegPage_BaseInfo_NextStep");//基础资料页点击下一步
        Intent intent = new Intent(this, FullLengthPhotoActivity.class);
        intent.putExtra("height", height);
        intent.putExtra("weight", weight);
        intent.putExtra("age", age);
        intent.putExtra("body", body);
        intent.putExtra("skin", skin);
        // The result comes back in onActivityResult under REQUEST_USER_INFO.
        startActivityForResult(intent, REQUEST_USER_INFO);
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen without setting a result.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only when the next step returned the same code (2) does this screen pass that code on
        // and close, so the whole chain unwinds; any other result leaves it open.
        if (requestCode == REQUEST_USER_INFO && resultCode == REQUEST_USER_INFO) {
            setResult(REQUEST_USER_INFO);
            finish();
        }
    }
}
