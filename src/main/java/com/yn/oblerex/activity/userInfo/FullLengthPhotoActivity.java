/*
 * Lets the user pick one full-length photo, uploads it and records its URL on the server, in one
 * of two modes chosen by the isReset extra. In reset mode the current body picture is shown, and
 * the save button uploads a new one, stores the new URL on the cached user and finishes.
 * Otherwise, after an upload or a skip, the measurements from the intent are posted and the user
 * is fetched again and cached. turnBackToLoginPage then finishes with result code 2 and a changed
 * extra. bmpFullLength carries the picked, scaled bitmap from onActivityResult to uploadImage.
 */
package com.yn.oblerex.activity.userInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Profile;
import com.yn.oblerex.data.bean.UploadImageResponse;
import com.yn.oblerex.data.bean.User;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.data.remote.ApiResult;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.net.MyNetReq;
import com.yn.oblerex.net.UpLoadImageOkHttpRequest;
import com.yn.oblerex.subscriber.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class FullLengthPhotoActivity extends OldBaseActivity {

    private ImageView ivPhoto;
    private Button btnNext, btnSave;
    private TextView tvSkip;
    /**
     * Scaled copy of the picked photo. It stays null until a pick succeeds, which the save button
     * checks before uploading.
     */
    private Bitmap bmpFullLength;
    private LoadingDialog loadingDialog;
    /**
     * Request code passed to the photo picker and matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 7;
    /**
     * Set by saveFullLengthPic before its request, so the reset branch can build body_pic from it
     * when the reply arrives.
     */
    private String bodyUrl;//上传全身照返回的url
    private ImageView ivFullLength;
    /**
     * Read from the intent in initParams, each 0 when its extra is absent, and posted unchanged by
     * saveUserInfo.
     */
    private int height, weight, age, skin;
    private boolean isReset;

    @Override
    public int bindLayout() {
        return R.layout.activity_full_length_photo;
    }

    @Override
    public View bindView() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void doBusiness(Context mContext) {
        // Tapping the large image opens the picker only while ivPhoto is hidden, that is, before
        // any photo has been picked or shown. After that, re-picking goes through ivPhoto.
        ivFullLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Relies on bmpFullLength being set; onActivityResult enables this button only after
        // storing the bitmap.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show(getContext());
                uploadImage(bmpFullLength);
            }
        });

        // Skip leaves the photo out and goes straight to posting the measurements.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show(getContext());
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
                    showToast(getResources().getString(R.string.still_no_full_length));
                }
            }
        });
    }

    /**
     * initView reads isReset to choose the layout, so it must be set here before initView runs;
     * otherwise it stays false.
     */
    @Override
    public void initParams(Bundle params) {
        setActionbarTitle("上传全身照");
        isReset = getIntent().getBooleanExtra("isReset", false);
        height = getIntent().getIntExtra("height", 0);
        weight = getIntent().getIntExtra("weight", 0);
        age = getIntent().getIntExtra("age", 0);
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
            public void onClick(View v) {
                finish();//返回目录按钮
            }

        });

        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        ivFullLength = (ImageView) findViewById(R.id.iv_full_length);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_bottom);
        btnSave = (Button) findViewById(R.id.btn_save);
        loadingDialog=new LoadingDialog();
        // Reset mode hides the bottom bar with next and skip and shows the save button instead.
        // When the user already has a body picture, it is loaded into the large image and ivPhoto
        // is made visible.
        if(isReset){
            layout.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(loginedUser.getBody_pic())) {
                loadingDialog.show(getContext());
                // The dialog stays up until Glide reports the image ready or failed, and the
                // placeholder shows in the meantime.
                Glide.with(getContext()).load(loginedUser.getBody_pic()).placeholder(R.mipmap.md_fullbody_default).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        ivFullLength.setImageDrawable(resource);
                        loadingDialog.dismiss();
                    }

                });
                ivPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK, so the current photo and bitmap are left
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:

                    loadingDialog.show(getContext());
                    // Only the first selected path is used, matching the single-selection extras
                    // that choosePhoto sets.
                    List<String> paths = data.getStringArrayListExtra("select_result");
                    Uri uri = Uri.fromFile(new File(paths.get(0)));
                    // Loaded as a Bitmap rather than a drawable so that it can be rescaled and
                    // later compressed for upload.
                    Glide.with(getContext()).load(uri).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bmp = null;
                            // Scales the image so its longer side is at most 720 pixels, keeping
                            // the aspect ratio with integer division. 1080x1920 becomes 405x720,
                            // and 2000x1000 becomes 720x360. A square image larger than 720 takes
                            // the first branch. An image within 720 on both sides is copied
                            // unscaled.
                            if (resource.getHeight() >= resource.getWidth() && resource.getHeight() > 720) {
                                int w, h;
                                h = 720;
                                w = resource.getWidth() * h / resource.getHeight();
                                bmp = Bitmap.createScaledBitmap(resource, w, h, false);
                            } else if (resource.getHeight() < resource.getWidth() && resource.getWidth() > 720) {
                                int w, h;
                                w = 720;
                                h = resource.getHeight() * w / resource.getWidth();
                                bmp = Bitmap.createScaledBitmap(resource, w, h, false);
                            } else
                                bmp = Bitmap.createBitmap(resource);
                            // The scaled copy is what gets uploaded, while the image view shows
                            // the unscaled bitmap.
                            bmpFullLength = bmp;
                            ivFullLength.setImageBitmap(resource);
                            ivPhoto.setVisibility(View.VISIBLE);
                            btnNext.setEnabled(true);
                            loadingDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void resume() {

    }

    /**
     * The picker's result comes back to onActivityResult under REQUEST_IMAGE.
     */
    private void choosePhoto() {
        Intent intent = new Intent(getContext(), PhotoSelectorActivity.class);
        //是否显示相机
        intent.putExtra("show_camera", true);
        //设置照片最大选择数量
        intent.putExtra("max_select_count", 1);
        //单选或者多选
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory and posts it to User/uploadImage as the
     * multipart form part pic[]. On code 200 the first returned image name goes to
     * saveFullLengthPic. Any other code shows the server's message, and a null result shows the
     * upload-failure toast. The dialog is dismissed as soon as this reply arrives.
     */
    private void uploadImage(Bitmap bmp) {
        RequestBody requestBody = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            byte[] buffer = baos.toByteArray();
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), buffer);
            requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("pic[]", "avatar.jpeg", fileBody)
                    .build();
            new UpLoadImageOkHttpRequest(AppConfig.apiBaseUrl + "User/uploadImage") {
                @Override
                public void handleResult(String result, int errCode) {
                    loadingDialog.dismiss();
                    if (errCode != 0) {
                        String[] errArray = getResources().getStringArray(R.array.request_error);
                        showToast(errArray[errCode]);
                    } else {
                        try {
                            if (result != null) {
                                Gson gson = new Gson();
                                UploadImageResponse commonData = gson.fromJson(result, UploadImageResponse.class);
                                if (commonData.getCode() == 200) {
                                    saveFullLengthPic(commonData.getData().getImages()[0]);
                                } else {
                                    showToast(commonData.getMessage());
                                }
                            } else {
                                showToast(getResources().getString(R.string.upload_full_length_fail));
                            }
                        } catch (Exception e) {
                            // Malformed JSON or an empty images array ends here.
                            showToast(getString(R.string.app_bug));
                            AppUtils.reportException(getContext(), e);
                        }
                    }
                }

            }.execute(requestBody);
        } catch (Exception e) {
            // Errors while encoding the bitmap or starting the request are only reported.
            AppUtils.reportException(getContext(), e);
        }
    }

    /**
     * Stores the uploaded name in bodyUrl and posts it as body_pic to User/saveUserInfos. On 200,
     * reset mode saves the new picture on the cached loginedUser and finishes, while first setup
     * continues to saveUserInfo. Any other respCode does nothing further.
     */
    private void saveFullLengthPic(String url) {
        bodyUrl = url;
        new MyHttpReq(getContext()) {

            @Override
            public void handleResultOnUiThread(String result, int errCode) {
                if (errCode != 0) {
                    String[] errArray = getResources().getStringArray(R.array.request_error);
                    showToast(errArray[errCode]);
                } else {
                    try {
                        java.lang.reflect.Type type = new TypeToken<CommonData<Profile>>() {
                        }.getType();
                        Gson gson = new Gson();
                        CommonData<Profile> commonData = gson.fromJson(result, type);
                        if (commonData.getRespCode() == 200) {
                            if (isReset) {
                                loadingDialog.dismiss();
                                showToast(getResources().getString(R.string.succeed_to_upload_full_length));
                                // The image host is prepended to bodyUrl, so body_pic holds the
                                // full address that initView later hands to Glide.
                                loginedUser.setBody_pic(AppConfig.host("https://img2.images.example/") + bodyUrl);
                                LegacyLocalCache.getInstance().saveUser(loginedUser);
                                finish();
                            } else {
                                saveUserInfo();
                            }
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), e);
                    }
                }
            }

        }.request(AppConfig.apiBaseUrl + "User/saveUserInfos", "body_pic=" + url);
        Log.w(TAG, "body_pic=" + url);
    }

    /**
     * Posts for_who=1 with the four measurements; skin is sent as complexion. The filter dismisses
     * the dialog and shows the request_error entry for a non-zero errCode, then drops that
     * response, so onNext only sees successful transport. A JSON code of 200 continues to
     * getUserInfo, and any other code just dismisses the dialog. A parse failure shows the
     * upload-failure message and is reported.
     */
    private void saveUserInfo() {
        new MyNetReq()
                .request(false, AppConfig.apiBaseUrl + "User/saveUserInfo", "for_who=1", "height=" + height, "weight=" + weight, "age=" + age, "complexion=" + skin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        if (response.errCode != 0) {
                            loadingDialog.dismiss();
                            String[] errArray = getResources().getStringArray(R.array.request_error);
                            showToast(errArray[response.errCode]);
                        }
                        return response.errCode == 0;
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
                        try {
                            JSONObject json = new JSONObject(response.result);
                            int code = json.getInt("code");
                            if (code == 200) {
                                getUserInfo();
                            } else {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            loadingDialog.dismiss();
                            showToast(getResources().getString(R.string.upload_full_length_fail));
                            AppUtils.reportException(getContext(), e);
                        }
                    }

                });
    }

    /**
     * Reloads the current user from the legacy user/info endpoint. A transport error, an error
     * reaching onError, and a non-200 respCode all end in turnBackToLoginPage(0).
     */
    private void getUserInfo() {
        new MyNetReq()
                .request(true,AppConfig.apiLegacyUrl + "user/info")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<MyNetReq.Response, Boolean>() {
                    @Override
                    public Boolean call(MyNetReq.Response response) {
                        // Unlike saveUserInfo, a transport error here also finishes the screen,
                        // with changed set to 0.
                        if (response.errCode != 0) {
                            String[] errArray = getResources().getStringArray(R.array.request_error);
                            showToast(errArray[response.errCode]);
                            turnBackToLoginPage(0);
                        }
                        return response.errCode == 0;
                    }
                })
                .compose(new ResponseParser<User<UserInfo>>(new TypeToken<CommonData<User<UserInfo>>>() {
                }))
                .subscribe(new Subscriber<ApiResult<User<UserInfo>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        turnBackToLoginPage(0);
                        AppUtils.reportException(getContext(), e);
                    }

                    @Override
                    public void onNext(ApiResult<User<UserInfo>> response) {
                        // Caches the user, stores its uid as the local token and replaces
                        // loginedUser. The first info entry is cached only when the list is
                        // non-empty. The server's changed value is then handed back through
                        // turnBackToLoginPage.
                        if (response.getRespCodeOrDefault() == 200) {
                            User<UserInfo> baseUser = response.getPayload();
                            loadingDialog.dismiss();
                            LegacyLocalCache.getInstance().saveUser(baseUser);
                            AppUtils.saveLocalToken(pref, baseUser.getUid() + "");
                            loginedUser = baseUser;
                            if(baseUser.info!=null && baseUser.info.size()>0) {
                                UserInfo userInfo = baseUser.info.get(0);
                                LegacyLocalCache.getInstance().saveUserInfo(userInfo);
                            }
                            turnBackToLoginPage(baseUser.changed);
                            loadingDialog.dismiss();
                        } else {
                            turnBackToLoginPage(0);
                        }
                    }
                });
    }

    /**
     * Finishes with result code 2, putting the given value in the extra named changed; every
     * failure path passes 0. It also dismisses the loading dialog, so callers do not have to.
     */
    private void turnBackToLoginPage(float changed) {
        Intent intent = new Intent();
        intent.putExtra("changed", changed);
        setResult(2, intent);
        loadingDialog.dismiss();
        finish();
    }

}
