/*
 * Renders and edits the signed-in user's profile screen: avatar, nickname, a body summary line and
 * a figure-trait popup. initView reads the stored user and profile records through DataHelper,
 * fills the views, and wires a handler to each row. Edits go to the server through OkHttpRequest
 * subclasses; the local database is written only after a reply carrying code 200, and then a bus
 * event is posted. The avatar path chains two activity results: the image picker, then the system
 * crop, then compression and upload. The class is also registered on the Otto bus between resume
 * and destroy so that profile events refresh the summary.
 */
package mobi.oblerex.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import mobi.oblerex.android.R;
import mobi.oblerex.android.core.BaseActivity;
import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.core.UpLoadImageOkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.db.UserInfo;
import mobi.oblerex.android.entity.UploadImageResponse;
import mobi.oblerex.android.event.UserAvatarEvent;
import mobi.oblerex.android.event.UserNickEvent;
import mobi.oblerex.android.event.UserProfileEvent;
import mobi.oblerex.android.fragment.InputDialogFragment;
import mobi.oblerex.android.utils.ImageUtils;
import mobi.oblerex.android.utils.PhoneUtils;
import mobi.oblerex.android.utils.StringUtils;

import org.json.JSONObject;

/**
 * Acts as the InputDialogFragment data handler, so nickname text typed in that dialog comes back
 * through handleData with the request code that was put in its bundle.
 */
