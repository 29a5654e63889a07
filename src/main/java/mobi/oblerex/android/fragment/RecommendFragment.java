/*
 * Shows the recommendation page in a WebView and lets the user edit a set of body-shape flags in a
 * bottom popup form. Taps inside the page reach wvHasClickEvent through the JavaScript object
 * "AppShowDetail" and open RecomDetailActivity with the given URL. showForm fills the checkboxes
 * from the locally stored UserInfo, and its save button posts the chosen codes to
 * User/saveUserInfo. On a 200 reply the same values are written back locally and a
 * UserProfileEvent is posted on the bus. While registered between onResume and onDestroy, this
 * fragment receives that event itself and reloads the page, as it also does after an OK activity
 * result.
 */
package mobi.oblerex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import mobi.oblerex.android.R;
import mobi.oblerex.android.activity.RecomDetailActivity;
import mobi.oblerex.android.core.BaseWebViewFragment;
import mobi.oblerex.android.core.BusProvider;
import mobi.oblerex.android.core.Constants;
import mobi.oblerex.android.core.JsInterface;
import mobi.oblerex.android.core.OkHttpRequest;
import mobi.oblerex.android.db.DataHelper;
import mobi.oblerex.android.db.UserInfo;
import mobi.oblerex.android.event.UserProfileEvent;
import mobi.oblerex.android.utils.StringUtils;
import mobi.oblerex.android.widget.MyWebViewClient;

import org.json.JSONObject;

public class RecommendFragment extends BaseWebViewFragment {
    /**
     * Rebuilt on each showForm call; the save, close and dismiss listeners all read this field
     * rather than a local, so they act on the most recently created popup.
     */
    PopupWindow popupWindow;
    /**
     * Loading overlay that is handed to MyWebViewClient and also shown here while a save request
     * runs or a reload after an activity result starts.
     */
    FrameLayout fl_loading;
    private static final int SELECTED_FIGURE = 123;

    /**
     * Bridge object exposed to page JavaScript as "AppShowDetail"; its click listener is attached
     * at the end of initView.
     */
    private JsInterface JSInterface2 = new JsInterface();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The URL is set before super.onCreate so the field already holds it when the base method
        // runs.
        this.setUrl(Constants.RECOM_URL);
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so menu_recommend would
        // never be inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_recommend;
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
        // Looked up before super.initView() so the inherited field already refers to this layout's
        // image when the base method runs.
        iv_loading = (ImageView) mContextView.findViewById(R.id.iv_loading);
        super.initView();
        fl_loading = (FrameLayout) mContextView.findViewById(R.id.fl_loading);

        // Added before loadUrl because a JavaScript interface only becomes visible to pages loaded
        // after it is added.
        webView.addJavascriptInterface(JSInterface2, "AppShowDetail");

        webView.setWebViewClient(new MyWebViewClient(getContext(), fl_loading, ll_weberror));
        webView.loadUrl(Constants.RECOM_URL);

        // From here on, page clicks reported through the bridge are routed to webviewClick.
        JSInterface2.setWvClientClickListener(new webviewClick());
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Callback target for JsInterface: wvHasClickEvent opens the detail screen, and the other
     * callback does nothing.
     */
    class webviewClick implements JsInterface.wvClientClickListener {

