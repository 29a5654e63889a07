/*
 * Edits the user's body profile (height, weight, age, body type and skin tone) with five
 * SwitchNumView pickers, then saves it to the server and to the local database. initParms reads
 * the current values from the bundle. initView registers a one-time global layout listener, and
 * once the views are laid out, initialSwitchNumView sets each picker's range or labels, posts the
 * stored selections and attaches listeners. Through these listeners, height or weight changes
 * re-pick the body type, and body or skin choices swap the preview images. save reads the pickers
 * and posts them; on code 200 it writes the local UserInfo record and finishes, and on code 5001
 * it sends the user to login. Back, the toolbar arrow and a successful save all finish with
 * RESULT_OK.
 */
package com.yn.oblerex.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.bean.CommonResponse;
import com.yn.oblerex.bean.Profile;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.Constants;
import com.yn.oblerex.core.LoadingDialog;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.net.MyHttpRequest;
import com.yn.oblerex.view.SwitchNumView;

public class ResetProfileActivity extends BaseActivity
{

    private SwitchNumView mHeightSwitchNumView;  // 身高
    private SwitchNumView mWeightSwitchNumView;  // 体重
    private SwitchNumView mAgeSwitchNumView;      // 年龄
    private SwitchNumView mBodilySwitchNumView;  // 身材
    private SwitchNumView mSkinSwitchNumView;    // 肤色

    private ImageView ivBodyType;
    private ImageView ivSkinColor;

    private int height;     // 身高
    private int weight;     // 体重
    private int age;         // 年龄
    private int body;      // 体型
    private int skin;    // 肤色
    private UserInfo userInfo;

    private Button btnSave;

    private LoadingDialog loadingDialog;

    /**
     * Preview images for body type, from thin to fat, in the same order as the five choices
     * adjustBodyType selects, 0 through 4.
     */
    private int[] mBodyDrawable = new int[]{
            R.mipmap.md_bodytype_thin,
            R.mipmap.md_bodytype_slim,
            R.mipmap.md_bodytype_fit,
            R.mipmap.md_bodytype_littlefat,
            R.mipmap.md_bodytype_fat
    };

    /**
     * Preview images for skin tone; the skin picker's listener indexes into these three.
     */
    private int[] mSkinDrawable = new int[]{
            R.mipmap.md_skin_white,
            R.mipmap.md_skin_normal,
            R.mipmap.md_skin_brown
    };

    private String activity = "splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle(getString(R.string.style_prefer));
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_reset_profile;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // The bundle must hold these keys as numeric strings. A trailing ".00" is removed, so
        // "170.00" becomes 170, while "170.50" or a missing key throws and stops the screen from
        // starting.
        height = Integer.parseInt(parms.getString("height").replace(".00",""));
        weight = Integer.parseInt(parms.getString("weight").replace(".00",""));
        age = Integer.parseInt(parms.getString("age"));
        // Body type and skin tone arrive 1-based and are made 0-based for the pickers; save adds
        // the 1 back before sending.
        body = Integer.parseInt(parms.getString("somatotype"))-1;
        skin = Integer.parseInt(parms.getString("complexion"))-1;
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is returned whether or not a save happened, the same as in
                // onBackPressed and the success path, so the caller cannot tell them apart by
                // result code.
                setResult(Activity.RESULT_OK);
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

