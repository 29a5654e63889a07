/*
 * Collects the user's height, weight, age, body form and skin colour through five wheel pickers
 * and posts them to the server's saveUserInfo endpoint. initParms reads for_who and the caller
 * name. initView fills the wheels and preselects values from the locally stored UserInfo. The
 * wheel callbacks copy each selection into the my_height, my_weight, my_old, form and skinColor
 * fields. On save those fields are sent, and a code-200 reply writes the same values to the local
 * database and posts a UserProfileEvent on the bus. The screen then opens MainActivity or
 * finishes, depending on which screen launched it.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.db.UserInfo;
import mobi.oblerex.android.entity.CommonResponse;
import mobi.oblerex.android.entity.Profile;
import mobi.oblerex.android.event.UserProfileEvent;
import mobi.oblerex.android.widget.WheelView;

public class SetProfileActivity extends BaseActivity implements WheelView.OnWheelItemSelectedListener {
    /**
     * Target chosen by the caller; 0 means no target, and the save handler refuses to send
     * anything while it stays 0.
     */
    int for_who = 0;
    /**
     * Name of the launching screen, overwritten by initParms. "splash" makes a successful save
     * open MainActivity. Any other value, including null from the extras, finishes this screen
     * instead.
     */
    String activity = "splash";
    Button btn_save;
    WheelView wv_height;
    WheelView wv_weight;
    WheelView wv_old;
    WheelView wv_skinColor;
    WheelView wv_form;
    /**
     * Defaults match the fallback wheel indices used in initView when no stored profile exists:
     * height index 25 is 175, weight index 40 is 70, and age index 12 is 27.
     */
    int my_height = 175;
    int my_weight = 70;
    int my_old = 27;
    /**
     * form and skinColor hold 1-based codes (wheel position + 1). The defaults 3 and 2 match the
     * preselected positions 2 and 1.
     */
    int form = 3;
    int skinColor = 2;
    ImageView iv_form;
    ImageView tv_skinColor;
    UserInfo userInfo;
    Dialog pg_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle(getString(R.string.baseinfo));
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
        // getInt returns 0 when the key is absent, which the save button treats as no target
        // chosen.
        for_who = parms.getInt("for_who");
        activity = parms.getString("activity");
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        wv_height = (WheelView) findViewById(R.id.wv_height);
        wv_weight = (WheelView) findViewById(R.id.wv_weight);
        wv_old = (WheelView) findViewById(R.id.wv_old);
        wv_form = (WheelView) findViewById(R.id.wv_form);
        wv_skinColor = (WheelView) findViewById(R.id.wv_skinColor);
        iv_form = (ImageView) findViewById(R.id.iv_form);
        tv_skinColor = (ImageView) findViewById(R.id.tv_skinColor);
        btn_save = (Button) findViewById(R.id.btn_save);
        wv_height.setOnWheelItemSelectedListener(SetProfileActivity.this);
        wv_weight.setOnWheelItemSelectedListener(SetProfileActivity.this);
        wv_old.setOnWheelItemSelectedListener(SetProfileActivity.this);
        wv_skinColor.setOnWheelItemSelectedListener(SetProfileActivity.this);
        wv_form.setOnWheelItemSelectedListener(SetProfileActivity.this);

        // Null for a user with no saved detail record; the wheel setup below then falls back to
        // fixed indices.
        userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
        pg_dialog = getLoaddingDialog(getString(R.string.loadding));
        //身高设置
        List<String> items = new ArrayList<>();
        for (int i = 150; i <= 200; i++) {
            items.add(String.valueOf(i));
        }
        wv_height.setItems(items);
        int h_index;
        if (userInfo != null && userInfo.getHeight() != null) {
            // Stored values are strings that may carry decimals, so they are parsed as Float and
            // truncated. The index is the value minus the first item, e.g. "180.0" gives 180 - 150
            // = 30.
            h_index = (int) Float.parseFloat(userInfo.getHeight()) - 150;
        } else {
            h_index = 25;//175
        }
        wv_height.selectIndex(h_index);
        //体重设置
        List<String> weights = new ArrayList<>();
        for (int i = 30; i <= 120; i++) {
            weights.add(String.valueOf(i));
        }
        wv_weight.setItems(weights);
        int h_weight;
        if (userInfo != null && userInfo.getWeight() != null) {
            h_weight = (int) Float.parseFloat(userInfo.getWeight()) - 30;
        } else {
            h_weight = 40;//70
        }
        wv_weight.selectIndex(h_weight);

        //年龄设置
        List<String> olds = new ArrayList<>();
        // Ages 15 to 35 inclusive, 21 items. The index below is the stored age minus 15.
        for (int i = 15; i <= 35; i++) {
            olds.add(String.valueOf(i));
        }
        wv_old.setItems(olds);
        int oldIndex;
        if (userInfo != null && userInfo.getAge() != null) {
            oldIndex = (int) Float.parseFloat(userInfo.getAge()) - 15;
        } else {
            oldIndex = 12;
        }
        wv_old.selectIndex(oldIndex);

        //体型设置
        List<String> forms = new ArrayList<>();
        forms.add("瘦");
        forms.add("偏瘦");
        forms.add("精壮");
        forms.add("偏胖");
        forms.add("肥胖");
        wv_form.setItems(forms);
        // The form and skin colour wheels always start at these fixed positions, whatever the
        // stored profile holds.
        wv_form.selectIndex(2);

        //肤色设置
        List<String> skinColors = new ArrayList<>();
        skinColors.add("偏白");
        skinColors.add("偏黄");
        skinColors.add("偏黑");
        wv_skinColor.setItems(skinColors);
        wv_skinColor.selectIndex(1);
    }

    @Override
    public void doBusiness(Context mContext) {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pg_dialog.show();
                // Saving is refused while for_who is 0. The loading dialog shown just above is
                // dismissed again in the else branch.
                if (for_who != 0) {
                    // The request gets the endpoint URL followed by key=value pairs built from the
                    // current picker fields. handleResult receives the response body and an error
                    // code, where 0 means success.
                    new OkHttpRequest() {
                        @Override
                        public void handleResult(String result, int errorCode) {
                            pg_dialog.dismiss();
                            if (errorCode != 0) {
                                // A non-zero error code indexes the requestError string array to
                                // pick the toast text.
                                String[] error = getResources().getStringArray(R.array.requestError);
                                showToast(error[errorCode]);
                            } else {
                                try {
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic Profile parameter, so Gson
                                    // can build CommonResponse<Profile>. A parse failure lands in
                                    // the catch below and shows a failure toast.
                                    CommonResponse<Profile> commonResponse = gson.fromJson(result, new TypeToken<CommonResponse<Profile>>() {
                                    }.getType());
                                    String message = commonResponse.getMessage();
                                    if (commonResponse.getCode() == 200) {
                                        // Marks the logged-in user as complete and persists that
                                        // before the detail record is written.
                                        loginedUser.setIs_complete("1");
                                        DataHelper.getInstance(getContext()).saveUser(loginedUser);

                                        // This local variable shadows the field. The record is
                                        // re-read from DataHelper, created fresh when absent, then
                                        // filled from the picker fields.
                                        UserInfo userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
                                        if (userInfo == null) {
                                            userInfo = new UserInfo();
                                        }
                                        userInfo.setUid(loginedUser.getUid());
                                        userInfo.setFor_who(String.valueOf(for_who));
                                        userInfo.setAge(String.valueOf(my_old));
                                        userInfo.setHeight(String.valueOf(my_height));
                                        userInfo.setWeight(String.valueOf(my_weight));
                                        userInfo.setSomatotype(String.valueOf(form));
                                        userInfo.setComplexion(String.valueOf(skinColor));
                                        DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
                                        //emit userprofile_changed
                                        UserProfileEvent userProfileEvent = new UserProfileEvent();
                                        userProfileEvent.setChanged(true);
                                        // Bus subscribers learn the profile changed; this activity
                                        // registers itself in resume and unregisters in destroy.
                                        BusProvider.getInstance().post(userProfileEvent);
                                        if ("splash".equals(activity)) {
                                            startActivity(new Intent(getContext(), MainActivity.class));
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        showToast(message);
                                    }
                                } catch (Exception e) {
                                    showToast("设置基本信息失败,请稍后再试!");
                                    Log.e("SetProfile", "设置基本信息失败," + e.toString());
                                }
                            }
                        }
                    }.execute(new String[]{Constants.API_URL + "User/saveUserInfo", "for_who=" + for_who, "height=" + my_height, "weight=" + my_weight, "age=" + my_old, "somatotype=" + form, "complexion=" + skinColor});
                } else {
                    pg_dialog.dismiss();
                    showToast("请设置给谁挑选!");
                }
            }
        });
    }

    @Override
    public void resume() {
        try {
            // Register and unregister exceptions are swallowed, so a repeated or unmatched call
            // does not crash the screen.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWheelItemChanged(WheelView wheelView, int position) {
        // This callback only swaps the preview images for form and skin colour. The values that
        // get sent are set in onWheelItemSelected. Unknown positions fall back to the middle form
        // and the second skin image.
        if (wheelView.getId() == R.id.wv_form) {
            switch (position) {
                case 0:
                    iv_form.setImageResource(R.mipmap.ic_form_thin);//瘦
                    break;
                case 1:
                    iv_form.setImageResource(R.mipmap.ic_form_slime);//偏瘦
                    break;
                case 2:
                    iv_form.setImageResource(R.mipmap.ic_form_fit);//精壮
                    break;
                case 3:
                    iv_form.setImageResource(R.mipmap.ic_form_littlefat);//偏胖
                    break;
                case 4:
                    iv_form.setImageResource(R.mipmap.ic_form_fat);//肥胖
                    break;
                default:
                    iv_form.setImageResource(R.mipmap.ic_form_fit);
                    break;
            }
        } else if (wheelView.getId() == R.id.wv_skinColor) {
            switch (position) {
                case 0:
                    tv_skinColor.setImageResource(R.mipmap.md_skin_white);
                    break;
                case 1:
                    tv_skinColor.setImageResource(R.mipmap.md_skin_yellow);
                    break;
                case 2:
                    tv_skinColor.setImageResource(R.mipmap.md_skin_black);
                    break;
                default:
                    tv_skinColor.setImageResource(R.mipmap.md_skin_yellow);
                    break;
            }
        }
    }

    @Override
    public void onWheelItemSelected(WheelView wheelView, int position) {
        switch (wheelView.getId()) {
            case R.id.wv_height:
                // The height, weight and age wheels hold numeric strings, so the item text is
                // parsed back into the value; e.g. height position 25 yields 175.
                my_height = Integer.parseInt(wheelView.getItems().get(position));
                break;
            case R.id.wv_weight:
                my_weight = Integer.parseInt(wheelView.getItems().get(position));
                break;
            case R.id.wv_old:
                my_old = Integer.parseInt(wheelView.getItems().get(position));
                break;
            case R.id.wv_form:
                // Turns the 0-based position into the somatotype code that is sent; e.g. the third
                // item, position 2, is sent as 3. Skin colour uses the same rule.
                form = position + 1;
                break;
            case R.id.wv_skinColor:
                skinColor = position + 1;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller, whether or not anything was saved.
        setResult(RESULT_OK);
        finish();
    }
}
