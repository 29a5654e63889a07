/*
 * Lets the logged-in user view and edit their profile: avatar, nickname, base body data, figure
 * traits, style and full-length photo. Values are read from LegacyLocalCache by the user's uid and
 * shown by setAvatar, setNick and setFigure. Edits go to the server through MyHttpReq, and a 200
 * response is written back to the cache before setFigure(true) reloads it and redraws the labels.
 * Base info and style are edited in other screens that return under PROFILE_SET, figure traits in
 * a bottom popup, and the nickname in a dialog. A new avatar goes through the photo picker, a crop
 * intent, compression, a local preview, a multipart upload and finally updateAvatar. doBusiness
 * depends on initParams having already stored the reason extra.
 */
package com.yn.oblerex.activity.userInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.activity.photo.PhotoSelectorActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.BodyCharacteristic;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.UploadImageResponse;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.net.UpLoadImageOkHttpRequest;
import com.yn.oblerex.utils.DeviceUtils;
import com.yn.oblerex.utils.MediaUtils;
import com.yn.oblerex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends OldBaseActivity implements BodyCharacteristic {

    /**
     * Request codes that tell results apart in onActivityResult. PROFILE_SET is shared by the
     * base-info screen and the style screen, so a successful return from either one triggers the
     * same refresh.
     */
    private static final int REQUEST_IMAGE = 76;
    private static final int PROFILE_SET = 23;//设置
    /**
     * Value of the "reason" intent extra, or null when the caller did not set it; the value "nick"
     * makes doBusiness open the nickname dialog.
     */
    private String reason;
    private RelativeLayout rlAvatar;
    private ImageView ivAvatar;
    private RelativeLayout rlNick;
    private TextView tvNick;
    private RelativeLayout rlBaseInfo;
    private TextView tvBaseInfo;
    private RelativeLayout rlForm;
    private TextView tvForm;
    private RelativeLayout rlStyle;
    private RelativeLayout rlFull;
    /**
     * Replaced by a new window on every showForm call; the save callback and the close button both
     * act on whatever this field holds when they run.
     */
    private PopupWindow popupWindow;
    /**
     * Label arrays indexed by a stored profile code minus one, so a stored code of 1 selects index
     * 0.
     */
    private String[] somatotype = AppConfig.bodyTypes;
    private String[] complexion = AppConfig.skinTones;

    /**
     * Cached profile for the logged-in user. It can stay null when the cache has no entry, which
     * is why the click handlers check it before reading fields.
     */
    private UserInfo userInfo;

    @Override
    public int bindLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void doBusiness(Context mContext) {
        // The null check comes first so that a missing extra never reaches equals. Posting to the
        // handler defers the dialog to a later message on the looper instead of building it inside
        // this call.
        if (reason != null && reason.equals("nick")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNickNameDlg();
                }
            });
        }
    }

    @Override
    public void initParams(Bundle bundle) {
        reason = getIntent().getStringExtra("reason");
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
                onBackPressed();
            }
        });
        rlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        rlNick = (RelativeLayout) findViewById(R.id.rl_nick);
        tvNick = (TextView) findViewById(R.id.tv_nick);
        rlBaseInfo = (RelativeLayout) findViewById(R.id.rl_base_info);
        tvBaseInfo = (TextView) findViewById(R.id.tv_baseInfo);
        rlForm = (RelativeLayout) findViewById(R.id.rl_form);
        tvForm = (TextView) findViewById(R.id.tv_form);
        rlStyle = (RelativeLayout) findViewById(R.id.rl_style);
        rlFull = (RelativeLayout) findViewById(R.id.fl_full);

        // The numeric uid is joined with an empty string to form the cache key. Loading the
        // profile here lets setAvatar(false) and setFigure(false) reuse it instead of reading the
        // cache again.
        userInfo = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");

        setAvatar(false);
        setNick(false);
        setFigure(false);

        rlNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNickNameDlg();
            }
        });

        rlBaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is marked pressed before the null check. With no cached profile the
                // click does nothing further and opens no screen.
                rlBaseInfo.setPressed(true);
                if (userInfo == null) {
                    return;
                }
                // The current values are handed over so the edit screen starts filled in; its
                // result comes back under PROFILE_SET and refreshes the labels.
                Intent intent = new Intent(getContext(), ResetBaseInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("height", userInfo.getHeight());
                bundle.putString("weight", userInfo.getWeight());
                bundle.putString("age", userInfo.getAge());
                bundle.putString("somatotype", userInfo.getSomatotype());
                bundle.putString("complexion", userInfo.getComplexion());
                intent.putExtras(bundle);
                startActivityForResult(intent, PROFILE_SET);
            }
        });
        rlForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlForm.setPressed(true);
                showForm();
            }
        });
        rlStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlStyle.setPressed(true);
                // Sends the same profile values, but under the keys "body" and "skin" rather than
                // "somatotype" and "complexion". Without a profile the bundle stays empty and the
                // screen still opens.
                Intent intent = new Intent(getContext(), ChooseStyleActivity.class);
                Bundle bundle = new Bundle();
                if (userInfo != null) {
                    bundle.putString("style", userInfo.getStyle());
                    bundle.putString("height", userInfo.getHeight());
                    bundle.putString("weight", userInfo.getWeight());
                    bundle.putString("age", userInfo.getAge());
                    bundle.putString("body", userInfo.getSomatotype());
                    bundle.putString("skin", userInfo.getComplexion());
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, PROFILE_SET);
            }
        });
        rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlAvatar.setPressed(true);
                // Asks the picker for a single image with the camera option shown; the chosen path
                // comes back under REQUEST_IMAGE and starts the crop step.
                Intent intent = new Intent(getContext(), PhotoSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
        rlFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so nothing on this screen refreshes when that
                // activity returns.
                Intent intent = new Intent(getContext(), FullLengthPhotoActivity.class);
                intent.putExtra("isReset", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void resume() {

    }

    /**
     * Whatever the value of isRefresh, loginedUser is reloaded from the cache by uid and replaces
     * the field, and the view shows the name or a prompt text when the name is null or empty.
     */
    private void setNick(boolean isRefresh) {
        if (isRefresh) {
            loginedUser = LegacyLocalCache.getInstance().getUser(loginedUser.getUid() + "");
            if (loginedUser.getUname() != null && !TextUtils.isEmpty(loginedUser.getUname())) {
                tvNick.setText(loginedUser.getUname());
            } else {
                tvNick.setText("点击设置");
            }
        } else {
            loginedUser = LegacyLocalCache.getInstance().getUser(loginedUser.getUid() + "");
            if (loginedUser.getUname() != null && !TextUtils.isEmpty(loginedUser.getUname())) {
                tvNick.setText(loginedUser.getUname());
            } else {
                tvNick.setText("点击设置");
            }
        }

    }

    /**
     * With isRefresh true the profile is always reloaded from the cache; with false it is loaded
     * only when the field is still null. Nothing is drawn when no profile exists.
     */
    private void setFigure(boolean isRefresh) {
        if (isRefresh) {
            userInfo = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");
        } else {
            if (null == userInfo) {
                userInfo = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");
            }
        }
        if (null != userInfo) {
            // Stored codes are 1-based strings. For example, a complexion of "3" gives index 2,
            // while "0" gives -1 and is reset to 0 below. A value that is not an integer makes
            // parseInt throw.
            int bodyType = Integer.parseInt(userInfo.getSomatotype()) - 1;
            int skincolor = Integer.parseInt(userInfo.getComplexion()) - 1;
            if (bodyType >= somatotype.length || bodyType < 0) {
                bodyType = 0;
            }
            if (skincolor >= complexion.length || skincolor < 0) {
                skincolor = 0;
            }
            // Height and weight are parsed as floats and cut to whole numbers, so "170.6" is shown
            // as 170.
            int height = (int) Float.parseFloat(userInfo.getHeight());
            int weight = (int) Float.parseFloat(userInfo.getWeight());
            tvBaseInfo.setText(height + "cm " + weight + "kg " + userInfo.getAge() + "岁 肤色" + complexion[skincolor]);

            StringBuilder nameBuilder = new StringBuilder();
            // A trait is listed only when its stored value equals the number the popup's save
            // button sends for it: 2 for shoulder, chest solidity and neck length, 3 for waist,
            // and 1 for the rest. The isNumeric check comes before each parseInt.
            List<String> existStrings = new ArrayList<>();
            if (StringUtils.isNumeric(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2) {
                existStrings.add(getResources().getString(R.string.narrow_shoulder));
            }
            if (StringUtils.isNumeric(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1) {
                existStrings.add(getResources().getString(R.string.wide_thigh));
            }

            if (StringUtils.isNumeric(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1) {
                existStrings.add(getResources().getString(R.string.big_belly));
            }

            if (StringUtils.isNumeric(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1) {
                existStrings.add(getResources().getString(R.string.wide_shank));
            }
            if (StringUtils.isNumeric(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1) {
                existStrings.add(getResources().getString(R.string.short_leg));
            }
            if (StringUtils.isNumeric(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3) {
                existStrings.add(getResources().getString(R.string.cylinder_waist));
            }
            if (StringUtils.isNumeric(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2) {
                existStrings.add(getResources().getString(R.string.soft_chest));
            }
            if (StringUtils.isNumeric(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1) {
                existStrings.add(getResources().getString(R.string.big_butt));
            }
            if (StringUtils.isNumeric(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2) {
                existStrings.add(getResources().getString(R.string.short_neck));
            }
            if (StringUtils.isNumeric(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1) {
                existStrings.add(getResources().getString(R.string.wide_neck));
            }
            if (StringUtils.isNumeric(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1) {
                existStrings.add(getResources().getString(R.string.humpback));
            }
            // Every label is followed by a space. When no trait matches, the view is set to an
            // empty string.
            for (int i = 0; i < existStrings.size(); i++) {
                nameBuilder.append(existStrings.get(i));
                nameBuilder.append(" ");
            }
            tvForm.setText(nameBuilder.toString());


            StringBuilder styleBuilder = new StringBuilder();
            // The style is a bit mask. Bit i set means AppConfig.styles[i] is selected, so a
            // styleId of 5 (binary 101) picks styles[0] and styles[2].
            int styleId = Integer.parseInt(userInfo.getStyle());
            int judge;
            for (int i = 0; i < AppConfig.styles.length; i++) {
                judge = 1;
                if (((styleId >> i) & judge) == 1) {
                    styleBuilder.append(AppConfig.styles[i] + " ");
                }
            }
        }
    }

    /**
     * Builds the figure-trait popup, fills its checkboxes from the stored profile, and posts all
     * eleven values at once when save is tapped. While the popup is shown the activity window is
     * dimmed to alpha 0.7, and the dismiss listener sets it back to 1.
     */
    private void showForm() {

        View popupWindow_view = getContext().getLayoutInflater().inflate(
                R.layout.layout_popup_figure, null);
        if (popupWindow_view != null) {
            popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);

            final WindowManager.LayoutParams params = getContext().getWindow()
                    .getAttributes();
            params.alpha = 0.7f;
            getContext().getWindow().setAttributes(params);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.AnimBottom);//设置动画


            TextView close = (TextView) popupWindow_view.findViewById(R.id.tv_close);
            TextView save = (TextView) popupWindow_view.findViewById(R.id.btn_save);
            final CheckBox narrowShoulder = (CheckBox) popupWindow_view.findViewById(R.id.cb_narrow_shoulder);
            final CheckBox wideThigh = (CheckBox) popupWindow_view.findViewById(R.id.cb_wide_thigh);
            final CheckBox bigBelly = (CheckBox) popupWindow_view.findViewById(R.id.cb_big_belly);
            final CheckBox wideShank = (CheckBox) popupWindow_view.findViewById(R.id.cb_wide_shank);
            final CheckBox shortLeg = (CheckBox) popupWindow_view.findViewById(R.id.cb_short_leg);
            final CheckBox cylinderWaist = (CheckBox) popupWindow_view.findViewById(R.id.cb_cylinder_waist);
            final CheckBox softChest = (CheckBox) popupWindow_view.findViewById(R.id.cb_soft_chest);
            final CheckBox bigButt = (CheckBox) popupWindow_view.findViewById(R.id.cb_big_butt);
            final CheckBox shortNeck = (CheckBox) popupWindow_view.findViewById(R.id.cb_short_neck);
            final CheckBox wideNeck = (CheckBox) popupWindow_view.findViewById(R.id.cb_wide_neck);
            final CheckBox humpback = (CheckBox) popupWindow_view.findViewById(R.id.cb_humpback);

            // Reads the profile through localDbProvider into a local variable that shadows the
            // field. The field itself is updated only by the setFigure(true) call after a
            // successful save.
            UserInfo userInfo = localDbProvider.getUserInfo(loginedUser.getUid() + "");
            // The popup has not been shown yet, so its dismiss listener would never restore the
            // alpha; that is done here before returning.
            if (userInfo == null) {
                params.alpha = 1.0f;
                getContext().getWindow().setAttributes(params);
                return;
            }
            // A box is ticked under the same value rules setFigure uses for its labels, so the
            // popup and the figure label agree.
            narrowShoulder.setChecked(StringUtils.isNumeric(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2);
            wideThigh.setChecked(StringUtils.isNumeric(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1);
            bigBelly.setChecked(StringUtils.isNumeric(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1);
            wideShank.setChecked(StringUtils.isNumeric(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1);
            shortLeg.setChecked(StringUtils.isNumeric(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1);
            cylinderWaist.setChecked(StringUtils.isNumeric(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3);
            softChest.setChecked(StringUtils.isNumeric(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2);
            bigButt.setChecked(StringUtils.isNumeric(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1);
            shortNeck.setChecked(StringUtils.isNumeric(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2);
            wideNeck.setChecked(StringUtils.isNumeric(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1);
            humpback.setChecked(StringUtils.isNumeric(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each ticked box maps to its trait value and each unticked box to 0. For
                    // example, ticking only "cylinder waist" sends waist=3 and 0 for every other
                    // field.
                    int shoulder = 0;
                    if (narrowShoulder.isChecked()) {
                        shoulder = 2;
                    }
                    int shigh = 0;
                    if (wideThigh.isChecked()) {
                        shigh = 1;
                    }
                    int belly = 0;
                    if (bigBelly.isChecked()) {
                        belly = 1;
                    }
                    int shank = 0;
                    if (wideShank.isChecked()) {
                        shank = 1;
                    }
                    int legLength = 0;
                    if (shortLeg.isChecked()) {
                        legLength = 1;
                    }
                    int waist = 0;
                    if (cylinderWaist.isChecked()) {
                        waist = 3;
                    }
                    int solidity = 0;
                    if (softChest.isChecked()) {
                        solidity = 2;
                    }
                    int butt = 0;
                    if (bigButt.isChecked()) {
                        butt = 1;
                    }
                    int neckLength = 0;
                    if (shortNeck.isChecked()) {
                        neckLength = 2;
                    }
                    int neckSize = 0;
                    if (wideNeck.isChecked()) {
                        neckSize = 1;
                    }
                    int back = 0;
                    if (humpback.isChecked()) {
                        back = 1;
                    }

                    // The first array element is the endpoint and the rest are "name=value" pairs.
                    // The callback runs on the UI thread, so it can touch views directly.
                    new MyHttpReq(getContext()) {
                        @Override
                        public void handleResultOnUiThread(String re, int errorCode) {
                            // A non-zero errorCode selects the message at that index in the
                            // request_error array, and the response body is then ignored.
                            if (errorCode != 0) {
                                String[] errors = getResources().getStringArray(R.array.request_error);
                                showToast(errors[errorCode]);
                                return;
                            }

                            try {
                                // The TypeToken keeps the generic UserInfo type so that Gson
                                // builds UserInfo data; this is why the cast below is valid.
                                CommonData data = new Gson().fromJson(re, new TypeToken<CommonData<UserInfo>>() {
                                }.getType());

                                // The returned profile is saved first, so that setFigure(true),
                                // which reloads from the cache, shows the server's values.
                                // Dismissing the popup also restores the window alpha through the
                                // listener.
                                if (data.getRespCode() == 200) {
                                    LegacyLocalCache.getInstance().saveUserInfo((UserInfo) data.getData());
                                    setFigure(true);
                                    showToast(getResources().getString(R.string.revise_succeed));
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                    }
                                } else if (data.getRespCode() == 5001) {
                                    showToast(getResources().getString(R.string.authorize_expired));
                                } else {
                                    showToast(getResources().getString(R.string.revise_fail));
                                }
                            } catch (Exception e) {
                                showToast(getResources().getString(R.string.app_bug));
                                AppUtils.reportException(getContext(), e);
                            }
                        }
                    }.request(new String[]{AppConfig.apiBaseUrl + "User/saveUserInfo",
                            "shoulder=" + shoulder, "thigh=" + shigh, "belly=" + belly, "shank=" + shank, "leg_length=" + legLength,
                            "waist=" + waist, "chest_solidity=" + solidity, "butt_size=" + butt, "neck_length=" + neckLength,
                            "neck_size=" + neckSize, "humpback=" + back});
                }
            });
            // Any dismissal, from close, save or outside the popup, comes through here, so the
            // dimming is always undone in one place.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    getContext().getWindow().setAttributes(params);
                }
            });

            // A window created just above is not yet showing, so this branch shows it anchored to
            // the bottom of rl_root.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation((View) findViewById(R.id.rl_root),
                        Gravity.BOTTOM, 0, 0);
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The input starts with the current name. Only the positive button sends a request; the
     * negative button just closes the dialog.
     */
    private void showNickNameDlg() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppThemeAlert);
        builder.setTitle("请设置昵称");
        View view = View.inflate(this, R.layout.view_dlg_edit, null);
        final EditText input = (EditText) view.findViewById(R.id.et_input);
        input.setText(loginedUser.getUname());
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed on as typed, with no trimming and no check for an empty
                // value.
                resetNickName(input.getText().toString());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void resetNickName(final String nickname) {
        // The endpoint takes both the name and the avatar, so the current avatar is sent back with
        // the host prefix removed, leaving the stored path. With no avatar a single space is sent.
        // updateAvatar adds the same prefix back.
        String headImg = " ";
        if (loginedUser != null && loginedUser.getAvatar() != null) {
            headImg = loginedUser.getAvatar().replace(AppConfig.host("https://img.avatars.example/"), "");
        }

        new MyHttpReq(getContext()) {
            @Override
            public void handleResultOnUiThread(String re, int errorCode) {
                if (errorCode != 0) {
                    String[] errors = getResources().getStringArray(R.array.request_error);
                    showToast(errors[errorCode]);
                    return;
                }

                try {
                    JSONObject object = new JSONObject(re);
                    int code = object.getInt("code");
                    // Unlike the figure save, this reply is read as raw JSON for its "code" field.
                    // On 200 the in-memory user, the nickname view and the cached user are updated
                    // in that order.
                    if (code == 200) {
                        loginedUser.setUname(nickname);
                        tvNick.setText(nickname);
                        LegacyLocalCache.getInstance().saveUser(loginedUser);
                        // Reloads the cached profile and redraws the figure labels; the nickname
                        // view was already updated directly above.
                        setFigure(true);
                        showToast(getResources().getString(R.string.revise_succeed));
                    } else if (code == 5001) {
                        showToast(getResources().getString(R.string.authorize_expired));
                    } else {
                        showToast(getResources().getString(R.string.revise_fail));
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        }.request(new String[]{AppConfig.apiBaseUrl + "User/saveUserInfos",
                "uname=" + nickname, "avatar=" + headImg});
    }

    /**
     * Loads the profile with the same reload rule as setFigure, but draws the avatar from
     * loginedUser. When the avatar URL is null or empty, no load starts and the view keeps
     * whatever image it already shows.
     */
    private void setAvatar(boolean isRefresh) {
        if (isRefresh) {
            userInfo = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");
        } else {
            if (userInfo == null) {
                userInfo = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");
            }
        }
        if (loginedUser != null && loginedUser.getAvatar() != null && !loginedUser.getAvatar().isEmpty()) {
            String imgUrl = loginedUser.getAvatar();
            // The 324 by 324 size matches the crop output requested in onActivityResult. A load
            // error shows the default avatar image.
            Glide.with(getContext()).load(imgUrl)
                    .placeholder(R.mipmap.md_avatar_default)
                    .error(R.mipmap.md_avatar_default)
                    .override(324, 324)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> cb) {
                            ivAvatar.setImageDrawable(resource);
                        }
                    });
        }
    }

    /**
     * Content type given to the uploaded file part.
     */
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

    /**
     * Shows a loading dialog, posts the file as a multipart form, and on a 200 reply passes the
     * first returned image path to updateAvatar. The caller's file is deleted once the reply
     * arrives.
     */
    private void uploadAvatar(final File file) {
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getContext());
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        // The form field name "pic[]" and the file name "avatar.jpeg" are fixed, whatever the
        // local file is called.
        builder.addFormDataPart("pic[]", "avatar.jpeg", RequestBody.create(MEDIA_TYPE_IMAGE, file));
        RequestBody body = builder.build();
        new UpLoadImageOkHttpRequest(AppConfig.apiBaseUrl + "User/uploadImage") {
            @Override
            public void handleResult(String result, int errorCode) {
                // The dialog is closed and the file deleted before the error check, so this
                // cleanup happens on success and on failure alike.
                loadingDialog.dismiss();
                if (file.exists()) {
                    file.delete();
                }
                if (errorCode != 0) {
                    String[] errors = getResources().getStringArray(R.array.request_error);
                    showToast(errors[errorCode]);
                    return;
                }
                try {
                    UploadImageResponse response = new Gson().fromJson(result, UploadImageResponse.class);
                    // Only the first path in the returned image array is used; a reply with no
                    // images would throw here and end up in the catch block.
                    if (response.getCode() == 200) {
                        updateAvatar(response.getData().getImages()[0]);
                    } else if (response.getCode() == 5001) {
                        showToast(getResources().getString(R.string.authorize_expired));
                    } else {
                        // For codes other than 200 and 5001, the server's own message is shown
                        // rather than a local string.
                        showToast(response.getMessage());
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        }.execute(body);
    }

    /**
     * Created anew for each upload and dismissed in that upload's callback.
     */
    private LoadingDialog loadingDialog;

    /**
     * Saves the uploaded path as the user's avatar and re-sends the current name, because this
     * endpoint takes both; a null name is sent as empty.
     */
    private void updateAvatar(final String avatar) {
        new MyHttpReq(getContext()) {
            @Override
            public void handleResultOnUiThread(String re, int errorCode) {
                if (errorCode != 0) {
                    String[] errors = getResources().getStringArray(R.array.request_error);
                    showToast(errors[errorCode]);
                    return;
                }

                try {
                    JSONObject object = new JSONObject(re);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // The server keeps only the path, so the host prefix is added back before
                        // the value is cached, mirroring the prefix that resetNickName strips.
                        loginedUser.setAvatar(AppConfig.host("https://img.avatars.example/") + avatar);
                        LegacyLocalCache.getInstance().saveUser(loginedUser);
                        // The avatar view is not reloaded here; it already shows the local preview
                        // set when the crop result came in.
                        setFigure(true);
                        showToast(getResources().getString(R.string.revise_succeed));
                    } else if (code == 5001) {
                        showToast(getResources().getString(R.string.authorize_expired));
                    } else {
                        showToast(getResources().getString(R.string.revise_fail));
                    }
                } catch (Exception e) {
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                }
            }
        }.request(new String[]{AppConfig.apiBaseUrl + "User/saveUserInfos",
                "avatar=" + avatar, "uname=" + (loginedUser.getUname() != null ? loginedUser.getUname() : "")});
    }

    /**
     * Request code for the crop step. selectedImageCropped carries the temp crop file from the
     * crop request to its result.
     */
    private static final int REQUEST_CROP_ICON = 99;
    private Uri selectedImageCropped;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                // The picker was asked for one image, so only the first returned path is used.
                List<String> images = data.getStringArrayListExtra("select_result");
                Uri selectedImageUri = Uri.fromFile(new File(images.get(0)));
                File dir = new File(Environment.getExternalStorageDirectory() + "/oblerex");
                // The crop output goes to one fixed file under external storage in "oblerex". That
                // file is deleted and recreated empty each time.
                File tmpCrop = new File(Environment.getExternalStorageDirectory() + "/oblerex/crop_tmp.jpg");
                try {
                    // Continues only if the old temp file was absent or was deleted, and the
                    // directory exists or was created. If any step fails, selectedImageCropped
                    // keeps its previous value; an exception stops here.
                    if (!tmpCrop.exists() || (tmpCrop.exists() && tmpCrop.delete())) {
                        if (dir.exists() || dir.mkdirs()) {
                            if (tmpCrop.createNewFile()) {
                                selectedImageCropped = Uri.fromFile(tmpCrop);
                            }
                        }
                    }
                } catch (IOException e) {
                    showToast(getResources().getString(R.string.app_bug));
                    AppUtils.reportException(getContext(), e);
                    return;
                }
                if (selectedImageUri != null) {
                    try {
                        // Asks a crop activity for a square 1:1 crop scaled to 324 by 324, written
                        // to selectedImageCropped; return-data is false so the image arrives
                        // through that file and not inside the result intent.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(selectedImageUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 324);
                        intent.putExtra("outputY", 324);
                        intent.putExtra("noFaceDetection", true);  // no face detection
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
                        startActivityForResult(intent, REQUEST_CROP_ICON);
                    } catch (Exception e) {
                        AppUtils.reportException(getContext(), e);
                    }
                }
            } else if (requestCode == REQUEST_CROP_ICON) {
                // The time stamp gives each compressed file its own name, so a new file never
                // clashes with one still waiting for upload.
                String compressFileName = "crop_avatar_tmp_" + System.currentTimeMillis() + ".jpg";
                final MediaUtils.CompressedImage imgFile = MediaUtils.compressImage(this, selectedImageCropped, compressFileName, 100);
                // The crop temp file is no longer needed once compression has read it.
                File crop = new File(selectedImageCropped.getPath());
                if (crop.exists()) {
                    crop.delete();
                }
                if (imgFile.file != null) {
                    // Shows the compressed image at once as a local preview. The file is deleted
                    // once it is displayed, or after the upload when one is made.
                    final boolean upload = DeviceUtils.isNetworkAvailable(getContext());
                    Glide.with(getContext()).load(imgFile.file).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> cb) {
                            ivAvatar.setImageDrawable(resource);
                            if (!upload && imgFile.file.exists()) {
                                imgFile.file.delete();
                            }
                        }
                    });
                    // When the network is available the upload takes over the file, so the preview
                    // callback leaves it in place; otherwise the preview callback deletes it.
                    if (upload) {
                        uploadAvatar(imgFile.file);
                    }
                }
            } else if (requestCode == PROFILE_SET) {
                // Both the base-info and style screens return here, and reloading from the cache
                // picks up whatever they saved.
                setFigure(true);
            }
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar title is set before the base class's onCreate runs.
        setActionbarTitle("个人信息");
        super.onCreate(savedInstanceState);
    }
}