        btnSave = (Button) findViewById(R.id.btn_tool_save);
        btnSave.setVisibility(View.VISIBLE);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Picker setup waits until after layout; the listener removes itself after its first call.
        mHeightSwitchNumView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListenerInitSNV);
    }
    private void initialSwitchNumView()
    {
        SwitchNumView.Params params = new SwitchNumView.Params(this);
        // The height picker covers 150 to 200, weight 30 to 120 and age 15 to 35, and select is
        // later called with the raw stored values.
        params.fromNum = 150;
        params.toNum = 200;
        mHeightSwitchNumView.setParams(params);

        params = new SwitchNumView.Params(this);
        params.fromNum = 30;
        params.toNum = 120;
        mWeightSwitchNumView.setParams(params);

        params = new SwitchNumView.Params(this);
        params.fromNum = 15;
        params.toNum = 35;
        mAgeSwitchNumView.setParams(params);

        params = new SwitchNumView.Params(this);
        // The body and skin pickers show text labels from Constants instead of a numeric range.
        params.text = Constants.BODY;
        mBodilySwitchNumView.setParams(params);

        params = new SwitchNumView.Params(this);
        params.text = Constants.SKIN;
        mSkinSwitchNumView.setParams(params);


        // The stored selections are posted to the message queue, so they are applied after this
        // method has set every picker's params.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {

                mHeightSwitchNumView.select(height);
                mWeightSwitchNumView.select(weight);
                mAgeSwitchNumView.select(age);
                mBodilySwitchNumView.select(body);
                mSkinSwitchNumView.select(skin);
            }
        });
        // Loads the local profile record for the signed-in user, keyed by the uid as a string.
        userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
        loadingDialog = new LoadingDialog();


        // Changing height or weight makes adjustBodyType re-pick the body type from the new
        // difference.
        mHeightSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener()
        {
            @Override
            public void onSelect(int index)
            {
                adjustBodyType();
            }
        });

        mWeightSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener()
        {
            @Override
            public void onSelect(int index)
            {
                adjustBodyType();
            }
        });

        mBodilySwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener()
        {
            @Override
            public void onSelect(int index)
            {
                // The listener's index is reduced by one, so index 1 shows the first (thin) image.
                ivBodyType.setImageResource(mBodyDrawable[index - 1]);
            }
        });

        mSkinSwitchNumView.setOnSelectListener(new SwitchNumView.OnSelectListener()
        {
            @Override
            public void onSelect(int index)
            {
                ivSkinColor.setImageResource(mSkinDrawable[index - 1]);
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    /**
     * 根据身高与体重之差动态调整身材
     */
    private void adjustBodyType()
    {
        // The selected height and weight values themselves are used, not positions in the list.
        int height = mHeightSwitchNumView.getSelectIndex();
        int weight = mWeightSwitchNumView.getSelectIndex();
        int diff = (int) height - weight;

        // Example: 170 cm and 60 kg give 110, which selects slim (1); 175 and 55 give 120, very
        // thin (0); 160 and 80 give 80, fat (4).
        if (diff >= 115)    // 很瘦
        {
            mBodilySwitchNumView.select(0);
        }
        else if (diff < 115 && diff >= 105)    // 瘦
        {
            mBodilySwitchNumView.select(1);
        }
        else if (diff < 105 && diff >= 95)    // 健美
        {
            mBodilySwitchNumView.select(2);
        }
        else if (diff < 95 && diff >= 85)    // 微胖
        {
            mBodilySwitchNumView.select(3);
        }
        else if (diff < 85)    // 胖
        {
            mBodilySwitchNumView.select(4);
        }
    }

    protected void save()
    {

        // Reads the values actually selected now; body and skin are turned back into the server's
        // 1-based codes.
        height = mHeightSwitchNumView.getSelectIndex();
        weight = mWeightSwitchNumView.getSelectIndex();
        age = mAgeSwitchNumView.getSelectIndex();
        body = mBodilySwitchNumView.getSelectIndex() + 1;
        skin = mSkinSwitchNumView.getSelectIndex() + 1;

        loadingDialog.show(getContext());
        // Posts for_who=1 with the five values to the saveUserInfo endpoint; the dialog shown
        // above is dismissed when the reply arrives.
        new MyHttpRequest(getContext())
        {

            @Override
            public void handleResult(String result, int requestError)
            {
                loadingDialog.dismiss();
                if (requestError != 0)
                {
                    // A non-zero requestError chooses the toast text from the requestError string
                    // array by index.
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[requestError]);
                }
                else
                {
                    try
                    {
                        Gson gson = new Gson();
                        CommonResponse<Profile> itemList = gson.fromJson(result, new TypeToken<CommonResponse<Profile>>(){}.getType());
                        String message = itemList.getMessage();
                        if (itemList.getCode() == 200)
                        {
                            // On success, the signed-in user is saved and the local profile record
                            // is updated or created with the values just sent, using for_who 1 to
                            // match the request.
                            DataHelper.getInstance(ResetProfileActivity.this.getContext()).saveUser(loginedUser);
                            UserInfo userInfo = DataHelper.getInstance(ResetProfileActivity.this.getContext()).getUserInfo("" + loginedUser.getUid());
                            if(userInfo == null){
                                userInfo = new UserInfo();
                            }
                            userInfo.setUid(loginedUser.getUid() + "");
                            userInfo.setFor_who(String.valueOf(1));
                            userInfo.setAge(String.valueOf(age));
                            userInfo.setHeight(String.valueOf(height));
                            userInfo.setWeight(String.valueOf(weight));
                            userInfo.setSomatotype(String.valueOf(body));
                            userInfo.setComplexion(String.valueOf(skin));
                            DataHelper.getInstance(ResetProfileActivity.this.getContext()).saveUserInfo(userInfo);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        else if (itemList.getCode() == 5001){
                            // Code 5001 opens LoginActivity after 100 ms and has the application
                            // remove all of its activities.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(ResetProfileActivity.this.getContext(), LoginActivity.class));
                                    ((BaseApplication) OblerexApplication.getContext()).removeAll();
                               }
                            }, 100);
                        }
                        else {
                            // Any other code shows the server's own message and keeps the screen
                            // open.
                            showToast(message);
                        }
                    }
                    catch (Exception e)
                    {
                        // Parsing or storage failures show a generic toast and log the exception.
                        showToast("设置基本信息失败,请稍后再试!");
                        Log.e("SetProfile", "设置基本信息失败," + e.toString());
                    }
                }
            }
        }.request("https://api.shop-service.example/Api/User/saveUserInfo", "for_who=1","height=" + height, "weight=" + weight, "age=" + age, "somatotype=" + body, "complexion=" + skin);
    }

    /**
     * 布局完成后再初始化SwitchNumView
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerInitSNV = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            initialSwitchNumView();
            // 监听一次就移除，因为该监听只初始化了一次SwitchNumView需要参考的参数，没有必要监听多次。
            mHeightSwitchNumView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    @Override
    public void onBackPressed() {
        // Leaving by back also reports RESULT_OK, without saving the picker values.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