        @Override
        public void wvHasClickEvent(String param) {
            // The string from the page is passed unchanged to RecomDetailActivity under the extra
            // key "url".
            Intent intent = new Intent(getContext(), RecomDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", param);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void wvHasClickEnvent() {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_recommend, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void showForm() {
        // Inflated with a null parent, so the layout's own root size attributes are ignored; width
        // and height come from the PopupWindow constructor below.
        View layout = (ViewGroup) getContext().getLayoutInflater().inflate(R.layout.layout_popupform, null);
        if (layout != null) {
            // 创建PopupWindow实例,宽度占满,高度自适应
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            popupWindow.setBackgroundDrawable(dw);
            // The same params object is captured by the dismiss listener, which sets alpha back to
            // 1; alpha 0.7 dims the whole host window while the form is open.
            final WindowManager.LayoutParams params = getContext().getWindow().getAttributes();
            params.alpha = 0.7f;
            getContext().getWindow().setAttributes(params);

            // 设置可以获取焦点
            popupWindow.setFocusable(true);
            // 设置进出动画
            popupWindow.setAnimationStyle(R.style.AnimBottom);
            TextView tv_close = (TextView) layout.findViewById(R.id.tv_close);
            final CheckBox btn_save = (CheckBox) layout.findViewById(R.id.btn_save);
            final CheckBox rg_ham_thick = (CheckBox) layout.findViewById(R.id.rg_ham_thick);
            final CheckBox rg_shank_thick = (CheckBox) layout.findViewById(R.id.rg_shank_thick);
            final CheckBox rg_leg_short = (CheckBox) layout.findViewById(R.id.rg_leg_short);
            final CheckBox rb_w_tubular = (CheckBox) layout.findViewById(R.id.rb_w_tubular);
            final CheckBox rb_b_big = (CheckBox) layout.findViewById(R.id.rb_b_big);
            final CheckBox rb_cs_soft = (CheckBox) layout.findViewById(R.id.rb_cs_soft);
            final CheckBox rb_h_big = (CheckBox) layout.findViewById(R.id.rb_h_big);
            final CheckBox rb_nl_short = (CheckBox) layout.findViewById(R.id.rb_nl_short);
            final CheckBox rb_nt_thick = (CheckBox) layout.findViewById(R.id.rb_nt_thick);
            final CheckBox rb_sl_y = (CheckBox) layout.findViewById(R.id.rb_sl_y);
            final CheckBox rb_h_yes = (CheckBox) layout.findViewById(R.id.rb_h_yes);
            // dataHelper and loginedUser are inherited; this record for the logged-in uid supplies
            // the starting state and is the object updated after a successful save.
            final UserInfo userInfo = dataHelper.getUserInfo(loginedUser.getUid());
            // Each box is checked only when the stored value is numeric and equals the code that
            // box sends on save, e.g. waist "3" checks rb_w_tubular, while "0", "1" or non-numeric
            // text leave it unchecked.
            if (StringUtils.isNum(userInfo.getThigh()) && Integer.parseInt(userInfo.getThigh()) == 1)
                rg_ham_thick.setChecked(true);
            if (StringUtils.isNum(userInfo.getShank()) && Integer.parseInt(userInfo.getShank()) == 1)
                rg_shank_thick.setChecked(true);
            if (StringUtils.isNum(userInfo.getLeg_length()) && Integer.parseInt(userInfo.getLeg_length()) == 1)
                rg_leg_short.setChecked(true);
            if (StringUtils.isNum(userInfo.getWaist()) && Integer.parseInt(userInfo.getWaist()) == 3)
                rb_w_tubular.setChecked(true);
            if (StringUtils.isNum(userInfo.getBelly()) && Integer.parseInt(userInfo.getBelly()) == 1)
                rb_b_big.setChecked(true);
            if (StringUtils.isNum(userInfo.getChest_solidity()) && Integer.parseInt(userInfo.getChest_solidity()) == 2)
                rb_cs_soft.setChecked(true);
            if (StringUtils.isNum(userInfo.getButt_size()) && Integer.parseInt(userInfo.getButt_size()) == 1)
                rb_h_big.setChecked(true);
            if (StringUtils.isNum(userInfo.getNeck_length()) && Integer.parseInt(userInfo.getNeck_length()) == 2)
                rb_nl_short.setChecked(true);
            if (StringUtils.isNum(userInfo.getNeck_size()) && Integer.parseInt(userInfo.getNeck_size()) == 1)
                rb_nt_thick.setChecked(true);
            if (StringUtils.isNum(userInfo.getShoulder()) && Integer.parseInt(userInfo.getShoulder()) == 2)
                rb_sl_y.setChecked(true);
            if (StringUtils.isNum(userInfo.getHumpback()) && Integer.parseInt(userInfo.getHumpback()) == 1)
                rb_h_yes.setChecked(true);


            // Reads the boxes, closes the form and sends every flag in one request; the overlay
            // stays up until the callback decides.
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown before the request starts. The callback hides it again when the save fails.
                    fl_loading.setVisibility(View.VISIBLE);
                    // Each box maps to one fixed code or 0: checked rb_sl_y gives shoulder=2,
                    // unchecked gives 0, and these same ints are later written back into UserInfo.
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
                    // Dismissing here fires the dismiss listener, which restores the window alpha
                    // before the request is sent.
                    popupWindow.dismiss();
                    // execute takes the endpoint followed by "name=value" strings; handleResult
                    // receives the response text and an error code, where 0 means the request
                    // itself succeeded.
                    new OkHttpRequest() {
                        @Override
                        public void handleResult(String result, int errorCode) {
                            // A non-zero code is used directly as an index into the requestError
                            // string array to pick the toast text.
                            if (errorCode != 0) {
                                String[] errors = getResources().getStringArray(R.array.requestError);
                                showToast(errors[errorCode]);
                                fl_loading.setVisibility(View.GONE);
                            } else {
                                try {
                                    JSONObject jsObject = new JSONObject(result);
                                    // Only a body code of 200 counts as saved; any other code just
                                    // hides the overlay with no message.
                                    if (jsObject.getInt("code") == 200) {
                                        // The local record is changed only after the server
                                        // accepts, so the stored flags match what was sent.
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
                                        // The event posted next reaches onUserProfileSetted, which
                                        // reloads the page; on this path the overlay is left
                                        // visible rather than hidden here.
                                        DataHelper.getInstance(getContext()).saveUserInfo(userInfo);
                                        UserProfileEvent userProfileEvent = new UserProfileEvent();
                                        userProfileEvent.setChanged(true);
                                        BusProvider.getInstance().post(userProfileEvent);
                                    } else {
                                        fl_loading.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Catches JSON errors such as a missing "code" key as well as
                                    // any failure in the local save.
                                    showToast("保存信息错误!");
                                    fl_loading.setVisibility(View.GONE);
                                    Log.e("FigureActivity", "save userinfo error:" + e.toString());
                                }
                            }

                        }
                    }.execute(Constants.API_URL + "User/saveUserInfo", "for_who=" + userInfo.getFor_who(), "belly=" + belly
                            , "shoulder=" + shoulder, "leg_length=" + leg_length, "waist=" + waist, "butt_size=" + butt_size, "chest_solidity="
                            + chest_solidity, "thigh=" + thigh, "neck_size=" + neck_size, "neck_length="
                            + neck_length, "humpback=" + humpback);
                }
            });
            // Runs on every dismissal, whether from save, the close text or the back key, so the
            // dimming set above is undone each time.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1f;
                    getContext().getWindow().setAttributes(params);
                }
            });
            // Closing only dismisses the form; nothing is sent or saved.
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            // 如果窗口正在显示则关闭，否则在底部显示
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // A newly created PopupWindow is not yet showing, so this branch shows it at the
                // bottom, using the web view as its anchor window.
                popupWindow.showAtLocation(mContextView.findViewById(R.id.wv_webView),
                        Gravity.BOTTOM, 0, 0);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; an OK result shows the overlay and reloads the page.
        if (resultCode == Activity.RESULT_OK) {
            fl_loading.setVisibility(View.VISIBLE);
            webView.reload();
        }
    }

    /**
     * Otto calls this when a UserProfileEvent is posted while the fragment is registered; only an
     * event marked changed triggers a reload.
     */
    @Subscribe
    public void onUserProfileSetted(UserProfileEvent userProfileEvent) {
        Log.e("RecommendFragment", "onUserProfileEvent:" + userProfileEvent.isChanged());
        if (userProfileEvent.isChanged())
            webView.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration happens on every resume; any exception from register is discarded.
            BusProvider.getInstance().register(this);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering only in onDestroy means events still reach the fragment while it is
            // paused; the exception Otto throws when it is not registered is discarded.
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
        }
    }
}
