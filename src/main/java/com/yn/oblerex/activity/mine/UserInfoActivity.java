/*
 * Shows and edits the signed-in user's profile: avatar, nickname, body measurements, figure traits
 * and clothing style. Profile values are read from the local DataHelper store by the user's uid
 * and drawn by setAvatar, setNick and setFigure. Edits open other screens for a result, show a
 * dialog or a bottom popup, or run the pick, crop, compress and upload chain through
 * onActivityResult. After a server call succeeds with code 200, the popup save, updateAvatar and
 * resetNickName write the change to the local store and refresh the labels; code 5001 sends the
 * user to the login screen. The userInfo and loginedUser fields are shared state that these
 * callbacks overwrite and re-read.
 */
package com.yn.oblerex.activity.mine;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.login.FullLengthPhotoActivity;
import com.yn.oblerex.activity.login.LoginActivity;
import com.yn.oblerex.activity.photo.PhotoSelectorActivity;
import com.yn.oblerex.bean.UploadImageResponse;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.BaseApplication;
import com.yn.oblerex.core.Constants;
import com.yn.oblerex.core.LoadingDialog;
import com.yn.oblerex.core.OblerexApplication;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.net.MyHttpRequest;
import com.yn.oblerex.net.UpLoadImageOkHttpRequest;
import com.yn.oblerex.utils.ImageUtils;
import com.yn.oblerex.utils.PhoneUtils;
import com.yn.oblerex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    /**
     * Request code for the photo selector; its result starts the crop step.
     */
    private static final int REQUEST_IMAGE = 76;
    /**
     * Request code for the system crop screen; its result is compressed and uploaded as the new
     * avatar.
     */
    private static final int REQUEST_CROP_ICON = 99;
    /**
     * Used for both the base-info screen and the style screen, so either result refreshes the
     * labels through setFigure(true).
     */
    private static final int PROFILE_SETTED = 23;//个人信息设置成功
    private static final int FIGURE_SETTED = 44;//身材设置成功
    private static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    /**
     * Label table indexed by the stored somatotype code minus one, so the codes are 1-based while
     * the array is 0-based.
     */
    private String[] somatotype = Constants.BODY;
    /**
     * Same scheme as somatotype: the stored complexion code minus one picks the label.
     */
    private String[] complexion = Constants.SKIN;
    /**
     * Target file of the crop screen. It is set when the crop is launched and read again when the
     * crop result arrives, so it must outlive the gap between the two onActivityResult calls.
     */
    private Uri selectedImageCropped;
    private PopupWindow popupWindow;
    /**
     * Cached profile row for the logged-in uid; null when the store has none, and most display and
     * edit paths check for that.
     */
    private UserInfo userInfo;
    /**
     * Intent extra; the value "nick" makes doBusiness open the nickname dialog as soon as the
     * screen starts.
     */
    private String reason;
    /**
     * Created again for each avatar upload and dismissed in that upload's result callback.
     */
    private LoadingDialog loadingDialog;
    private ImageView ivAvatar;
    private RelativeLayout rlAvatar;
    private RelativeLayout rlNick;
    private TextView tvNick;
    private RelativeLayout rlBaseInfo;
    private TextView tvBaseInfo;
    private RelativeLayout rlForm;
    private TextView tvForm;
    private RelativeLayout rlStyle;
    private TextView tvStyle;
    private RelativeLayout rlFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle("个人信息");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        // Read once here and acted on later in doBusiness.
        reason = getIntent().getStringExtra("reason");
    }

    @Override
    public void initView() {
        final ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.mipmap.md_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        tvStyle = (TextView) findViewById(R.id.tv_style);

        rlFull = (RelativeLayout) findViewById(R.id.fl_full);

        // The uid is turned into a String by concatenation, because DataHelper looks rows up by
        // string key.
        userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
        // The three setters run in this order; setAvatar loads userInfo, so setFigure (called with
        // false) keeps that row instead of reading it again.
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
                rlBaseInfo.setPressed(true);
                // Without a stored profile there is nothing to pre-fill, so the tap does nothing.
                if (userInfo == null) {
                    return;
                }
                // Passes the current measurement and code strings so the next screen starts with
                // the saved values; its result comes back under PROFILE_SETTED.
                Intent baseInfoIntent = new Intent(getContext(), ResetProfileActivity.class);
                Bundle baseInfo = new Bundle();
                baseInfo.putString("height", userInfo.getHeight());
                baseInfo.putString("weight", userInfo.getWeight());
                baseInfo.putString("age", userInfo.getAge());
                baseInfo.putString("somatotype", userInfo.getSomatotype());
                baseInfo.putString("complexion", userInfo.getComplexion());
                baseInfoIntent.putExtras(baseInfo);
                startActivityForResult(baseInfoIntent, PROFILE_SETTED);
            }
        });
        //身材
        rlForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlForm.setPressed(true);
                showForm();
            }
        });
        //服装风格
        rlStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlStyle.setPressed(true);
                // Unlike the base-info row, this screen opens even with no profile; the bundle is
                // then just empty.
                Intent chooseStyle = new Intent(getContext(), ChooseStyleActivity.class);
                Bundle styleBundle = new Bundle();
                if (userInfo != null) {
                    styleBundle.putString("style", userInfo.getStyle());
                    styleBundle.putString("height", userInfo.getHeight());
                    styleBundle.putString("weight", userInfo.getWeight());
                    styleBundle.putString("age", userInfo.getAge());
                    styleBundle.putString("body", userInfo.getSomatotype());
                    styleBundle.putString("skin", userInfo.getComplexion());
                }
                chooseStyle.putExtras(styleBundle);
                startActivityForResult(chooseStyle, PROFILE_SETTED);
            }
        });
        //头像
        rlAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlAvatar.setPressed(true);
                //相册,单选
                Intent intent = new Intent(getContext(), PhotoSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        //查看全身照
        rlFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full-length photo screen in reset mode; no result is awaited, so
                // nothing here refreshes afterwards.
                Intent intent = new Intent(getContext(), FullLengthPhotoActivity.class);
                intent.putExtra("isReset", true);
                startActivity(intent);
            }
        });

    }

    /**
     * 设置身材
     */
    private void setFigure(boolean isRefresh) {
        if (isRefresh) {
            userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
        } else {
            if (userInfo == null) {
                userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
            }
        }
        if (userInfo != null) {
            // Height and weight are stored as decimal strings and cut to whole numbers for
            // display, e.g. "170.6" becomes 170.
            String height = ((int) Float.parseFloat(userInfo.getHeight())) + "";
            String weight = ((int) Float.parseFloat(userInfo.getWeight())) + "";
            // Stored codes are 1-based; e.g. somatotype "3" gives index 2. A code of "0" gives -1,
            // and any index outside the array falls back to 0 below.
            int somato = Integer.parseInt(userInfo.getSomatotype()) - 1;
            int skin = Integer.parseInt(userInfo.getComplexion()) - 1;
            if (somato >= somatotype.length || somato < 0) {
                somato = 0;
            }
            if (skin >= complexion.length || skin < 0) {
                skin = 0;
            }
            tvBaseInfo.setText(height + "cm " + weight + "kg " + userInfo.getAge() + "岁 " + somatotype[somato] + " 肤色" + complexion[skin]);
            List<String> list = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            // Each trait is listed only when its code equals one specific value (2 for shoulder,
            // neck length and chest, 3 for waist, 1 for the rest). showForm and its save handler
            // use the same values, so a change to one code must be made in all three places.
            if (StringUtils.isNum(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2) {
                list.add("肩窄");
            }
            Log.d("UserInfo", "getThigh:" + userInfo.getThigh());
            if (StringUtils.isNum(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1) {
                list.add("大腿粗");
            }
            if (StringUtils.isNum(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1) {
                list.add("肚子大");
            }
            if (StringUtils.isNum(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1) {
                list.add("小腿粗");
            }
            if (StringUtils.isNum(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1) {
                list.add("腿短");
            }
            if (StringUtils.isNum(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3) {
                list.add("直筒腰");
            }
            if (StringUtils.isNum(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2) {
                list.add("胸软");
            }
            if (StringUtils.isNum(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1) {
                list.add("屁股大");
            }
            if (StringUtils.isNum(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2) {
                list.add("脖子短");
            }
            if (StringUtils.isNum(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1) {
                list.add("脖子粗");
            }
            if (StringUtils.isNum(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1) {
                list.add("驼背");
            }
            // Joins the trait labels with a trailing space each; with no matching traits the label
            // becomes empty.
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i));
                builder.append(" ");
            }
            tvForm.setText(builder.toString());
            StringBuilder styleBuilder = new StringBuilder();
            // Style is a bit mask: bit i set selects Constants.STYLE[i]. E.g. "5" is binary 101
            // and shows STYLE[0] and STYLE[2]; bits at or past STYLE.length are ignored. A
            // non-numeric style string throws here.
            int postStyle = Integer.parseInt(userInfo.getStyle());
            for (int i = 0; i < Constants.STYLE.length; i++) {
                if (((postStyle >> i) & 1) == 1) {
                    styleBuilder.append(Constants.STYLE[i] + " ");
                }
            }
            tvStyle.setText(styleBuilder.toString());
        }
    }

    /**
     * Re-reads the user row from the store, replacing loginedUser, then shows the name or the
     * prompt text when it is null or empty.
     */
    private void setNick(boolean isRefresh) {
        loginedUser = DataHelper.getInstance(getContext()).getUser("" + loginedUser.getUid());
        if (loginedUser.getUname() == null || TextUtils.isEmpty(loginedUser.getUname())) {
            tvNick.setText("点击设置");
        } else {
            tvNick.setText(loginedUser.getUname());
        }
    }

    /**
     * Makes sure userInfo is loaded, then draws the avatar URL from loginedUser at 324x324 with
     * the default image as placeholder and on error. With no avatar URL the ImageView keeps its
     * layout image.
     */
    private void setAvatar(boolean isRefresh) {
        if (isRefresh) {
            userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
        } else {
            if (userInfo == null) {
                userInfo = DataHelper.getInstance(getContext()).getUserInfo("" + loginedUser.getUid());
            }
        }
        if (loginedUser != null && loginedUser.getAvatar() != null && !loginedUser.getAvatar().isEmpty()) {
            Log.d(TAG, "avatar:" + loginedUser.getAvatar());
            Picasso.with(getContext())
                    .load(loginedUser.getAvatar())
                    .placeholder(R.mipmap.md_avatar_default)
                    .error(R.mipmap.md_avatar_default)
                    .resize(324, 324).into(ivAvatar);
        }
    }

    @Override
    public void doBusiness(Context mContext) {
        // Posting to the handler delays the dialog until the current lifecycle call has returned,
        // rather than building it mid-setup.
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
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, crops and edit screens return no OK result and change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                // Only the first selected path is used, matching the single-selection limit set
                // when the selector was opened.
                List<String> list = data.getStringArrayListExtra("select_result");
                Uri source = Uri.fromFile(new File(list.get(0)));
                // The crop output always goes to one fixed file that is deleted and recreated
                // empty each time, so an earlier crop cannot be mistaken for the new one.
                File cropFile = new File(Environment.getExternalStorageDirectory() + "/oblerex/crop_tmp.jpg");
                if (cropFile.exists()) {
                    cropFile.delete();
                }
                try {
                    cropFile.createNewFile();
                    selectedImageCropped = Uri.fromFile(cropFile);
                } catch (IOException ex) {
                    showToast("获取图片失败!" + ex.toString());
                    return;
                }
                if (source != null) {
                    try {
                        // Asks the system crop screen for a square 324x324 image written to
                        // selectedImageCropped. With return-data false the image is written to
                        // that file rather than returned in the intent. If no activity handles the
                        // action, the catch shows a toast instead.
                        Intent shearPictureIntent = new Intent("com.android.camera.action.CROP");
                        shearPictureIntent.setDataAndType(source, "image/*");
                        shearPictureIntent.putExtra("crop", "true");
                        shearPictureIntent.putExtra("aspectX", 1);
                        shearPictureIntent.putExtra("aspectY", 1);
                        shearPictureIntent.putExtra("outputX", 324);
                        shearPictureIntent.putExtra("outputY", 324);
                        shearPictureIntent.putExtra("noFaceDetection", true);
                        shearPictureIntent.putExtra("return-data", false);
                        shearPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
                        startActivityForResult(shearPictureIntent, REQUEST_CROP_ICON);
                    } catch (Exception e) {
                        showToast("获取图片失败!");
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CROP_ICON) {
                // The compressed file name from the previous avatar change is kept in preferences
                // so that file can be deleted now and only one compressed copy stays on disk.
                String oldFileName = pref.getString("old_avatar", "");
                if (!TextUtils.isEmpty(oldFileName)) {
                    File old_avatar = new File(Environment.getExternalStorageDirectory() + "/oblerex/" + oldFileName);
                    if (old_avatar.exists()) {
                        old_avatar.delete();
                    }
                }
                // A timestamp in the name gives each compressed avatar a new path, so image caches
                // keyed by path do not show the previous picture.
                String newFileName = "crop_avatar_tmp_" + System.currentTimeMillis() + ".jpg";
                ImageUtils.ImageFile imgFile = ImageUtils.getCompressedImage(this, selectedImageCropped, newFileName, 100);
                pref.edit().putString("old_avatar", newFileName).commit();

                // The new avatar is shown from the local file at once, before any upload; with no
                // network it is only shown locally and not sent.
                Picasso.with(getContext())
                        .load(imgFile.file)
                        .into(ivAvatar);
                if (PhoneUtils.isNetworkAvailable(getContext())) {
                    uploadAvatar(imgFile.file);
                }
            } else if (requestCode == PROFILE_SETTED) {
                //个人信息修改完成
                setFigure(true);
            }
        }
    }

    /**
     * Uploads the compressed avatar as a multipart form, then on success passes the server's image
     * name to updateAvatar, which saves it on the profile. The loading dialog is dismissed first
     * in every result path.
     */
    private void uploadAvatar(File file) {
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getContext());

        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        // The form part name "pic[]" and the file name are what the upload endpoint receives; the
        // body is typed as a generic image.
        multipartBuilder.addFormDataPart("pic[]", "avatar.jpeg", RequestBody.create(MEDIA_TYPE_IMAGE, file));
        RequestBody requestBody = multipartBuilder.build();
        new UpLoadImageOkHttpRequest("http://api.app.example/Api/User/uploadImage") {
            @Override
            public void handleResult(String result, int errorCode) {
                loadingDialog.dismiss();
                // A non-zero errorCode is used directly as an index into the requestError string
                // array to pick the message.
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Gson gson = new Gson();
                        UploadImageResponse upRes = gson.fromJson(result, UploadImageResponse.class);
                        // Only the first returned image name is used; a missing data block or
                        // empty array throws and ends in the system-error toast below.
                        if (upRes.getCode() == 200) {//成功
                            updateAvatar(upRes.getData().getImages()[0]);
                        } else if (upRes.getCode() == 5001) {
                            // After a 100 ms delay the login screen is started and the
                            // application's removeAll is called; the other server callbacks in
                            // this class handle code 5001 the same way.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getContext(), LoginActivity.class));
                                    ((BaseApplication) OblerexApplication.getContext()).removeAll();
                                }
                            }, 100);
                        } else {
                            // Any other code shows the server's own message.
                            showToast(upRes.getMessage());
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.systemError));
                        Log.e("UserInfoActivity", "add avatar error:" + e.toString());
                    }
                }
            }
        }.execute(requestBody);
    }

    /**
     * 显示身材设置弹窗
     */
    private void showForm() {
        View form = getContext().getLayoutInflater().inflate(R.layout.layout_popupform, null);
        if (form != null) {
            popupWindow = new PopupWindow(form, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置半透明背景
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            //设置窗口透明度
            final WindowManager.LayoutParams params = getContext().getWindow().getAttributes();
            // The activity window is dimmed before the profile row is checked, so the early return
            // below must set alpha back to 1.0 or the screen would stay dim with no popup.
            params.alpha = 0.7f;
            getContext().getWindow().setAttributes(params);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            TextView tv_close = (TextView) form.findViewById(R.id.tv_close);
            CheckBox btnSave = (CheckBox) form.findViewById(R.id.btn_tool_save);
            CheckBox rg_ham_thick = (CheckBox) form.findViewById(R.id.rg_ham_thick);
            CheckBox rg_shank_thick = (CheckBox) form.findViewById(R.id.rg_shank_thick);
            CheckBox rg_leg_short = (CheckBox) form.findViewById(R.id.rg_leg_short);
            CheckBox rb_w_tubular = (CheckBox) form.findViewById(R.id.rb_w_tubular);
            CheckBox rb_b_big = (CheckBox) form.findViewById(R.id.rb_b_big);
            CheckBox rb_cs_soft = (CheckBox) form.findViewById(R.id.rb_cs_soft);
            CheckBox rb_h_big = (CheckBox) form.findViewById(R.id.rb_h_big);
            CheckBox rb_nl_short = (CheckBox) form.findViewById(R.id.rb_nl_short);
            CheckBox rb_nt_thick = (CheckBox) form.findViewById(R.id.rb_nt_thick);
            CheckBox rb_sl_y = (CheckBox) form.findViewById(R.id.rb_sl_y);
            CheckBox rb_h_yes = (CheckBox) form.findViewById(R.id.rb_h_yes);

            // This local row shadows the userInfo field and is re-read from the store, so the
            // popup always starts from stored values; the save handler below updates this local
            // copy.
            final UserInfo userInfo = dataHelper.getUserInfo("" + loginedUser.getUid());
            if (userInfo == null) {
                params.alpha = 1.0f;
                getContext().getWindow().setAttributes(params);
                return;
            }

            // Same code-to-trait rules as setFigure: each box is checked only when its stored code
            // equals that trait's flagged value.
            if (StringUtils.isNum(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1) {
                rg_ham_thick.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1) {
                rg_shank_thick.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1) {
                rg_leg_short.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3) {
                rb_w_tubular.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1) {
                rb_b_big.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2) {
                rb_cs_soft.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1) {
                rb_h_big.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2) {
                rb_nl_short.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1) {
                rb_nt_thick.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2) {
                rb_sl_y.setChecked(true);
            }
            if (StringUtils.isNum(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1) {
                rb_h_yes.setChecked(true);
            }
            // Each box maps to its flagged code when checked and to 0 when not, e.g. checked
            // shoulder gives 2 and an unchecked one gives 0. All eleven codes are sent on each
            // save, whether changed or not.
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int shoulder;
                    if (rb_sl_y.isChecked()) {
                        shoulder = 2;
                    } else {
                        shoulder = 0;
                    }
                    int belly;
                    if (rb_b_big.isChecked()) {
                        belly = 1;
                    } else {
                        belly = 0;
                    }
                    int leg_length;
                    if (rg_leg_short.isChecked()) {
                        leg_length = 1;
                    } else {
                        leg_length = 0;
                    }

                    int waist;
                    if (rb_w_tubular.isChecked()) {
                        waist = 3;
                    } else {
                        waist = 0;
                    }

                    int butt_size;
                    if (rb_h_big.isChecked()) {
                        butt_size = 1;
                    } else {
                        butt_size = 0;
                    }

                    int chest_solidity;
                    if (rb_cs_soft.isChecked()) {
                        chest_solidity = 2;
                    } else {
                        chest_solidity = 0;
                    }

                    int thigh;
                    if (rg_ham_thick.isChecked()) {
                        thigh = 1;
                    } else {
                        thigh = 0;
                    }

                    int shank;
                    if (rg_shank_thick.isChecked()) {
                        shank = 1;
                    } else {
                        shank = 0;
                    }

                    int neck_size;
                    if (rb_nt_thick.isChecked()) {
                        neck_size = 1;
                    } else {
                        neck_size = 0;
                    }

                    int neck_length;
                    if (rb_nl_short.isChecked()) {
                        neck_length = 2;
                    } else {
                        neck_length = 0;
                    }

                    int humpback;
                    if (rb_h_yes.isChecked()) {
                        humpback = 1;
                    } else {
                        humpback = 0;
                    }
                    new MyHttpRequest(getContext()) {
                        @Override
                        public void handleResult(String result, int errorCode) {
                            if (errorCode != 0) {
                                String[] error = getResources().getStringArray(R.array.requestError);
                                showToast(error[errorCode]);
                            } else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    int code = json.getInt("code");
                                    // Only after the server accepts the values are they copied
                                    // into the local row, saved and redrawn; a failure leaves both
                                    // the store and the popup as they were.
                                    if (code == 200) {
                                        //成功
                                        userInfo.setUid("" + loginedUser.getUid());
                                        userInfo.setBelly(belly + "");
                                        userInfo.setButt_size(butt_size + "");
                                        userInfo.setChest_solidity(chest_solidity + "");
                                        userInfo.setHumpback(humpback + "");
                                        userInfo.setLeg_length(leg_length + "");
                                        userInfo.setNeck_size(neck_size + "");
                                        userInfo.setNeck_length(neck_length + "");
                                        userInfo.setShank(shank + "");
                                        userInfo.setShoulder(shoulder + "");
                                        userInfo.setWaist(waist + "");
                                        userInfo.setThigh(thigh + "");
                                        DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
                                        setFigure(true);
                                        // Dismissing fires the dismiss listener below, which sets
                                        // the window alpha back to 1.0.
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        }
                                    } else if (code == 5001) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(new Intent(getContext(), LoginActivity.class));
                                                ((BaseApplication) OblerexApplication.getContext()).removeAll();
                                            }
                                        }, 100);
                                    }
                                } catch (Exception e) {
                                    // A malformed response or a save failure leaves the popup open
                                    // so the user can retry.
                                    showToast("保存信息错误!");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.request("http://api.app.example/Api/User/saveUserInfo",
                            "forWho=" + userInfo.getFor_who(),
                            "belly=" + belly,
                            "shoulder=" + shoulder,
                            "leg_length=" + leg_length,
                            "waist=" + waist,
                            "butt_size=" + butt_size,
                            "chest_solidity=" + chest_solidity,
                            "thigh=" + thigh,
                            "neck_size=" + neck_size,
                            "neck_length=" + neck_length,
                            "humpback=" + humpback);
                }
            });
            // Covers every way the popup closes (save, close button, outside tap) so the window
            // dimming is always undone.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1.0f;
                    getContext().getWindow().setAttributes(params);
                }
            });
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // Anchored to the bottom of the root view with no offset, using the bottom
                // animation style set above.
                popupWindow.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
            }
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close label only dismisses; nothing ticked in the popup is kept.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Saves the uploaded image name as the profile avatar. The current nickname is sent too, as an
     * empty string when there is none. On 200 the local user gets the image host prefix plus the
     * name, so the stored value is a full URL that setAvatar can load.
     */
    private void updateAvatar(String avatar) {
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 200) {
                            //成功
                            loginedUser.setAvatar("http://img1.app.example/" + avatar);
                            DataHelper.getInstance(getContext()).saveUser(loginedUser);
                            // The avatar itself was already drawn from the local file in
                            // onActivityResult, so only the profile labels are redrawn here.
                            setFigure(true);
                        } else if (code == 5001) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getContext(), LoginActivity.class));
                                    ((BaseApplication) OblerexApplication.getContext()).removeAll();
                                }
                            }, 100);
                        }
                    } catch (Exception e) {
                        showToast("更新头像失败!");
                    }
                }
            }
        }.request("http://api.app.example/Api/User/saveUserInfos",
                "avatar=" + avatar,
                "uname=" + (loginedUser.getUname() == null ? "" : loginedUser.getUname()));
    }

    /**
     * The field is pre-filled with the current name; confirming sends the text exactly as typed,
     * including an empty string, while cancel does nothing.
     */
    private void showNickNameDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeAlert);
        builder.setTitle("请设置昵称");
        View contentView = View.inflate(this, R.layout.view_edittext, null);
        final EditText et = (EditText) contentView.findViewById(R.id.et_input);
        et.setText(loginedUser.getUname());
        builder.setView(contentView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetNickName(et.getText().toString());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Saves a new nickname together with the current avatar. The avatar's image host prefix added
     * in updateAvatar is stripped, so the server gets the bare image name back. With no avatar a
     * single space is sent.
     */
    private void resetNickName(final String newNickName) {
        String avatar = " ";
        if (loginedUser != null && loginedUser.getAvatar() != null) {
            Log.d("UserInfo","avatar:" + loginedUser.getAvatar());
            avatar = loginedUser.getAvatar().replace("http://img1.app.example/","");
        }
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // Only on success is the new name written to loginedUser, the label and
                        // the store; a failure keeps the old name everywhere.
                        if (code == 200) {
                            //成功
                            loginedUser.setUname(newNickName);
                            tvNick.setText(newNickName);
                            DataHelper.getInstance(getContext()).saveUser(loginedUser);
                            setFigure(true);
                        } else if (code == 5001) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(getContext(), LoginActivity.class));
                                    ((BaseApplication) OblerexApplication.getContext()).removeAll();
                                }
                            }, 100);
                        }
                    } catch (Exception e) {
                        // Covers both a malformed response and a missing "code" key.
                        showToast("设置昵称失败!");
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.app.example/Api/User/saveUserInfos",
                "uname=" + newNickName,
                "avatar=" + avatar);
    }
}
