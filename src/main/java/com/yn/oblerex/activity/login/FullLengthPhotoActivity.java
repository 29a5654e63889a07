/*
 * Lets a user pick and upload a full-length body photo, either during sign-up or, when started
 * with isReset, to replace an existing one. In sign-up mode, Next uploads the picked image and
 * saves its path, then saves the body measurements from the intent, reloads the profile and
 * returns result code 2; Skip goes straight to saving the measurements. In reset mode the bottom
 * bar is hidden, and Save uploads the image, stores its path on the cached user and finishes. Each
 * chain is a run of nested HTTP callbacks, with the loading dialog shown before the first request.
 */
package com.yn.oblerex.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;
import com.yn.oblerex.R;
import com.yn.oblerex.activity.photo.PhotoSelectorActivity;
import com.yn.oblerex.bean.CommonResponse;
import com.yn.oblerex.bean.Profile;
import com.yn.oblerex.bean.UploadImageResponse;
import com.yn.oblerex.bean.User;
import com.yn.oblerex.core.BaseActivity;
import com.yn.oblerex.core.LoadingDialog;
import com.yn.oblerex.core.Method;
import com.yn.oblerex.db.DataHelper;
import com.yn.oblerex.db.UserInfo;
import com.yn.oblerex.net.MyHttpRequest;
import com.yn.oblerex.net.UpLoadImageOkHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class FullLengthPhotoActivity extends BaseActivity {

    /**
     * Request code for the photo selector; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_IMAGE = 7;
    private ImageView ivPhoto;
    private Button btnNext;
    private TextView tvSkip;
    private ImageView ivFullLength;
    /**
     * Set on a background thread by AsyncBitmapTask and read by the Next and Save handlers as the
     * image to upload.
     */
    private Bitmap bmpFullLength;
    /**
     * These measurements come from the starting intent, default to 0 when absent, and are sent
     * unchanged by saveUserInfo.
     */
    private int height;
    private int weight;
    private int age;
    private int body;
    private int skin;
    private LoadingDialog loadingDialog;
    /**
     * Path returned by the upload, kept so the save callback can build the full image address in
     * reset mode.
     */
    private String bodyUrl;
    /**
     * Chooses the mode: true shows only Save and finishes after the upload, while false shows Next
     * and Skip and continues to the profile steps.
     */
    private boolean isReset;
    private LinearLayout layoutBottom;
    private Button btnSave;

    @Override
    public int bindLayout() {
        return R.layout.activity_full_length_photo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void initParms(Bundle parms) {
        setActionbarTitle("上传全身照");
        isReset = getIntent().getBooleanExtra("isReset", false);
        height = getIntent().getIntExtra("height", 0);
        weight = getIntent().getIntExtra("weight", 0);
        age = getIntent().getIntExtra("age", 0);
        body = getIntent().getIntExtra("body", 0);
        skin = getIntent().getIntExtra("skin", 0);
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
                finish();
            }
        });

        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        ivFullLength = (ImageView) findViewById(R.id.iv_full_length);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
        btnSave = (Button) findViewById(R.id.btn_tool_save);
        loadingDialog = new LoadingDialog();

        // Reset mode shows the current body picture when the cached user has one, and makes
        // ivPhoto visible at once, which also turns off the chooser on ivFullLength.
        if (isReset) {
            layoutBottom.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
            dataHelper.getUserInfo(loginedUser.getUid() + "");
            if (!TextUtils.isEmpty(loginedUser.getBody_pic()))
                Picasso.with(getContext())
                        .load(loginedUser.getBody_pic())
                        .placeholder(R.mipmap.md_fullbody_default)
                        .into(ivFullLength);
            ivPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doBusiness(Context mContext) {

        ivFullLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The large image opens the chooser only while ivPhoto is hidden, that is, before
                // the first pick in sign-up mode; after that, ivPhoto is the way to choose again.
                if (ivPhoto.getVisibility() == View.GONE) {
                    choosePhoto();
                }
            }
        });
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in each failure branch of the chain and, in sign-up
                // mode, after the profile reload succeeds.
                loadingDialog.show(getContext());
                // btnNext is enabled only after a pick; a null bitmap makes compress throw inside
                // uploadImage, where the catch dismisses the dialog.
                uploadImage(bmpFullLength);

            }
        });
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show(getContext());
                // Skipping still saves the measurements and reloads the profile, just without a
                // body picture.
                saveUserInfo();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bmpFullLength != null) {
                    loadingDialog.show(getContext());
                    uploadImage(bmpFullLength);
                } else {
                    // Save without a new pick only shows a hint that no new photo was chosen, and
                    // sends nothing.
                    showToast("你尚未上传新的全身照");
                }

            }
        });
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    private void choosePhoto() {
        Intent intent;
        intent = new Intent(getContext(), PhotoSelectorActivity.class);

        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式
        intent.putExtra("select_count_mode", 0);
        // Asks for a single image with the camera option; the answer arrives in onActivityResult
        // under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                // The selector returns a list of paths under select_result; with a maximum of one,
                // only the first entry is used.
                List<String> path = data.getStringArrayListExtra("select_result");
                Uri fileUri = Uri.fromFile(new File(path.get(0)));
                AsyncBitmapTask task = new AsyncBitmapTask(ivFullLength, fileUri);
                task.execute();
                // The screen switches to the picked state right away, before the background decode
                // finishes.
                ivPhoto.setVisibility(View.VISIBLE);
                btnNext.setEnabled(true);

            }
        }
    }


    /**
     * Decodes the picked image off the main thread into bmpFullLength, then shows it in the
     * preview.
     */
    protected class AsyncBitmapTask extends AsyncTask<Object, Object, Object> {
        private ImageView iv;
        private Uri uri;

        protected AsyncBitmapTask(ImageView iv, Uri uri) {
            this.iv = iv;
            this.uri = uri;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                bmpFullLength = Picasso
                        .with(getContext())
                        .load(uri)
                        .resize(720, 0)
                        .get();

                return bmpFullLength;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            if (o != null) {
                // The preview is drawn through a second Picasso load with a placeholder, not by
                // setting the decoded bitmap directly.
                Picasso
                        .with(getContext())
                        .load(uri)
                        .resize(720, 0)
                        .placeholder(R.mipmap.md_fullbody_default)
                        .into(ivFullLength);

            }
        }
    }

    private void uploadImage(Bitmap bitmap) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality; the whole image is held in memory as one byte
            // array before sending.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            byte[] bScale = outputStream.toByteArray();

            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), bScale);

            // The image goes in one multipart form part named pic[]; the server's reply lists
            // stored paths, and only images[0] is used.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("pic[]", "avatar.jpeg", body)
                    .build();

            new UpLoadImageOkHttpRequest("http://api.host.example/Api/User/uploadImage") {
                @Override
                public void handleResult(String result, int errorCode) {
                    if (errorCode != 0) {
                        loadingDialog.dismiss();
                        // Non-zero error codes index the requestError string array, so each code
                        // must have a matching entry there.
                        String[] error = getResources().getStringArray(R.array.requestError);
                        showToast(error[errorCode]);
                    } else {
                        try {
                            Gson gson = new Gson();
                            UploadImageResponse upRes = gson.fromJson(result, UploadImageResponse.class);
                            if (upRes.getCode() == 200) {
                                // Success leads straight into saveFullLengthPic, and the dialog
                                // stays open until that request ends.
                                saveFullLengthPic(upRes.getData().getImages()[0]);
                            } else {
                                loadingDialog.dismiss();
                                showToast(upRes.getMessage());
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showToast(getString(R.string.systemError));
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(requestBody);


        } catch (Exception e) {
            loadingDialog.dismiss();
            e.printStackTrace();
        }
    }

    private void saveUserInfo() {
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    loadingDialog.dismiss();
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // On code 200 the dialog stays up and getUserInfo continues the chain; any
                        // other code, or JSON that fails to parse, ends it with a message.
                        if (code == 200) {
                            getUserInfo();
                        } else {
                            loadingDialog.dismiss();
                            showToast("设置基本信息失败,请稍后再试!");
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        showToast("设置基本信息失败,请稍后再试!");
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.host.example/Api/User/saveUserInfo",
                "for_who=" + 1,
                "height=" + height,
                "weight=" + weight,
                "age=" + age,
                "somatotype=" + body,
                "complexion=" + skin);
    }

    private void saveFullLengthPic(String bodyPic) {
        // bodyUrl is set before the request so the callback can read it when building the cached
        // user's picture address.
        bodyUrl = bodyPic;
        new MyHttpRequest(getContext()) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    loadingDialog.dismiss();
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                } else {
                    try {
                        Gson gson = new Gson();
                        CommonResponse<Profile> profile = gson.fromJson(result,
                                new TypeToken<CommonResponse<Profile>>() {
                                }.getType());
                        if (profile.getCode() == 200) {
                            // Reset mode ends here: the image host is put in front of the returned
                            // path, the cached user is saved and the screen closes. Sign-up mode
                            // goes on to save the measurements.
                            if (isReset) {
                                loadingDialog.dismiss();
                                showToast("成功上传全身照！");
                                loginedUser.setBody_pic("http://img1.host.example/" + bodyUrl);
                                DataHelper.getInstance(getContext()).saveUser(loginedUser);
                                finish();
                            } else {
                                saveUserInfo();
                            }
                        } else {
                            loadingDialog.dismiss();
                            showToast(profile.getMessage());
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        showToast(getString(R.string.systemError));
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.host.example/Api/User/saveUserInfos", "body_pic=" + bodyPic);
        Log.w(TAG, "body_pic=" + bodyPic);
    }

    private void getUserInfo() {
        // Last step of the sign-up chain; every outcome ends in returnToMainActivity, so the
        // screen closes whether or not the profile loads.
        new MyHttpRequest(getContext(), true) {
            @Override
            public void handleResult(String result, int errorCode) {
                if (errorCode != 0) {
                    String[] error = getResources().getStringArray(R.array.requestError);
                    showToast(error[errorCode]);
                    returnToMainActivity();
                } else {
                    try {
                        Gson gson = new Gson();
                        //判断登录状态吗
                        CommonResponse<User<UserInfo>> userLoginRes = gson.fromJson(result, new
                                TypeToken<CommonResponse<User<UserInfo>>>() {
                                }.getType());
                        if (userLoginRes.getCode() == 200) {
                            // Replaces the activity's cached user, the stored user and the stored
                            // uid with the server's copy; the first info entry, when present, is
                            // stored separately.
                            User<UserInfo> loginedUser = userLoginRes.getData();
                            DataHelper.getInstance(getContext()).saveUser(loginedUser);
                            Method.setUid(pref, loginedUser.getUid() + "");
                            FullLengthPhotoActivity.this.loginedUser = loginedUser;
                            if (loginedUser.info != null && loginedUser.info.size() > 0) {
                                UserInfo userInfo = userLoginRes.getData().info.get(0);
                                DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
                            }
                            returnToMainActivity();
                            loadingDialog.dismiss();
                        } else {//登录请求成功但反回失败
                            returnToMainActivity();
                        }
                    } catch (Exception e) {
                        returnToMainActivity();
                        e.printStackTrace();
                    }
                }
            }
        }.request("http://api.host.example/Api/user/info");
    }

    private void returnToMainActivity() {
        // Result code 2 is what the caller receives after sign-up, whether or not the profile
        // reload worked.
        setResult(2);
        finish();
    }

}
