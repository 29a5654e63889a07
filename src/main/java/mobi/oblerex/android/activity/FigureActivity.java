/*
 * Lets the logged-in user pick body-shape traits from eighteen radio groups, then saves them to
 * the server and to the local user cache. initView looks up the cached UserInfo for the user's uid
 * and checks the button at each stored 1-based position, or creates a fresh record when none is
 * cached. Choosing the OK menu item turns each group's checked button id into an integer code and
 * posts all codes plus for_who to User/saveUserInfo. A reply whose JSON code is 200 is copied into
 * the cached record, saved, announced with a UserProfileEvent, and ends the screen with RESULT_OK.
 * The event bus is registered in resume and unregistered in onPause.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import mobi.oblerex.android.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.StringUtils;

import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.event.UserProfileEvent;
import mobi.oblerex.android.widget.FlowRadioGroup;

import org.json.JSONObject;

public class FigureActivity extends OldBaseActivity {


    /**
     * Each group feeds exactly one code field, and some pairs differ in name: rg_legw feeds
     * leg_size, rg_hips feeds butt_size, rg_hips_q feeds butt_type, rg_chest_s feeds
     * chest_solidity, rg_ham feeds thigh and rg_neck_thickness feeds neck_size.
     */
    RadioGroup rg_shoulder, rg_slanting_shoulder, rg_belly, rg_leg, rg_legw,
            rg_back, rg_chest, rg_waist, rg_hips, rg_hips_q, rg_chest_s,
            rg_ham, rg_shank, rg_head, rg_neck_length, rg_neck_thickness, rg_humpback;
    /**
     * The face-shape group feeds face_type. It is read through the same getCheckedRadioButtonId
     * and getChildAt calls as the plain groups.
     */
    FlowRadioGroup rg_feature;

    /**
     * Codes sent to the server, where 0 means no choice. Every field except face_type is
     * overwritten on each save, and a group left unchecked is sent as 0.
     */
    int shoulder = 0, slanting_shoulder = 0, belly = 0, leg_length = 0,
            leg_size = 0, back = 0, chest_size = 0, waist = 0, butt_type = 0,
            butt_size = 0, chest_solidity = 0, thigh = 0, shank = 0, head = 0,
            neck_size = 0, neck_length = 0, face_type = 0, humpback = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle("身材特征");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_figure;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParams(Bundle parms) {
    }

    /**
     * Holds the record that is shown and later saved. initView leaves it non-null, either loaded
     * from the local database or newly built, and the save handler updates it in place before
     * writing it back.
     */
    UserInfo userInfo;


    @Override
    public void initView() {

        ActionBar actionBar = getSupportActionBar();
        // Requires getSupportActionBar to return non-null. When assertions are disabled at
        // runtime, a null instead surfaces as a NullPointerException on the next call.
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The up arrow behaves like back. No result is set on that path, so the caller receives
        // the default RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        rg_shoulder = (RadioGroup) findViewById(R.id.rg_shoulder);
        rg_slanting_shoulder = (RadioGroup) findViewById(R.id.rg_slanting_shoulder);
        rg_belly = (RadioGroup) findViewById(R.id.rg_belly);
        rg_leg = (RadioGroup) findViewById(R.id.rg_leg);
        rg_legw = (RadioGroup) findViewById(R.id.rg_legw);
        rg_back = (RadioGroup) findViewById(R.id.rg_back);
        rg_chest = (RadioGroup) findViewById(R.id.rg_chest);

        rg_humpback = (RadioGroup) findViewById(R.id.rg_humpback);
        rg_waist = (RadioGroup) findViewById(R.id.rg_waist);
        rg_hips = (RadioGroup) findViewById(R.id.rg_hips);
        rg_hips_q = (RadioGroup) findViewById(R.id.rg_hips_q);
        rg_chest_s = (RadioGroup) findViewById(R.id.rg_chest_s);
        rg_ham = (RadioGroup) findViewById(R.id.rg_ham);
        rg_shank = (RadioGroup) findViewById(R.id.rg_shank);
        rg_head = (RadioGroup) findViewById(R.id.rg_head);
        rg_neck_thickness = (RadioGroup) findViewById(R.id.rg_neck_thickness);
        rg_neck_length = (RadioGroup) findViewById(R.id.rg_neck_length);
        rg_feature = (FlowRadioGroup) findViewById(R.id.rg_feature);

        // Appending "" turns the uid into the String key the local database lookup takes.
        userInfo = localDbProvider.getUserInfo(
                loginedUser.getUid() + "");
        if (userInfo != null) {
            // Stored values are 1-based positions of the buttons within each group
            if (StringUtils.isNumeric(userInfo.getShoulder())
                    && Integer.parseInt(userInfo.getShoulder()) > 0) {
                // Worked example: a stored shoulder of "2" gives getChildAt(1), the second child,
                // which matches code 2 (rb_s_narrow) only if the group's children are exactly its
                // buttons in code order. A code larger than the child count makes getChildAt
                // return null, and setChecked then throws.
                RadioButton rb = (RadioButton) rg_shoulder.getChildAt(Integer
                        .parseInt(userInfo.getShoulder()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getSlanting_shoulder())
                    && Integer.parseInt(userInfo.getSlanting_shoulder()) > 0) {
                // Two-option groups such as this one accept only the codes 1 and 2. A stored 3
                // points past the last child.
                RadioButton rb = (RadioButton) rg_slanting_shoulder
                        .getChildAt(Integer.parseInt(userInfo
                                .getSlanting_shoulder()) - 1);
                rb.setChecked(true);
            }

            if (StringUtils.isNumeric(userInfo.getBelly())
                    && Integer.parseInt(userInfo.getBelly()) > 0) {
                RadioButton rb = (RadioButton) rg_belly.getChildAt(Integer
                        .parseInt(userInfo.getBelly()) - 1);
                rb.setChecked(true);
            }

            if (StringUtils.isNumeric(userInfo.getLeg_length())
                    && Integer.parseInt(userInfo.getLeg_length()) > 0) {
                RadioButton rb = (RadioButton) rg_leg.getChildAt(Integer
                        .parseInt(userInfo.getLeg_length()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getLeg_size())
                    && Integer.parseInt(userInfo.getLeg_size()) > 0) {
                RadioButton rb = (RadioButton) rg_legw.getChildAt(Integer
                        .parseInt(userInfo.getLeg_size()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getBack())
                    && Integer.parseInt(userInfo.getBack()) > 0) {
                RadioButton rb = (RadioButton) rg_back.getChildAt(Integer
                        .parseInt(userInfo.getBack()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getChest_size())
                    && Integer.parseInt(userInfo.getChest_size()) > 0) {
                RadioButton rb = (RadioButton) rg_chest.getChildAt(Integer
                        .parseInt(userInfo.getChest_size()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getHumpback())
                    && Integer.parseInt(userInfo.getHumpback()) > 0) {
                RadioButton rb = (RadioButton) rg_humpback.getChildAt(Integer
                        .parseInt(userInfo.getHumpback()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getWaist())
                    && Integer.parseInt(userInfo.getWaist()) > 0) {
                RadioButton rb = (RadioButton) rg_waist.getChildAt(Integer
                        .parseInt(userInfo.getWaist()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getButt_size())
                    && Integer.parseInt(userInfo.getButt_size()) > 0) {
                RadioButton rb = (RadioButton) rg_hips.getChildAt(Integer
                        .parseInt(userInfo.getButt_size()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getButt_type())
                    && Integer.parseInt(userInfo.getButt_type()) > 0) {
                RadioButton rb = (RadioButton) rg_hips_q.getChildAt(Integer
                        .parseInt(userInfo.getButt_type()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getChest_solidity())
                    && Integer.parseInt(userInfo.getChest_solidity()) > 0) {
                RadioButton rb = (RadioButton) rg_chest_s
                        .getChildAt(Integer.parseInt(userInfo
                                .getChest_solidity()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getThigh())
                    && Integer.parseInt(userInfo.getThigh()) > 0) {
                RadioButton rb = (RadioButton) rg_ham.getChildAt(Integer
                        .parseInt(userInfo.getThigh()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getShank())
                    && Integer.parseInt(userInfo.getShank()) > 0) {
                RadioButton rb = (RadioButton) rg_shank.getChildAt(Integer
                        .parseInt(userInfo.getShank()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getHead())
                    && Integer.parseInt(userInfo.getHead()) > 0) {
                RadioButton rb = (RadioButton) rg_head.getChildAt(Integer
                        .parseInt(userInfo.getHead()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getNeck_size())
                    && Integer.parseInt(userInfo.getNeck_size()) > 0) {
                RadioButton rb = (RadioButton) rg_neck_thickness
                        .getChildAt(Integer.parseInt(userInfo.getNeck_size()) - 1);
                rb.setChecked(true);
            }
            if (StringUtils.isNumeric(userInfo.getNeck_length())
                    && Integer.parseInt(userInfo.getNeck_length()) > 0) {
                RadioButton rb = (RadioButton) rg_neck_length.getChildAt(Integer
                        .parseInt(userInfo.getNeck_length()) - 1);
                rb.setChecked(true);
            }
            // The face group takes codes 1 to 6. A stored "4" checks getChildAt(3), which must be
            // rb_f_nabla for a save-then-reload cycle to show the same choice.
            if (StringUtils.isNumeric(userInfo.getFace_type())
                    && Integer.parseInt(userInfo.getFace_type()) > 0) {
                RadioButton rb = (RadioButton) rg_feature.getChildAt(Integer
                        .parseInt(userInfo.getFace_type()) - 1);
                rb.setChecked(true);
            }
        } else {
            // A user with no cached record starts from an empty UserInfo. Its for_who of "1" is
            // what the save request sends, and it is kept afterwards because the response handler
            // never overwrites it.
            userInfo = new UserInfo();
            userInfo.setUid(loginedUser.getUid() + "");
            userInfo.setFor_who("1");
        }

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public void resume() {
        try {
            // Any exception from register is discarded, so a failed or repeated registration does
            // not interrupt resuming the screen. onPause undoes this registration.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        // Returning true makes the menu_ok items visible. Only action_ok is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item falls through to the base handler at the end, including action_ok after its
        // request has been started.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_ok) {

            // Without a record nothing is computed or sent. Only the toast is shown.
            if (userInfo == null) {
                showToast("个人信息错误!");
                return super.onOptionsItemSelected(item);
            }

            // Each group maps to a code that must equal the 1-based position of its button in the
            // layout, because initView restores the selection with getChildAt(code - 1). With
            // nothing checked, getCheckedRadioButtonId returns -1 and the group is sent as 0.
            shoulder = rg_shoulder.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_shoulder.getCheckedRadioButtonId() == R.id.rb_s_wide ? 1
                    : (rg_shoulder.getCheckedRadioButtonId() == R.id.rb_s_narrow ? 2
                    : 3);
            // In a two-option group, any checked id other than the first listed one becomes 2. For
            // example, rb_sl_yes gives 1 and the other button gives 2.
            slanting_shoulder = rg_slanting_shoulder.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_slanting_shoulder
                    .getCheckedRadioButtonId() == R.id.rb_sl_yes ? 1 : 2;
            // In the three-option groups, the last branch catches every checked id that is neither
            // listed one. For example, rb_b_big gives 1, rb_b_flat gives 2, and the third button
            // gives 3.
            belly = rg_belly.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_belly.getCheckedRadioButtonId() == R.id.rb_b_big ? 1
                    : (rg_belly.getCheckedRadioButtonId() == R.id.rb_b_flat ? 2
                    : 3);
            leg_length = rg_leg.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_leg.getCheckedRadioButtonId() == R.id.rb_l_long ? 1
                    : (rg_leg.getCheckedRadioButtonId() == R.id.rb_l_short ? 2
                    : 3);
            leg_size = rg_legw.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_legw.getCheckedRadioButtonId() == R.id.rb_lw_thick ? 1
                    : (rg_legw.getCheckedRadioButtonId() == R.id.rb_lw_slime ? 2
                    : 3);
            // back has two options, so any checked id other than rb_bc_big is sent as 2.
            back = rg_back.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_back.getCheckedRadioButtonId() == R.id.rb_bc_big ? 1 : 2;
            chest_size = rg_chest.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_chest.getCheckedRadioButtonId() == R.id.rb_c_big ? 1
                    : (rg_chest.getCheckedRadioButtonId() == R.id.rb_c_flat ? 2
                    : 3);
            // humpback uses the same two-way rule: rb_h_yes gives 1 and anything else checked
            // gives 2.
            humpback = rg_humpback.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_humpback.getCheckedRadioButtonId() == R.id.rb_h_yes ? 1
                    : 2;
            waist = rg_waist.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_waist.getCheckedRadioButtonId() == R.id.rb_w_slime ? 1
                    : (rg_waist.getCheckedRadioButtonId() == R.id.rb_w_standout ? 2
                    : 3);
            butt_size = rg_hips.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_hips.getCheckedRadioButtonId() == R.id.rb_h_big ? 1
                    : (rg_hips.getCheckedRadioButtonId() == R.id.rb_h_small ? 2
                    : 3);
            butt_type = rg_hips_q.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_hips_q.getCheckedRadioButtonId() == R.id.rb_hq_warped ? 1
                    : (rg_hips_q.getCheckedRadioButtonId() == R.id.rb_hq_flat ? 2
                    : 3);
            chest_solidity = rg_chest_s.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_chest_s.getCheckedRadioButtonId() == R.id.rb_cs_sturdy ? 1
                    : (rg_chest_s.getCheckedRadioButtonId() == R.id.rb_cs_soft ? 2
                    : 3);
            thigh = rg_ham.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_ham.getCheckedRadioButtonId() == R.id.rb_hm_thick ? 1
                    : (rg_ham.getCheckedRadioButtonId() == R.id.rb_hm_slime ? 2 : 3);
            shank = rg_shank.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_shank.getCheckedRadioButtonId() == R.id.rb_sk_thick ? 1
                    : (rg_shank.getCheckedRadioButtonId() == R.id.rb_sk_slime ? 2 : 3);
            head = rg_head.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_head.getCheckedRadioButtonId() == R.id.rb_hd_big ? 1
                    : (rg_head.getCheckedRadioButtonId() == R.id.rb_hd_small ? 2 : 3);
            neck_size = rg_neck_thickness.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_neck_thickness.getCheckedRadioButtonId() == R.id.rb_nt_thick ? 1
                    : (rg_neck_thickness.getCheckedRadioButtonId() == R.id.rb_nt_slime ? 2
                    : 3);
            neck_length = rg_neck_length.getCheckedRadioButtonId() == View.NO_ID ? 0 : rg_neck_length.getCheckedRadioButtonId() == R.id.rb_nl_long ? 1
                    : (rg_neck_length.getCheckedRadioButtonId() == R.id.rb_nl_short ? 2
                    : 3);
            // This switch has no default branch. A checked id that matches none of the six cases,
            // or -1 for no selection, leaves face_type at whatever it held before this save.
            switch (rg_feature.getCheckedRadioButtonId()) {
                case R.id.rb_f_round:
                    face_type = 1;
                    break;
                case R.id.rb_f_square:
                    face_type = 2;
                    break;
                case R.id.rb_f_oval:
                    face_type = 3;
                    break;
                case R.id.rb_f_nabla:
                    face_type = 4;
                    break;
                case R.id.rb_f_ellipse:
                    face_type = 5;
                    break;
                case R.id.rb_f_triangle:
                    face_type = 6;
                    break;
            }
            // The blocking dialog stays up until handleResultOnUiThread runs, which prevents a second save
            // while the request is pending.
            final LoadingDialog dialog = new LoadingDialog();
            // The dialog is shown before the request starts. It is dismissed only in
            // handleResultOnUiThread.
            dialog.show(this);

            // The anonymous MyHttpReq receives its parameters as preformatted key=value strings.
            // Every value is an int, so no escaping is needed.
            new MyHttpReq(this) {

                @Override
                public void handleResultOnUiThread(String result, int errorCode) {
                    // Dismissing first means the dialog closes on every outcome, including
                    // transport errors, non-200 replies and parse failures.
                    dialog.dismiss();
                    // A non-zero errorCode is used directly as an index into R.array.request_error,
                    // so every code the request can report must have an entry there.
                    if (errorCode != 0) {
                        String[] error = getResources().getStringArray(
                                R.array.request_error);
                        showToast(error[errorCode]);
                        return;
                    }
                    try {
                        // Malformed JSON, or a missing "code" or "data" key, throws here or at
                        // getJSONObject. That is caught below, and the screen stays open.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // A reply with any other code shows nothing and leaves the screen open
                        // with the user's selections intact, so OK can be pressed again.
                        if (code == 200) {
                            JSONObject info = jsonObject.getJSONObject("data");
                            // The cache is filled from the data the server returns, not from the
                            // local selections. A key missing from the response is stored as the
                            // empty string by optString, and the next initView leaves that group
                            // unchecked only if isNumeric rejects it.
                            userInfo.setUid(loginedUser.getUid() + "");
                            // All eighteen codes that were sent are read back from the reply. Only
                            // for_who and the uid come from local state rather than from the
                            // server.
                            userInfo.setBack(info.optString("back"));
                            userInfo.setBelly(info.optString("belly"));
                            userInfo.setButt_size(info.optString("butt_size"));
                            userInfo.setButt_type(info.optString("butt_type"));
                            userInfo.setChest_size(info.optString("chest_size"));
                            userInfo.setChest_solidity(info
                                    .optString("chest_solidity"));
                            userInfo.setFace_type(info.optString("face_type"));
                            userInfo.setHead(info.optString("head"));
                            userInfo.setHumpback(info.optString("humpback"));
                            userInfo.setLeg_length(info.optString("leg_length"));
                            userInfo.setLeg_size(info.optString("leg_size"));
                            userInfo.setNeck_length(info
                                    .optString("neck_length"));
                            userInfo.setNeck_size(info.optString("neck_size"));
                            userInfo.setShank(info.optString("shank"));
                            userInfo.setShoulder(info.optString("shoulder"));
                            userInfo.setSlanting_shoulder(info
                                    .optString("slanting_shoulder"));
                            userInfo.setWaist(info.optString("waist"));
                            userInfo.setThigh(info.optString("thigh"));

                            // Writing the cache lets the next initView restore these values
                            // without a network call.
                            localDbProvider.saveUserInfo(
                                    userInfo);

                            // Listeners on the shared bus are told the profile changed, so screens
                            // showing it can refresh.
                            UserProfileEvent userProfileEvent = new UserProfileEvent();
                            userProfileEvent.setChanged(true);
                            BusProvider.getInstance().post(userProfileEvent);

                            // The result is set before finish, so the caller sees RESULT_OK only
                            // after both the server and the cache have been updated.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        showToast("保存信息错误!");
                        // The full exception text is logged under the class tag, while the user
                        // sees only a generic message.
                        Log.e("FigureActivity", "save userinfo error:" + e.toString());
                    }
                }
            }.request(AppConfig.apiBaseUrl + "User/saveUserInfo", "for_who="
                    + userInfo.getFor_who(), "belly=" + belly, "shoulder="
                    + shoulder, "slanting_shoulder=" + slanting_shoulder,
                    "leg_length=" + leg_length, "leg_size=" + leg_size, "back="
                    + back, "chest_size=" + chest_size, "waist=" + waist,
                    "butt_size=" + butt_size, "butt_type=" + butt_type,
                    "chest_solidity=" + chest_solidity, "thigh=" + thigh,
                    "shank=" + shank, "head=" + head, "neck_size=" + neck_size,
                    "neck_length=" + neck_length, "face_type=" + face_type,"humpback="+humpback);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The unregister call pairs with the registration in resume. Any exception, such as one
        // for an object not currently registered, is swallowed.
        super.onPause();
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }
}
