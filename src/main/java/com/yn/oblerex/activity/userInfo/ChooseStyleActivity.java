/*
 * Lets the user pick styles from a list fetched from the server, shown in a three-column grid, and
 * saves the choices to the same endpoint. doBusiness fetches the list through getStyles, which
 * builds the adapter only on a 200 response. The save button then sends each style's id and
 * selected flag as form pairs. On a 200 reply, the returned style value is written into the cached
 * info of the logged-in user, and the activity finishes with RESULT_OK.
 */
package com.yn.oblerex.activity.userInfo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yn.oblerex.R;
import com.yn.oblerex.adapter.StyleAdapter;
import com.yn.oblerex.activity.base.LoadingDialog;
import com.yn.oblerex.activity.base.OldBaseActivity;
import com.yn.oblerex.app.AppConfig;
import com.yn.oblerex.app.AppUtils;
import com.yn.oblerex.data.bean.CommonData;
import com.yn.oblerex.data.bean.Style;
import com.yn.oblerex.data.bean.UserInfo;
import com.yn.oblerex.data.local.LegacyLocalCache;
import com.yn.oblerex.net.MyHttpReq;
import com.yn.oblerex.utils.MediaUtils;

import java.util.List;

public class ChooseStyleActivity extends OldBaseActivity {

    private StyleAdapter adapter;
    private LoadingDialog loadingDialog;
    private RecyclerView rvStyle;
    private Button btnSave;

    @Override
    public int bindLayout() {
        return R.layout.activity_choose_style;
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
        getStyles();
    }

    /**
     * Maps a name to a bit position counted from the end of AppConfig.styles. With four names,
     * index 0 gives 3 and index 3 gives 0. A name not in the array gives styles.length, one bit
     * above every known name.
     */
    public int getDigitByStyleName(String name) {
        String[] styles = AppConfig.styles;
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].equals(name))
                return styles.length - i - 1;
        }
        return styles.length;
    }

    /**
     * Builds a bit mask with one bit per name. With four style names, the names at indexes 0 and 3
     * give 8 + 1 = 9, and no names give 0. Bits are added, not OR-ed, so a name passed twice
     * carries into the next bit. Every unknown name adds 1 << styles.length.
     */
    public int getStyleByStyleNames(String... names){
        int style = 0;
        for(String s: names){
            style += 1 << getDigitByStyleName(s);
        }
        return style;
    }

    /**
     * Loads the style list from user/style and fills a fresh adapter with it. A non-zero errCode
     * indexes the request_error string array to pick the toast text. A non-200 respCode leaves the
     * grid empty and adapter null.
     */
    protected void getStyles() {
        loadingDialog.show(getContext());
        new MyHttpReq(getContext(),true) {

            @Override
            public void handleResultOnUiThread(String result, int errCode) {
                loadingDialog.dismiss();
                if (errCode != 0) {
                    String[] errArray = getResources().getStringArray(R.array.request_error);
                    showToast(errArray[errCode]);
                } else {
                    java.lang.reflect.Type type = new TypeToken<CommonData<List<Style>>>() {
                    }.getType();
                    Gson gson = new Gson();
                    CommonData<List<Style>> commonData = gson.fromJson(result, type);
                    if (commonData.getRespCode() == 200) {
                        // adapter is assigned only here, after a 200 response, and save() does
                        // nothing until it is set.
                        adapter = new StyleAdapter(getContext());
                        for (Style style : commonData.getData()) {
                            adapter.addStyle(style);
                        }
                        rvStyle.setAdapter(adapter);
                    }
                }
            }

        }.request(AppConfig.apiBaseUrl + "user/style");
    }

    @Override
    public void initParams(Bundle params) {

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

        rvStyle = (RecyclerView) findViewById(R.id.rv_style);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rvStyle.setLayoutManager(manager);
        // Gives every cell 2dp of space on the right and 6dp below it. Adapter positions 0 to 2,
        // the first row of the three-column grid, also get 6dp above.
        rvStyle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int right = MediaUtils.dpToPx(getContext(), 2);
                int bottom = MediaUtils.dpToPx(getContext(), 6);
                int top = 0;
                if (parent.getChildAdapterPosition(view) <= 2) {
                    top = MediaUtils.dpToPx(getContext(), 6);
                }
                outRect.set(0, top, right, bottom);
            }
        });

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // getStyles and save both call show on this dialog, so they rely on initView having run
        // first.
        loadingDialog = new LoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionbarTitle(getString(R.string.base_info));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void resume() {

    }

    /**
     * Sends every style in the adapter as one form pair. For two styles with ids 3 and 5 the body
     * becomes style[3]=<selected>&style[5]=<selected>. Returns at once if the list never loaded.
     */
    protected void save() {
        if (adapter == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        List<Style> styles = adapter.getStyles();
        for(Style style: styles){
            sb.append("style[" + style.id + "]=" + style.selected);
            sb.append("&");
        }
        // Drops the ampersand added after the last pair. With an empty list nothing was appended,
        // and the body stays an empty string.
        if(styles != null && styles.size() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }
        loadingDialog.show(getContext());
        new MyHttpReq(getContext(),"singleParam") {

            @Override
            public void handleResultOnUiThread(String result, int errCode) {
                loadingDialog.dismiss();
                if (errCode != 0) {
                    String[] errArray = getResources().getStringArray(R.array.request_error);
                    showToast(errArray[errCode]);
                } else {
                    try {
                        java.lang.reflect.Type type = new TypeToken<CommonData<StyleValue>>() {
                        }.getType();
                        Gson gson = new Gson();
                        CommonData<StyleValue> commonData = gson.fromJson(result, type);
                        commonData.getMessage();
                        // On 200, the logged-in user is saved first. That user's cached UserInfo
                        // is then looked up by uid, and its style is replaced with the server's
                        // integer as a string. A 5001 code shows the authorization-expired
                        // message, and any other code shows the failure message.
                        if (commonData.getRespCode() == 200) {
                            LegacyLocalCache.getInstance().saveUser(loginedUser);
                            UserInfo user = LegacyLocalCache.getInstance().getUserInfo(loginedUser.getUid() + "");
                            user.setStyle(commonData.getData().style + "");
                            LegacyLocalCache.getInstance().saveUserInfo(user);
                            showToast(getResources().getString(R.string.revise_succeed));
                            setResult(RESULT_OK);
                            finish();
                        } else if (commonData.getRespCode() == 5001) {
                            showToast(getResources().getString(R.string.authorize_expired));
                        } else {
                            showToast(getResources().getString(R.string.revise_fail));
                        }
                    } catch (Exception e) {
                        // A JSON parse failure or a null value in the save path ends here; it is
                        // shown as a generic error and reported.
                        showToast(getResources().getString(R.string.app_bug));
                        AppUtils.reportException(getContext(), e);
                    }
                }
            }

        }.request(AppConfig.apiBaseUrl + "user/style", sb.toString());
        Log.w(TAG, sb.toString());
    }

    /**
     * Shape of the save response's data field, holding the style value that is copied into
     * UserInfo.
     */
    private static class StyleValue{
        int style;
    }
}