public class UserInfoActivity extends BaseActivity implements InputDialogFragment.DataHandler {
    /**
     * Request codes for startActivityForResult; onActivityResult branches on REQUEST_IMAGE and
     * REQUEST_CROP_ICON only.
     */
    private final static int REQUEST_IMAGE = 76;
    /**
     * Sent to InputDialogFragment as "requestCode" and matched again in handleData to recognise
     * the nickname dialog's result.
     */
    private final static int SETTING_NICK = 344;
    /**
     * onActivityResult has no branch for this code, so the summary line is refreshed only by
     * onUserProfileSetted or by saving the figure form.
     */
    private final static int PROFILE_SETTED = 23;
    private final static int FIGURE_SETTED = 44;
    private final static int REQUEST_CROP_ICON = 99;
    /**
     * Content type of the multipart file part built in uploadAvatar.
     */
    private final static MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
    ImageView iv_avatar;
    RelativeLayout rl_nick;
    RelativeLayout rl_baseInfo;
    RelativeLayout rl_form;
    TextView tv_nick;
    TextView tv_baseInfo;
    TextView tv_form;
    /**
     * Output file URI for the crop step. It is set when the crop is launched and read again when
     * REQUEST_CROP_ICON returns, so both results depend on the same instance field.
     */
    Uri selectedImageCropped;
    /**
     * Kept as a field so the save callback and the close button inside showForm can dismiss the
     * popup that showForm created.
     */
    PopupWindow popupWindow;
    /**
     * Cached profile record. setFigure and setAvatar reload it when asked to refresh, or when it
     * is still null.
     */
    UserInfo userInfo;
    /**
     * Lookup tables for stored codes that start at 1: a somatotype code of 1 reads index 0, and 5
     * reads index 4. setFigure relies on codes staying within 1..5 and 1..3.
     */
    String[] somatotype = {"瘦", "偏瘦", "精壮", "偏胖", "胖"};
    String[] complexion = {"偏白", "偏黄", "偏黑"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is stored before super.onCreate runs.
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
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        rl_nick = (RelativeLayout) findViewById(R.id.rl_nick);

        tv_nick = (TextView) findViewById(R.id.tv_nick);
        rl_baseInfo = (RelativeLayout) findViewById(R.id.rl_baseInfo);
        tv_baseInfo = (TextView) findViewById(R.id.tv_baseInfo);
        rl_form = (RelativeLayout) findViewById(R.id.rl_form);
        tv_form = (TextView) findViewById(R.id.tv_form);

        // Reads the profile record for the logged-in uid once. setAvatar and setFigure below then
        // reuse this cached value because they are called with isRefresh false.
        final DataHelper dataHelper = DataHelper.getInstance(getContext());
        userInfo = dataHelper.getUserInfo(loginedUser.getUid());

        // Shows the circular default image first. setAvatar replaces it only when a stored avatar
        // URL exists.
        Glide.with(getContext()).load(R.mipmap.img_default_avatar).bitmapTransform(new CropCircleTransformation(getContext())).into(iv_avatar);
        setAvatar(false);

        setNick(false);

        setFigure(false);

        rl_nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the bundle InputDialogFragment reads: a title, the current name as
                // initial text, the SETTING_NICK code that handleData checks, and the button
                // labels.
                rl_nick.setPressed(true);
                Bundle bundle = new Bundle();
                bundle.putString("title", "请设置昵称");
                bundle.putString("text", loginedUser.getUname());
                bundle.putInt("requestCode", SETTING_NICK);
                bundle.putString("posButton", "确定");
                bundle.putString("negButton", "取消");
                InputDialogFragment.show(UserInfoActivity.this, bundle);
            }
        });
        rl_baseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_baseInfo.setPressed(true);
                Intent intent = new Intent(getContext(), SetProfileActivity.class);
                android.os.Bundle bundle = new android.os.Bundle();
                // for_who is stored as a string and parsed here, so it must be numeric. A null
                // userInfo or a non-numeric value would throw on this click.
                bundle.putInt("for_who", Integer.parseInt(userInfo.getFor_who()));
                bundle.putString("activity", "userinfoactivity");
                intent.putExtras(bundle);
                // Starts the base-info editor. No result handling exists for this code in
                // onActivityResult.
                startActivityForResult(intent, PROFILE_SETTED);
            }
        });

        rl_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_form.setPressed(true);
                showForm();
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker in single-select mode with one image and a camera entry. The
                // chosen path comes back to onActivityResult under REQUEST_IMAGE.
                Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });
    }

    /**
     * Builds two summary strings from the profile record. tv_baseInfo shows height, weight, age
     * and the two table labels, and tv_form shows up to four figure traits followed by an
     * ellipsis.
     */
    private void setFigure(boolean isRefresh) {
        // With isRefresh true the database copy always replaces the cache; otherwise it is loaded
        // only if nothing is cached yet.
        if (isRefresh) {
            userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
        } else {
            if (userInfo == null) {
                userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
            }
        }
        if (userInfo != null) {
            // Strips the ".00" the stored decimals carry, so "170.00" becomes "170cm". Somatotype
            // and complexion must parse as integers within the table ranges, or this line throws.
            tv_baseInfo.setText(userInfo.getHeight().replace(".00", "") + "cm " + userInfo.getWeight().replace(".00", "") + "kg " + userInfo.getAge() + "岁 "
                    + somatotype[Integer.parseInt(userInfo.getSomatotype()) - 1] + " " + complexion[Integer.parseInt(userInfo.getComplexion()) - 1]);

            // Each trait counts only when its field is numeric and equals one specific code.
            // Shoulder, chest_solidity and neck_length use 2, waist uses 3, and the rest use 1.
            // The same codes are used by showForm's checkboxes and save handler.
            List<String> figure = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNum(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2) {
                figure.add("肩窄");
            }
            Log.d("UserInfo", "getThigh:" + userInfo.getThigh());
            if (StringUtils.isNum(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1) {
                figure.add("大腿粗");
            }
            if (StringUtils.isNum(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1) {
                figure.add("肚子大");
            }
            if (StringUtils.isNum(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1) {
                figure.add("小腿粗");
            }
            if (StringUtils.isNum(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1) {
                figure.add("腿短");
            }
            if (StringUtils.isNum(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3) {
                figure.add("直筒腰");
            }
            if (StringUtils.isNum(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2) {
                figure.add("胸软");
            }
            if (StringUtils.isNum(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1) {
                figure.add("屁股大");
            }
            if (StringUtils.isNum(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2) {
                figure.add("脖子短");
            }
            if (StringUtils.isNum(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1) {
                figure.add("脖子粗");
            }
            if (StringUtils.isNum(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1) {
                figure.add("驼背");
            }
            // The text is cleared first so that, when no trait matches, the previous summary does
            // not stay on screen.
            tv_form.setText("");
            // Caps the summary at four labels (indices 0..3). With six matches maxIndex is 3 and
            // the first four are shown; with two matches it is 1 and both are shown; with none it
            // is -1 and the loop is skipped.
            int maxIndex = figure.size() > 3 ? 3 : figure.size() - 1;
            if (maxIndex >= 0) {
                for (int i = 0; i <= maxIndex; i++) {
                    Log.d("Userinfo", "figure.get(i):" + i + "," + figure.get(i));
                    sb.append(figure.get(i));
                    sb.append(" ");
                }
                // The ellipsis is added whenever at least one trait is shown, even if every trait
                // fit.
                sb.append("...");
                tv_form.setText(sb.toString());
            }
        }
    }

    /**
     * Always reloads the logged-in user from the database, whatever isRefresh is, and replaces the
     * loginedUser field. It then shows the stored name, or the prompt text when the name is null
     * or empty.
     */
    private void setNick(boolean isRefresh) {
        //昵称
        loginedUser = DataHelper.getInstance(getContext()).getUser(loginedUser.getUid());

        if (loginedUser.getUname() != null && !TextUtils.isEmpty(loginedUser.getUname())) {
            tv_nick.setText(loginedUser.getUname());
        } else {
            tv_nick.setText("点击设置");
        }
    }

    /**
     * Uses the same refresh-or-lazy-load rule as setFigure. Glide loads the URL only when it is
     * non-null and non-empty; otherwise the default image set in initView stays.
     */
    private void setAvatar(boolean isRefresh) {
        if (isRefresh) {
            userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
        } else {
            if (userInfo == null) {
                userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
            }
        }
        // Placeholder and error both use the default avatar, so a failed download leaves the same
        // image as before.
        if (userInfo != null && userInfo.getAvatar() != null && !userInfo.getAvatar().isEmpty()) {
            Log.d(TAG, "avatar:" + userInfo.getAvatar());
            Glide.with(getContext()).load(userInfo.getAvatar()).placeholder(R.mipmap.img_default_avatar).error(R.mipmap.img_default_avatar)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into(iv_avatar);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Handles the two avatar steps, and only when resultCode is RESULT_OK. A cancelled picker or
     * crop does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserInfoAcitivity","resultCode:"+resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                // Only the first path is used, because the picker was opened in single mode with a
                // count of 1.
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                Log.d("UserInfoAcitivity", "image file:" + path.get(0));
                Uri fileUri = Uri.fromFile(new File(path.get(0)));
                Log.d("UserInfoAcitivity", "image file:" + path.get(0));

                // Deletes and recreates a fixed temp file under external storage, so each crop
                // writes into an empty file. If the file cannot be created, a toast is shown and
                // the crop is not started.
                final File f = new File(Environment.getExternalStorageDirectory() + "/oblerex/crop_tmp.jpg");
                if (f.exists()) {
                    f.delete();
                }
                try {
                    f.createNewFile();
                    selectedImageCropped = Uri.fromFile(f);
                } catch (IOException e) {
                    showToast("获取图片失败!" + e.toString());
                    return;
                }
                if (fileUri != null) {
                    try {
                        // Asks the system crop activity for a 1:1 image of 480 by 480. With
                        // return-data false, the result is written to selectedImageCropped instead
                        // of the intent. Any exception while starting it is only printed.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(fileUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 480);
                        intent.putExtra("outputY", 480);
                        intent.putExtra("noFaceDetection", true);
                        intent.putExtra("return-data", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageCropped);
                        startActivityForResult(intent, REQUEST_CROP_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CROP_ICON) {
                // Deletes the compressed avatar file left by the previous upload, whose name is
                // kept under "old_avatar" in preferences, so only one such file stays on disk.
                String oldFileName = pref.getString("old_avatar", "");
                if (!TextUtils.isEmpty(oldFileName)) {
                    File old_avatar = new File(Environment.getExternalStorageDirectory() + "/oblerex/" + oldFileName);
                    if (old_avatar.exists())
                        old_avatar.delete();
                }
                // A millisecond timestamp makes each compressed file name unique. The name is
                // saved right away so the next crop can delete this file.
                String newFileName = "crop_avatar_tmp_" + System.currentTimeMillis() + ".jpg";
                ImageUtils.ImageFile imgFile = ImageUtils.getCompressedImage(this, selectedImageCropped, newFileName, 100);
                editor.putString("old_avatar", newFileName);
                editor.commit();

                // Shows the local compressed file at once. Without network the new avatar is only
                // displayed and is neither uploaded nor stored.
                Glide.with(getContext()).load(imgFile.file).bitmapTransform(new CropCircleTransformation(getContext())).into(iv_avatar);
                if (PhoneUtils.isNetworkAvailable(getContext())) {
                    uploadAvatar(imgFile.file);
                }
            }
        }
    }

    /**
     * Uploads the file as form part "pic[]" behind a loading dialog that is dismissed on every
     * reply. On code 200 it hands the first returned image path to updateAvatar, which records it
     * as the user's avatar on the server.
     */
    private void uploadAvatar(File file) {
        final Dialog dialog = getLoaddingDialog(getResources().getString(R.string.waitting));
        dialog.show();
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        multipartBuilder.addFormDataPart("pic[]", "avatar.jpeg", RequestBody.create(MEDIA_TYPE_IMAGE, file));
        RequestBody requestBody = multipartBuilder.build();
        new UpLoadImageOkHttpRequest(Constants.API_URL + "User/uploadImage") {
            @Override
            public void handleResult(String result, int errorCode) {
                dialog.dismiss();
                // A non-zero errorCode indexes the requestError string array, so each code the
                // request class reports needs a matching entry.
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Gson gson = new Gson();
                        final UploadImageResponse upRes = gson.fromJson(result, UploadImageResponse.class);
                        // The server's other codes show its message. Parsing failures, or an empty
                        // images array, fall into the catch and show the system error.
                        if (upRes.getCode() == 200) {
                            updateAvatar(upRes.getData().getImages()[0], loginedUser.getUname());
                        } else {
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
     * Shows a bottom popup of trait checkboxes pre-filled from the stored profile. It dims the
     * activity window to 0.7 alpha while the popup is open, and the dismiss listener restores 1.0.
     */
    private void showForm() {
        ViewGroup actionView = (ViewGroup) getContext().getLayoutInflater().inflate(R.layout.layout_popupform, null);
        if (actionView != null) {
            popupWindow = new PopupWindow(actionView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Semi-transparent black background. Together with setFocusable(true), it lets the
            // popup take focus and close on an outside touch.
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            final WindowManager.LayoutParams params = getContext().getWindow().getAttributes();
            params.alpha = 0.7f;
            getContext().getWindow().setAttributes(params);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            TextView tv_close = (TextView) actionView.findViewById(R.id.tv_close);
            CheckBox btn_save = (CheckBox) actionView.findViewById(R.id.btn_save);
            final CheckBox rg_ham_thick = (CheckBox) actionView.findViewById(R.id.rg_ham_thick);
            final CheckBox rg_shank_thick = (CheckBox) actionView.findViewById(R.id.rg_shank_thick);
            final CheckBox rg_leg_short = (CheckBox) actionView.findViewById(R.id.rg_leg_short);
            final CheckBox rb_w_tubular = (CheckBox) actionView.findViewById(R.id.rb_w_tubular);
            final CheckBox rb_b_big = (CheckBox) actionView.findViewById(R.id.rb_b_big);
            final CheckBox rb_cs_soft = (CheckBox) actionView.findViewById(R.id.rb_cs_soft);
            final CheckBox rb_h_big = (CheckBox) actionView.findViewById(R.id.rb_h_big);
            final CheckBox rb_nl_short = (CheckBox) actionView.findViewById(R.id.rb_nl_short);
            final CheckBox rb_nt_thick = (CheckBox) actionView.findViewById(R.id.rb_nt_thick);
            final CheckBox rb_sl_y = (CheckBox) actionView.findViewById(R.id.rb_sl_y);
            final CheckBox rb_h_yes = (CheckBox) actionView.findViewById(R.id.rb_h_yes);

            // Loads a fresh record into a local that shadows the field. The save callback below
            // updates and saves this copy, not the cached field.
            final UserInfo userInfo = dataHelper.getUserInfo(loginedUser.getUid());
            // With no profile record the dimming is undone and the method returns before the popup
            // is shown.
            if (userInfo == null) {
                params.alpha = 1.0f;
                getContext().getWindow().setAttributes(params);
                return;
            }
            // Pre-checks each box using the same field codes setFigure uses, so a trait shown in
            // the summary appears checked here.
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

            // Sends all eleven traits on every save, with unchecked boxes as 0. for_who is taken
            // from the stored record so the server updates the same profile.
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A checked box maps back to the code its trait is read with. Shoulder,
                    // neck_length and chest_solidity use 2, waist uses 3, and the others use 1, so
                    // the summary can read the value back.
                    final int shoulder = rb_sl_y.isChecked() ? 2 : 0;
                    final int belly = rb_b_big.isChecked() ? 1 : 0;
                    final int leg_length = rg_leg_short.isChecked() ? 1 : 0;
                    final int waist = rb_w_tubular.isChecked() ? 3 : 0;
                    final int butt_size = rb_h_big.isChecked() ? 1 : 0;
                    final int chest_solidity = rb_cs_soft.isChecked() ? 2 : 0;
                    final int thigh = rg_ham_thick.isChecked() ? 1 : 0;
                    final int shank = rg_shank_thick.isChecked() ? 1 : 0;
                    final int neck_size = rb_nt_thick.isChecked() ? 1 : 0;
                    final int neck_length = rb_nl_short.isChecked() ? 2 : 0;
                    final int humpback = rb_h_yes.isChecked() ? 1 : 0;
                    new OkHttpRequest() {
                        @Override
                        public void handleResult(String result, int errorCode) {
                            if (errorCode != 0) {
                                String[] error = getResources().getStringArray(R.array.requestError);
                                showToast(error[errorCode]);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The local copy changes only after the server confirms with
                                    // code 200. Any other code leaves the popup open and shows
                                    // nothing.
                                    if (jsonObject.getInt("code") == 200) {
                                        userInfo.setUid(loginedUser.getUid());
                                        userInfo.setBelly(String.valueOf(belly));
                                        userInfo.setButt_size(String.valueOf(butt_size));
                                        userInfo.setChest_solidity(String.valueOf(chest_solidity));
                                        userInfo.setHumpback(String.valueOf(humpback));
                                        userInfo.setLeg_length(String.valueOf(leg_length));
                                        userInfo.setNeck_size(String.valueOf(neck_size));
                                        userInfo.setNeck_length(String.valueOf(neck_length));
                                        userInfo.setShank(String.valueOf(shank));
                                        userInfo.setShoulder(String.valueOf(shoulder));
                                        userInfo.setWaist(String.valueOf(waist));
                                        userInfo.setThigh(String.valueOf(thigh));
                                        DataHelper.getInstance(getContext()).saveUserInfo(userInfo);

                                        // Tells bus subscribers the profile changed. This activity
                                        // is one of them, so while registered, onUserProfileSetted
                                        // also runs setFigure(true).
                                        UserProfileEvent userProfileEvent = new UserProfileEvent();
                                        userProfileEvent.setChanged(true);
                                        BusProvider.getInstance().post(userProfileEvent);

                                        // Reloads the record from the database and rebuilds both
                                        // summary lines before closing the popup.
                                        setFigure(true);
                                        if (popupWindow != null && popupWindow.isShowing())
                                            popupWindow.dismiss();
                                    }
                                } catch (Exception e) {
                                    showToast("保存信息错误!");
                                    Log.e("FigureActivity", "save userinfo error:" + e.toString());
                                }
                            }
                        }
                    }.execute(Constants.API_URL + "User/saveUserInfo",
                            "for_who=" + userInfo.getFor_who(),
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
            // Dismissal by save, close or outside touch all pass through here, so the window alpha
            // is always reset.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1.0f;
                    getContext().getWindow().setAttributes(params);
                }
            });
            // The popup was just created, so it is not showing yet and this call opens it at the
            // bottom of rl_root.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
            }
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Stores the uploaded image path on the server together with the current name, falling back to
     * an empty name when it is null. On code 200 the local record keeps the full URL, IMG_URL plus
     * the path, and a UserAvatarEvent is posted.
     */
    private void updateAvatar(final String avatar, final String nickname) {
        new OkHttpRequest() {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 200) {
                            UserInfo userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
                            // The server gets the relative path, while the database holds the
                            // absolute URL. handleData removes the IMG_URL prefix again when it
                            // resends the avatar.
                            userInfo.setAvatar(Constants.IMG_URL + avatar);
                            DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
                            UserAvatarEvent userAvatarEvent = new UserAvatarEvent();
                            userAvatarEvent.setChanged(true);
                            BusProvider.getInstance().post(userAvatarEvent);
                        }
                    } catch (Exception e) {
                        showToast("更新头像失败!");
                    }
                }
            }
        }.execute(Constants.API_URL + "User/saveUserInfos",
                "avatar=" + avatar,
                "uname=" + (loginedUser.getUname() == null ? "" : loginedUser.getUname()));
    }

    /**
     * Called by InputDialogFragment with the entered text. Only SETTING_NICK is acted on.
     */
    @Override
    public void handleData(final String txt, int requestCode) {
        Log.d("UserInfo", "requestCode:" + requestCode + ";txt:" + txt);
        UserInfo userInfo = DataHelper.getInstance(getContext()).getUserInfo(loginedUser.getUid());
        // The save endpoint takes the name and the avatar together, so the current avatar is sent
        // back unchanged. A single space is sent when no avatar is stored.
        String avatar = " ";
        if (userInfo != null && userInfo.getAvatar() != null) {
            Log.d("UserInfo", "avatar:" + userInfo.getAvatar());
            avatar = userInfo.getAvatar().replace(Constants.IMG_URL, "");
        }
        if (requestCode == SETTING_NICK) {
            // The label shows the new name before the server replies. The user record is updated
            // only on code 200, so a failed save leaves the label different from the stored name.
            tv_nick.setText(txt);
            //set nickname
            new OkHttpRequest() {
                @Override
                public void handleResult(String result, int errorCode) {
                    if (errorCode != 0) {
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 200) {
                                // Saves the name into the user record and posts a UserNickEvent so
                                // other screens can refresh their copy.
                                loginedUser.setUname(txt);
                                DataHelper.getInstance(getContext()).saveUser(loginedUser);
                                UserNickEvent userNickEvent = new UserNickEvent();
                                userNickEvent.setChanged(true);
                                BusProvider.getInstance().post(userNickEvent);
                            }
                        } catch (Exception e) {
                            showToast("设置昵称失败!");
                            Log.e("UserInfoActivity", "set nickname error:" + e.toString());
                        }
                    }
                }
            }.execute(Constants.API_URL + "User/saveUserInfos", "uname=" + txt,
                    "avatar=" + avatar);
        }
    }

    /**
     * Registers this activity on the Otto bus so onUserProfileSetted receives events. Any
     * exception thrown by the bus is swallowed.
     */
    @Override
    public void resume() {
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters from the bus and swallows any exception it throws.
     */
    @Override
    public void destroy() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the summary from the database when a UserProfileEvent reports a change, including
     * the one this activity posts after saving the figure form.
     */
    @Subscribe
    public void onUserProfileSetted(UserProfileEvent userProfileEvent) {
        Log.e("RecommendFragment", "onUserProfileEvent:" + userProfileEvent.isChanged());
        if (userProfileEvent.isChanged()) {
            setFigure(true);
        }
    }
}
